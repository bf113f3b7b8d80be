// Stand-in for brigadier's Suggestion, not brigadier's code.
package com.mojang.brigadier.suggestion;

/** A text that replaces the input from {@code start} to its end. */
public record Suggestion(int start, String text) {

    public String getText() {
        return text;
    }
}
