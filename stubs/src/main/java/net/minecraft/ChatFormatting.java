// Stand-in for Minecraft 1.20.1's ChatFormatting: the chat colours that the mod and the host use.
package net.minecraft;

public enum ChatFormatting {
    BLUE, GOLD, AQUA, RED, YELLOW, GRAY, DARK_GRAY
}
