package com.solreno.blockbyte.client.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Themed button: sprite frames for normal, hover, pressed and disabled states,
 * an accent underline in its style color, an optional icon and a compact
 * icon-only look while not selected. Labels center in the frame and are
 * clipped when they don't fit.
 */
public class CyberButton extends Button {

    /**
     * Accent colors.
     */
    public enum Style {
        CYAN(0xFF2EDEC4),
        GOLD(0xFFFFC94A),
        RED(0xFFEC5252),
        GREEN(0xFF54D678),
        STEEL(0xFF8A96AA);

        public final int accent;

        Style(int accent) {
            this.accent = accent;
        }
    }

    private static final Identifier NORMAL = UIHelper.sprite("button");
    private static final Identifier HOVER = UIHelper.sprite("button_hover");
    private static final Identifier PRESSED = UIHelper.sprite("button_pressed");
    private static final Identifier DISABLED = UIHelper.sprite("button_disabled");

    private Style style;
    private boolean selected = false;
    private String iconName;
    private boolean compact = false;

    public CyberButton(int x, int y, int width, int height, Component message, OnPress onPress, Style style) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
        this.style = style;
    }

    public CyberButton(int x, int y, int width, int height, Component message, OnPress onPress) {
        this(x, y, width, height, message, onPress, Style.CYAN);
    }

    public CyberButton setStyle(Style style) {
        this.style = style;
        return this;
    }

    /**
     * Selected state: a pressed frame and an accent-colored label.
     */
    public CyberButton setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Draws a small glyph (see {@link UIHelper#drawIcon}) left of the label.
     */
    public CyberButton setIcon(String name) {
        this.iconName = name;
        return this;
    }

    /**
     * Selector-row look: when not selected and an icon is set, only the centered icon is drawn.
     */
    public CyberButton setCompact(boolean compact) {
        this.compact = compact;
        return this;
    }

    protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        final int x = this.getX(), y = this.getY(), w = this.width, h = this.height;
        // Hover only counts while the button is active.
        boolean hovered = this.isHoveredOrFocused() && this.active;

        // Priority is disabled, then selected, then hovered, then normal, so a selected button
        // never shows the hover frame.
        Identifier bg = !this.active ? DISABLED
                : selected ? PRESSED
                : hovered ? HOVER
                : NORMAL;
        UIHelper.blit(g, bg, x, y, w, h);

        // selected buttons sink by a pixel, like a key being held
        int sink = selected ? 1 : 0;

        // bottom accent underline: the style color when lit, a muted shade when idle
        if (this.active && h >= 12) {
            int lit = selected || hovered ? style.accent : UIHelper.darken(style.accent, 0.6f);
            g.fill(x + 3, y + h - 3, x + w - 3, y + h - 2, lit);
        }

        Font font = Minecraft.getInstance().font;
        int textColor = !this.active ? 0xFF6A7384 : selected ? style.accent : 0xFFFFFFFF;
        int left = x + 3;

        if (iconName != null) {
            // The 16 px icon is centered vertically and sinks with the label when selected.
            int iy = y + (h - 16) / 2 + sink;
            UIHelper.drawIcon(g, iconName, compact && !selected ? x + (w - 16) / 2 : x + 3, iy);
            left = x + 21;
        }

        Component msg = getMessage();
        // This is the space from the label start to 3 px before the right edge. For w = 64 with no
        // icon, room = 58.
        int room = x + w - 3 - left;
        // The 8 px text is centered vertically, and buttons at least 14 px tall nudge it up a
        // pixel. For h = 18 the result is y + 4.
        int ty = y + (h - 8) / 2 + sink - (h >= 14 ? 1 : 0);

        // compact-idle buttons drop their label entirely; the icon is the button
        if (msg.getString().isEmpty() || (compact && !selected && iconName != null)) {
            return;
        }
        int tw = font.width(msg);
        boolean shadow = this.active && !selected;
        // Overlong labels are cut to fit by width, with nothing marking the cut.
        if (tw > room) {
            g.text(font, font.plainSubstrByWidth(msg.getString(), room), left, ty, textColor, shadow);
        } else if (iconName != null) {
            g.text(font, msg, left, ty, textColor, shadow);
        } else {
            g.text(font, msg, left + (room - tw) / 2, ty, textColor, shadow);
        }
    }
}
