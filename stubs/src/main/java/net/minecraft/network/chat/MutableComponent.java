// Stand-in for Minecraft 1.20.1's MutableComponent: the one kind of Component the stand-in builds.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public final class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([s%])");

    private final String text;
    private final String key;
    private final Object[] arguments;
    private final List<Component> siblings = new ArrayList<>();
    private ChatFormatting color;

    MutableComponent(String text, String key, Object[] arguments) {
        this.text = text;
        this.key = key;
        this.arguments = arguments;
    }

    String text() {
        return text;
    }

    String key() {
        return key;
    }

    Object[] arguments() {
        return arguments;
    }

    List<Component> siblings() {
        return siblings;
    }

    ChatFormatting color() {
        return color;
    }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(text, key, arguments);
        copy.color = color;
        copy.siblings.addAll(siblings);
        return copy;
    }

    /** withStyle */
    public MutableComponent m_130940_(ChatFormatting formatting) {
        // Each call replaces the one stored formatting, so a format such as bold overwrites the
        // colour, whereas Minecraft merges formats into the style and keeps the colour.
        color = formatting;
        return this;
    }

    /** append */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** The text of this component alone, translated through the loaded language files. */
    private String contents() {
        if (key == null) {
            return text;
        }
        String pattern = Language.getInstance().getOrDefault(key);
        Matcher matcher = FORMAT.matcher(pattern);
        StringBuilder result = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String replacement = "%";
            if (matcher.group(2).equals("s")) {
                int index = matcher.group(1) == null ? next++ : Integer.parseInt(matcher.group(1)) - 1;
                Object argument = index < arguments.length ? arguments[index] : "";
                replacement = argument instanceof Component component ? component.getString() : String.valueOf(argument);
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        return matcher.appendTail(result).toString();
    }

    @Override
    public String getString() {
        StringBuilder result = new StringBuilder(contents());
        siblings.forEach(sibling -> result.append(sibling.getString()));
        return result.toString();
    }

    @Override
    public String toString() {
        // Gives the plain text, whereas Minecraft's toString shows the contents, style and
        // siblings.
        return getString();
    }
}
