package com.solreno.blockbyte.client.screen;

import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.Identifier;

/**
 * Shared drawing helpers for the BlockByte UI — retro terminal / industrial hologram theme.
 *
 * Palette convention:
 *   - The constants here (BG_*, ACCENT_*, etc.) are for direct GUI structural drawing only.
 */
public final class UIHelper {
    private UIHelper() {}

    public static int colorOf(ChatFormatting format, int fallback) {
        TextColor tc = format == null ? null : TextColor.fromLegacyFormat(format);
        // TextColor carries RGB only, so full alpha is forced. Formats with no color give null and
        // fall back.
        return tc != null ? 0xFF000000 | tc.getValue() : fallback;
    }

    /**
     * Keeps the last accepted value and reverts any rejected edit to it. The equality check stops
     * the revert from looping when the restored value fails the test too, as an initial value that
     * was never allowed would. This replaces any responder already on the box.
     */
    public static void filter(EditBox box, Predicate<String> allowed) {
        String[] last = {box.getValue()};
        box.setResponder(v -> {
            if (allowed.test(v)) last[0] = v;
            else if (!v.equals(last[0])) box.setValue(last[0]);
        });
    }

    // ── Palette ──────────────────────────────────────────────────────────────
    public static final int BG_CHASSIS      = 0xFF0C111A;   // outer chassis (near-black with blue tint)
    public static final int BG_PANEL        = 0xFF1B222F;   // main panel body
    public static final int BG_CARD         = 0xFF24303F;   // cards
    public static final int BG_CARD_ALT     = 0xFF2A3749;   // alternate card shade

    public static final int BORDER_SUBTLE   = 0xFF2C384A;   // panel separators
    public static final int BORDER_MUTED    = 0xFF3C4557;   // input field borders
    public static final int BORDER_ACTIVE   = 0xFF58647A;   // focused input

    public static final int ACCENT_CYAN     = 0xFF2EDEC4;   // info / scan / energy
    public static final int ACCENT_GREEN    = 0xFF54D678;   // success / active
    public static final int ACCENT_AMBER    = 0xFFFFA63A;   // warning / partial
    public static final int ACCENT_RED      = 0xFFEC5252;   // error / alert
    public static final int ACCENT_PURPLE   = 0xFFB07CF0;   // special / idle states
    public static final int ACCENT_GOLD     = 0xFFFFC94A;   // extracted-already states

    public static final int TEXT_PRIMARY    = 0xFFF0F6FF;   // main labels / titles
    public static final int TEXT_MUTED      = 0xFFA4B2C8;   // secondary / descriptions
    public static final int TEXT_DIM        = 0xFF6E7C92;   // tertiary / hints / disabled

    // Semi-transparent tint applied over a region for hover.
    public static final int HOVER_OVERLAY   = 0x182EDEC4;   // teal tint

    // ── Layout constants ─────────────────────────────────────────────────────
    public static final int PAD = 12;           // standard panel padding
    public static final int GAP = 6;            // standard element gap
    public static final int TITLE_H = 22;       // title bar height
    public static final int BUTTON_H = 18;

    // ── Textured chrome ──────────────────────────────────────────────────────

    private static final Identifier FRAME = sprite("frame");
    private static final Identifier FRAME_SMALL = sprite("frame_small");
    private static final Identifier TITLE = sprite("title");
    private static final Identifier INSET = sprite("inset");
    private static final Identifier CARD = sprite("card");
    private static final Identifier CARD_HOVER = sprite("card_hover");
    private static final Identifier SLOT = sprite("slot");
    private static final Identifier BAR = sprite("bar");

    public static Identifier sprite(String path) {
        return Identifier.fromNamespaceAndPath("blockbyte", path);
    }

    // Small pixel icons, stored under the icon/ sprite path.
    public static Identifier icon(String name) {
        return sprite("icon/" + name);
    }

