// Stand-in for Minecraft's SubmitNodeCollector, not Minecraft's code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.Model;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

/**
 * Only two submit methods here; Minecraft's collector declares many more.
 */
public interface SubmitNodeCollector {
    <S> void submitModel(Model<? super S> model, S state, PoseStack pose, Identifier texture,
                         int lightCoords, int overlay, int outlineColor);

    void submitText(PoseStack pose, float x, float y, FormattedCharSequence text, boolean dropShadow,
                    Font.DisplayMode mode, int lightCoords, int color, int backgroundColor, int outlineColor);
}
