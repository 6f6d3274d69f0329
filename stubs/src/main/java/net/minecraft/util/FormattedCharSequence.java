// Stand-in for Minecraft 1.20.1's FormattedCharSequence: one line of text that a Font has split off.
package net.minecraft.util;

public record FormattedCharSequence(String text) {
}
