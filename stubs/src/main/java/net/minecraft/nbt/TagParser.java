// Stand-in for Minecraft 1.20.1's TagParser: reads the SNBT text that CompoundTag prints.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

public final class TagParser {
    private final String text;
    private int cursor;

    private TagParser(String text) {
        this.text = text;
    }

    /** parseTag */
    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        try {
            return parse(text);
        } catch (IllegalArgumentException malformed) {
            throw new CommandSyntaxException(malformed.getMessage());
        }
    }

    static CompoundTag parse(String text) {
        TagParser parser = new TagParser(text);
        Object value = parser.value();
        parser.skipSpaces();
        if (!(value instanceof CompoundTag tag) || parser.cursor != text.length()) {
            throw new IllegalArgumentException("Expected one compound tag at " + parser.cursor + ": " + text);
        }
        return tag;
    }

    private Object value() {
        skipSpaces();
        if (peek() == '{') {
            cursor++;
            CompoundTag tag = new CompoundTag();
            for (boolean first = true; !take('}'); first = false) {
                if (!first) expect(',');
                skipSpaces();
                String key = peek() == '"' ? quoted() : bare();
                expect(':');
                tag.put(key, value());
            }
            return tag;
        }
        if (peek() == '[') {
            cursor++;
            List<Object> list = new ArrayList<>();
            while (!take(']')) {
                if (!list.isEmpty()) expect(',');
                list.add(value());
            }
            return list;
        }
        // Only double quotes open a string here, and a bare token must be a number. Minecraft's
        // parser also takes single-quoted strings, reads true and false as bytes and keeps other
        // bare words as strings, all of which this stub rejects.
        if (peek() == '"') return quoted();
        return number(bare());
    }

    private static Object number(String token) {
        char suffix = Character.toLowerCase(token.isEmpty() ? ' ' : token.charAt(token.length() - 1));
        String digits = token.substring(0, Math.max(0, token.length() - 1));
        try {
            return switch (suffix) {
                case 'b' -> Byte.parseByte(digits);
                case 's' -> Short.parseShort(digits);
                case 'l' -> Long.parseLong(digits);
                case 'f' -> Float.parseFloat(digits);
                case 'd' -> Double.parseDouble(digits);
                default -> token.contains(".") ? Double.parseDouble(token) : Integer.parseInt(token);
            };
        } catch (NumberFormatException notNumber) {
            throw new IllegalArgumentException("Invalid value '" + token + "'");
        }
    }

    private String quoted() {
        expect('"');
        StringBuilder result = new StringBuilder();
        while (cursor < text.length() && text.charAt(cursor) != '"') {
            char next = text.charAt(cursor++);
            result.append(next == '\\' && cursor < text.length() ? text.charAt(cursor++) : next);
        }
        expect('"');
        return result.toString();
    }

    private String bare() {
        skipSpaces();
        int start = cursor;
        while (cursor < text.length() && String.valueOf(text.charAt(cursor)).matches("[A-Za-z0-9._+-]")) cursor++;
        if (start == cursor) throw new IllegalArgumentException("Expected a value at " + start + ": " + text);
        return text.substring(start, cursor);
    }

    private boolean take(char expected) {
        skipSpaces();
        if (peek() != expected) return false;
        cursor++;
        return true;
    }

    private void expect(char expected) {
        if (!take(expected)) throw new IllegalArgumentException("Expected '" + expected + "' at " + cursor + ": " + text);
    }

    private char peek() {
        return cursor < text.length() ? text.charAt(cursor) : '\0';
    }

    private void skipSpaces() {
        while (cursor < text.length() && Character.isWhitespace(text.charAt(cursor))) cursor++;
    }
}
