// Stand-in for Minecraft's TextColor, not Minecraft's code.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class TextColor {

    private final int value;

    private TextColor(int value) {
        this.value = value;
    }

    /** Null for a format that is not a colour. */
    public static TextColor fromLegacyFormat(ChatFormatting format) {
        Integer rgb = format.getColor();
        return rgb == null ? null : new TextColor(rgb);
    }

    public int getValue() {
        return value;
    }
}
