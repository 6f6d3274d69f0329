// Stand-in for Minecraft 1.20.1's ChatFormatting: the chat colours the mod uses, with their RGB values.
package net.minecraft;

public enum ChatFormatting {
    BLUE(0x5555FF),
    GOLD(0xFFAA00),
    AQUA(0x55FFFF),
    RED(0xFF5555),
    YELLOW(0xFFFF55),
    GRAY(0xAAAAAA),
    DARK_GRAY(0x555555);

    private final int color;

    ChatFormatting(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
