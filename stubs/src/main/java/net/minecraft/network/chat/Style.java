// Stand-in for Minecraft's Style, not Minecraft's code.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Colour, bold, italic, underline and click event; null means unset. The accessors serve tests. */
public record Style(ChatFormatting color, Boolean bold, Boolean italic, Boolean underlined, ClickEvent clickEvent) {

    public static final Style EMPTY = new Style(null, null, null, null, null);

    public Style withColor(ChatFormatting color) {
        return new Style(color, bold, italic, underlined, clickEvent);
    }

    public Style withItalic(Boolean italic) {
        return new Style(color, bold, italic, underlined, clickEvent);
    }

    public Style withUnderlined(Boolean underlined) {
        return new Style(color, bold, italic, underlined, clickEvent);
    }

    public Style withClickEvent(ClickEvent clickEvent) {
        return new Style(color, bold, italic, underlined, clickEvent);
    }

    Style applyFormat(ChatFormatting format) {
        if (format == ChatFormatting.BOLD) return new Style(color, true, italic, underlined, clickEvent);
        if (format == ChatFormatting.ITALIC) return withItalic(true);
        // Any other format, underline and reset included, becomes the colour. Minecraft treats
        // those formats differently.
        return withColor(format);
    }
}
