// Stand-in for Minecraft's FormattedCharSequence, not Minecraft's code.
package net.minecraft.util;

/** A line of styled text; the font stand-in supplies the implementation that carries the text. */
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = new FormattedCharSequence() {};
}
