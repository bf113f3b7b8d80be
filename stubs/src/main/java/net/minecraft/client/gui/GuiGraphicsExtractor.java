// Stand-in for Minecraft's GuiGraphicsExtractor, not Minecraft's code.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;

/** Draws nothing; keeps every text drawn, in order. */
public class GuiGraphicsExtractor {
    public final List<String> texts = new ArrayList<>();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final int width;
    private final int height;

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.width = guiWidth;
        this.height = guiHeight;
    }

    public int guiWidth() { return width; }

    public int guiHeight() { return height; }

    public Matrix3x2fStack pose() { return pose; }

    public void text(Font font, String text, int x, int y, int argb, boolean shadow) { texts.add(text); }

    public void text(Font font, Component text, int x, int y, int argb, boolean shadow) { texts.add(text.getString()); }

    public void text(Font font, FormattedCharSequence text, int x, int y, int argb, boolean shadow) {
        // A sequence not built by Font.split is kept as an empty string, although the real class
        // draws whatever the sequence holds.
        texts.add(Font.text(text));
    }

    public void fill(int x0, int y0, int x1, int y1, int argb) {}

    public void item(ItemStack stack, int x, int y) {}

    public void fakeItem(ItemStack stack, int x, int y) {}

    public void itemDecorations(Font font, ItemStack stack, int x, int y) {}

    public void itemDecorations(Font font, ItemStack stack, int x, int y, String countText) {}

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int w, int h) {}

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int texW, int texH, int u, int v,
                           int x, int y, int w, int h) {}

    public void setTooltipForNextFrame(Component text, int mouseX, int mouseY) {}

    public void setTooltipForNextFrame(Font font, List<? extends FormattedCharSequence> lines, int mouseX, int mouseY) {}

    public void setTooltipForNextFrame(Font font, ItemStack stack, int mouseX, int mouseY) {}

    public void setTooltipForNextFrame(Font font, List<Component> lines, Optional<TooltipComponent> image,
                                       int mouseX, int mouseY) {}

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int mouseX, int mouseY) {}

    public void enableScissor(int x0, int y0, int x1, int y1) {}

    public void disableScissor() {}
}
