// Stand-in for Minecraft's Font, not Minecraft's code.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Fixed advance: 6 px per character, 4 px per space. */
public class Font {
    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }

    /** A wrapped line; {@link #text(FormattedCharSequence)} reads it back. */
    public record Line(String text) implements FormattedCharSequence {}

    public static String text(FormattedCharSequence seq) {
        return seq instanceof Line l ? l.text() : "";
    }

    private static int advance(int codePoint) {
        return codePoint == ' ' ? 4 : 6;
    }

    public int width(String s) {
        return s == null ? 0 : s.codePoints().map(Font::advance).sum();
    }

    public int width(Component c) {
        return width(c.getString());
    }

    public String plainSubstrByWidth(String s, int maxWidth) {
        int w = 0, i = 0;
        while (i < s.length()) {
            int cp = s.codePointAt(i);
            if ((w += advance(cp)) > maxWidth) break;
            i += Character.charCount(cp);
        }
        return s.substring(0, i);
    }

    /** Greedy word wrap on spaces and newlines; a word wider than the line is cut. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        String all = text.getString();
        if (all.isEmpty()) return out;
        for (String para : all.split("\n", -1)) {
            String line = "";
            for (String word : para.split(" ", -1)) {
                String joined = line.isEmpty() ? word : line + " " + word;
                if (width(joined) <= maxWidth) {
                    line = joined;
                    continue;
                }
                if (!line.isEmpty()) out.add(new Line(line));
                line = word;
                while (width(line) > maxWidth && line.length() > 1) {
                    String head = plainSubstrByWidth(line, maxWidth);
                    if (head.isEmpty()) head = line.substring(0, Character.charCount(line.codePointAt(0)));
                    out.add(new Line(head));
                    line = line.substring(head.length());
                }
            }
            out.add(new Line(line));
        }
        return out;
    }
}