    public static void blit(GuiGraphicsExtractor g, Identifier sprite, int x, int y, int w, int h) {
        g.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x, y, w, h);
    }

    public static void drawIcon(GuiGraphicsExtractor g, String name, int x, int y) {
        // Icons are always drawn at 16x16
        blit(g, icon(name), x, y, 16, 16);
    }

    /**
     * A window frame with an optional centered title plaque; the title text
     * is trimmed to fit the plaque.
     */
    public static void window(GuiGraphicsExtractor g, Font font, int x, int y, int w, int h, Component title) {
        blit(g, FRAME, x, y, w, h);
        if (title != null) {
            // The plaque is the text width plus 12px on each side, capped at w - 40. With w=200,
            // text 100px wide gives 124 and text 180px wide gives 160. The text is trimmed to 12px
            // less than the plaque.
            int plaqueW = Math.min(w - 40, font.width(title) + 24);
            int plaqueX = x + (w - plaqueW) / 2;
            blit(g, TITLE, plaqueX, y + 2, plaqueW, 15);
            String s = font.plainSubstrByWidth(title.getString(), plaqueW - 12);
            g.text(font, s, x + (w - font.width(s)) / 2, y + 5, ACCENT_CYAN, false);
        }
    }

    /** The sunken chassis field used behind inventories and lists. */
    public static void inset(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        blit(g, INSET, x, y, w, h);
    }

    /** Beveled item card (normal / hover). */
    public static void card(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean hovered) {
        blit(g, hovered ? CARD_HOVER : CARD, x, y, w, h);
    }

    /** Slot frame, drawn 1px around the 16x16 item area. */
    public static void slot(GuiGraphicsExtractor g, int x, int y) {
        // The 18x18 frame sits 1px outside each edge of the item square at (x, y).
        blit(g, SLOT, x - 1, y - 1, 18, 18);
    }

    /**
     * A smaller framed panel for sub-sections inside a window.
     */
    public static void panel(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        blit(g, FRAME_SMALL, x, y, w, h);
    }

    public static void drawCard(GuiGraphicsExtractor g, int x, int y, int w, int h, int bgColor, int borderColor) {
        // Maps onto the textured chrome. Alpha==0 signals a bare border-only
        // card; anything else is treated as a background fill (dark colors
        // become the inset, lighter the card).
        int alpha = bgColor >>> 24;
        if (alpha == 0) {
            outline(g, x, y, w, h, 0xFF090C13);
            return;
        }
        int luminance = luma(bgColor);
        // Dark fills become the inset. BG_CHASSIS gives (12*3 + 17*6 + 26)/10 = 16, so it becomes
        // the inset. BG_PANEL gives 33, so it becomes a card.
        if (luminance < 22) {
            inset(g, x, y, w, h);
        } else {
            // Hover is inferred from the border color alone, so only ACCENT_CYAN or BORDER_ACTIVE
            // selects the hover texture.
            boolean hovered = borderColor == ACCENT_CYAN || borderColor == BORDER_ACTIVE;
            card(g, x, y, w, h, hovered);
            // Non-default fills wash over the card.
            if (bgColor != BG_CARD && bgColor != BG_CARD_ALT) {
                // Non-default fills are drawn over the card at alpha 0x66, inset 1px at the sides
                // and 2px at top and bottom.
                g.fill(x + 1, y + 2, x + w - 1, y + h - 2, (bgColor & 0xFFFFFF) | 0x66000000);
            }
        }
        // Status-colored edges are drawn as an outline.
        if (borderColor == ACCENT_GOLD || borderColor == ACCENT_RED || borderColor == ACCENT_GREEN) {
            outline(g, x, y, w, h, borderColor);
        }
    }

    public static void drawCardWithAccent(GuiGraphicsExtractor g, int x, int y, int w, int h,
                                          int bgColor, int borderColor, int accentBarColor) {
        drawCard(g, x, y, w, h, bgColor, borderColor);
        // An accent color with zero alpha means no bar. Otherwise a 2px bar is drawn inside the
        // left edge, with its top pixel brightened.
        if (accentBarColor >>> 24 != 0) {
            g.fill(x + 1, y + 2, x + 3, y + h - 2, accentBarColor);
            g.fill(x + 1, y + 2, x + 3, y + 3, brighten(accentBarColor));
        }
    }

    /** Single-pixel outline helper for cards/screens that skip the textured frames. */
    public static void outline(GuiGraphicsExtractor g, int x, int y, int w, int h, int color) {
        g.fill(x,         y,         x + w,     y + 1,     color);
        g.fill(x,         y + h - 1, x + w,     y + h,     color);
        g.fill(x,         y,         x + 1,     y + h,     color);
        g.fill(x + w - 1, y,         x + w,     y + h,     color);
    }

    /**
     * Integer approximation of 0.3R + 0.6G + 0.1B, ranging from 0 to 255. Alpha is ignored.
     */
    private static int luma(int argb) {
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        return (r * 3 + g * 6 + b) / 10;
    }

    public static int brighten(int argb) {
        int a = argb & 0xFF000000;
        // Adds 60 to each channel, clamped at 255, and keeps alpha. 0xFF54D678 becomes 0xFF90FFB4.
        int r = Math.min(255, ((argb >> 16) & 0xFF) + 60);
        int g = Math.min(255, ((argb >> 8) & 0xFF) + 60);
        int b = Math.min(255, (argb & 0xFF) + 60);
        return a | (r << 16) | (g << 8) | b;
    }

    public static int darken(int argb, float f) {
        int a = argb & 0xFF000000;
        // Channels are truncated and not clamped, so f must stay within 0..1 or a channel spills
        // into its neighbour.
        int r = (int)(((argb >> 16) & 0xFF) * f);
        int g = (int)(((argb >> 8) & 0xFF) * f);
        int b = (int)((argb & 0xFF) * f);
        return a | (r << 16) | (g << 8) | b;
    }

    /** Soft teal wash over a rectangle when the cursor is inside it. */
    public static boolean drawHoverHighlight(GuiGraphicsExtractor g, int x, int y, int w, int h, int mouseX, int mouseY) {
        boolean hovered = inside(mouseX, mouseY, x, y, w, h);
        if (hovered) g.fill(x, y, x + w, y + h, HOVER_OVERLAY);
        return hovered;
    }

    public static void drawScaledText(GuiGraphicsExtractor g, Font font, String text,
                                      int x, int y, float scale, int color) {
        // Translating first and drawing at the origin makes the scale grow from (x, y) and not
        // move the position. Popping restores the pose for later draws.
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale(scale, scale);
        g.text(font, text, 0, 0, color, false);
        g.pose().popMatrix();
    }

    public static void centered(GuiGraphicsExtractor g, Font font, Component text, int cx, int y, int color) {
        g.text(font, text, cx - font.width(text) / 2, y, color, false);
    }

    public static void drawProgressBar(GuiGraphicsExtractor g, int x, int y, int w, int h,
                                       double progress, int bgColor, int fillColor) {
        // The textured bevel bar (trough + rim); the filled area stays a flat color.
        blit(g, BAR, x, y, w, Math.max(4, h));
        // Progress is clamped to 0..1 and scaled to the inner width inside the 1px rim. With w=102
        // and 0.5 this is 50. A NaN progress rounds to 0 and draws no fill.
        int fillW = (int) Math.round(Math.max(0.0, Math.min(1.0, progress)) * (w - 2));
        if (fillW > 0) {
            g.fill(x + 1, y + 1, x + 1 + fillW, y + h - 1, fillColor);
            // The highlight row needs h >= 5 and the shadow row needs h >= 6, so thin bars stay
            // flat.
            if (h >= 5) g.fill(x + 1, y + 1, x + 1 + fillW, y + 2, brighten(fillColor));
            if (h >= 6) g.fill(x + 1, y + h - 2, x + 1 + fillW, y + h - 1, darken(fillColor, 0.7f));
        }
    }

    /**
     * A single HUD stat line: renders {@code text} at (x, y) and, when the
     * cursor is hovering it, shows the tooltip built from {@code tipKey} and
     * {@code tipArgs}.
     *
     * @return the rendered width, so callers can lay out consecutive lines.
     */
    public static int stat(GuiGraphicsExtractor g, Font font, Component text, int x, int y,
                           int color, String tipKey, int mouseX, int mouseY, Object... tipArgs) {
        g.text(font, text, x, y, color, false);
        int w = font.width(text);
        // The hover band runs from one pixel above the text through y + 8, across the measured
        // text width.
        if (tipKey != null && mouseX >= x && mouseX < x + w && mouseY >= y - 1 && mouseY < y + 9) {
            tip(g, font, Component.translatable(tipKey, tipArgs), mouseX, mouseY);
        }
        return w;
    }

    public static void tip(GuiGraphicsExtractor g, Font font, Component text, int mouseX, int mouseY) {
        // The tooltip is wrapped at 200px and is shown on the next frame, not drawn immediately.
        g.setTooltipForNextFrame(font, font.split(text, 200), mouseX, mouseY);
    }

    public static boolean inside(int mouseX, int mouseY, int x, int y, int w, int h) {
        // Half-open bounds, so x + w and y + h are outside.
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    public static Component duration(long seconds) {
        long s = Math.max(0L, seconds);
        // Negative input counts as zero. Below an hour, minutes are truncated. From an hour up,
        // seconds are dropped, so 3725 shows 1 h and 2 min.
        if (s < 60L) return Component.translatable("gui.blockbyte.time.s", s);
        if (s < 3600L) return Component.translatable("gui.blockbyte.time.min", s / 60L);
        return Component.translatable("gui.blockbyte.time.h", s / 3600L, s % 3600L / 60L);
    }
}
