// Stand-in for Minecraft 1.20.1's Font: every character is 6 pixels wide and lines are 9 high.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    /** width */
    public int m_92895_(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    /** plainSubstrByWidth: the longest start of the text that fits the width. */
    public String m_92834_(String text, int maxWidth) {
        int chars = Math.min(text.codePointCount(0, text.length()), Math.max(0, maxWidth) / CHAR_WIDTH);
        return text.substring(0, text.offsetByCodePoints(0, chars));
    }

    /** split: the text wrapped into lines of at most the width, breaking at spaces where it can. */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        String rest = text.getString();
        while (m_92895_(rest) > maxWidth) {
            String fits = m_92834_(rest, maxWidth);
            int space = fits.lastIndexOf(' ');
            int end = space > 0 ? space : Math.max(1, fits.length());
            lines.add(new FormattedCharSequence(rest.substring(0, end)));
            rest = rest.substring(space > 0 ? end + 1 : end);
        }
        lines.add(new FormattedCharSequence(rest));
        return lines;
    }
}
