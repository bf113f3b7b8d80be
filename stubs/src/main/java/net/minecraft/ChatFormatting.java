// Stand-in for Minecraft's ChatFormatting, not Minecraft's code.
package net.minecraft;

/**
 * Lacks several Minecraft codes, such as WHITE.
 */
public enum ChatFormatting {
    BLUE(0x5555FF), GREEN(0x55FF55), AQUA(0x55FFFF), RED(0xFF5555), LIGHT_PURPLE(0xFF55FF), YELLOW(0xFFFF55),
    GOLD(0xFFAA00), GRAY(0xAAAAAA), DARK_GRAY(0x555555), BOLD(null), ITALIC(null);

    private final Integer color;

    ChatFormatting(Integer color) {
        this.color = color;
    }

    public Integer getColor() {
        return color;
    }
}
