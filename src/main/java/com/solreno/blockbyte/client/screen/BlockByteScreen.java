package com.solreno.blockbyte.client.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/** Shared behaviour for BlockByte screens: the inventory key closes the
 *  screen, except while a text field has focus, where the key is typing. */
public abstract class BlockByteScreen extends Screen {
  protected BlockByteScreen(Component title) {
    super(title);
  }

  @Override
  public boolean keyPressed(KeyEvent event) {
    // Widgets get the key first, so a focused field or Escape handling wins over the close rule.
    if (super.keyPressed(event)) return true;
    if (closesOnInventoryKey(this, event)) {
      onClose();
      return true;
    }
    return false;
  }

  /** Whether {@code event} is the inventory key while {@code screen} is not
   *  typing. Static so any screen can apply the rule from its own keyPressed. */
  public static boolean closesOnInventoryKey(Screen screen, KeyEvent event) {
    Minecraft mc = Minecraft.getInstance();
    // Options are null-checked before the key binding is read.
    if (mc.options != null && mc.options.keyInventory.matches(event)) {
      return !isTyping(screen);
    }
    return false;
  }

  /** Whether the focused widget is a text field taking keystrokes. */
  public static boolean isTyping(Screen screen) {
    if (screen.getFocused() instanceof EditBox box) {
      // A focused box that is hidden or inactive does not block closing.
      return box.isFocused() && box.isVisible() && box.isActive();
    }
    return false;
  }
}
