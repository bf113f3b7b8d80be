// Stand-in for Minecraft's ConfirmScreen, not Minecraft's code.
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** A message with Yes and No buttons; Escape answers No. */
public class ConfirmScreen extends Screen {
    private final BooleanConsumer callback;
    private final Component message;

    public ConfirmScreen(BooleanConsumer callback, Component title, Component message) {
        super(title);
        this.callback = callback;
        this.message = message;
    }

    @Override
    protected void init() {
        addRenderableWidget(new Button(width / 2 - 105, height / 2 + 20, 100, 20, Component.literal("Yes"),
                b -> callback.accept(true), Button.DEFAULT_NARRATION) {});
        addRenderableWidget(new Button(width / 2 + 5, height / 2 + 20, 100, 20, Component.literal("No"),
                b -> callback.accept(false), Button.DEFAULT_NARRATION) {});
    }

    @Override
    public void onClose() { callback.accept(false); }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.text(font, message, width / 2, height / 2 - 10, 0xFFFFFFFF, true);
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }
}
