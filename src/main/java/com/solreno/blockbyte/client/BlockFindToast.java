/*
 * Builds a 160 × 32 toast from a blockbyte sprite background, an item icon at (8, 8), a gold title
 * line and a body line. The text starts at x = 30 and is cut to the width that remains. The icon
 * item is looked up by path in the blockbyte namespace and defaults to bby_coin. update sets the
 * wanted visibility, which the toast manager reads back through getWantedVisibility.
 */
package com.solreno.blockbyte.client;

import com.solreno.blockbyte.client.screen.UIHelper;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** Toast with an item icon and two text lines. Hides after 5s, scaled by the notification display time multiplier. */
public class BlockFindToast implements Toast {

    private static final Identifier BACKGROUND = Identifier.fromNamespaceAndPath("blockbyte", "toast");
    private static final long DISPLAY_MS = 5_000L;
    private static final int TEXT_X = 30;

    private final Component title;
    private final Component body;
    private final ItemStack icon;
    private Visibility visibility = Visibility.SHOW;

    public BlockFindToast(Component title, Component body) {
        this(title, body, "bby_coin");
    }

    public BlockFindToast(Component title, Component body, String iconItem) {
        this.title = title;
        this.body = body;
        // The id is always in the blockbyte namespace, so callers pass only the item path, such as
        // "rig_alarm".
        this.icon = new ItemStack(BuiltInRegistries.ITEM.getValue(
                Identifier.fromNamespaceAndPath("blockbyte", iconItem)));
    }

    @Override
    public int width() { return 160; }

    @Override
    public int height() { return 32; }

    @Override
    public Visibility getWantedVisibility() { return visibility; }

    @Override
    public void update(ToastManager manager, long timeSinceVisible) {
        // With a multiplier of 2, the toast hides at 10,000 ms. Because the elapsed time only
        // grows, it stays hidden from then on.
        visibility = timeSinceVisible >= DISPLAY_MS * manager.getNotificationDisplayTimeMultiplier()
                ? Visibility.HIDE : Visibility.SHOW;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, Font font, long timeSinceVisible) {
        guiGraphics.blitSprite(RenderPipelines.GUI_TEXTURED, BACKGROUND, 0, 0, width(), height());
        guiGraphics.fakeItem(icon, 8, 8);
        // 160 - 30 - 4 = 126 pixels. Longer strings are cut off at that width instead of wrapping.
        int textWidth = width() - TEXT_X - 4;
        // The title sits at y = 8 and the body at y = 19, 11 pixels below it, inside the 32-pixel
        // height.
        guiGraphics.text(font, font.plainSubstrByWidth(title.getString(), textWidth), TEXT_X, 8, UIHelper.ACCENT_GOLD, false);
        guiGraphics.text(font, font.plainSubstrByWidth(body.getString(), textWidth), TEXT_X, 19, UIHelper.TEXT_PRIMARY, false);
    }
}
