// Stand-in for Minecraft 1.20.1's CompoundTag: named values (strings, numbers of each NBT width, nested
// compounds and lists) that print as SNBT, the text that TagParser reads back.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** Puts a String, Byte, Short, Integer, Long, Float, Double, CompoundTag or List of those. */
    public CompoundTag put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public String getString(String key) {
        return values.get(key) instanceof String text ? text : "";
    }

    public double getDouble(String key) {
        return values.get(key) instanceof Number number ? number.doubleValue() : 0;
    }

    public CompoundTag getCompound(String key) {
        return values.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    @SuppressWarnings("unchecked")
    public List<Object> getList(String key) {
        return values.get(key) instanceof List<?> list ? (List<Object>) list : List.of();
    }

    public CompoundTag copy() {
        return TagParser.parse(toString());
    }

    /**
     * Equality compares the printed SNBT, so the same entries put in a different order make
     * unequal tags here, whereas Minecraft's CompoundTag compares its entry maps and ignores
     * order.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag tag && toString().equals(tag.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return values.entrySet().stream()
                .map(entry -> key(entry.getKey()) + ":" + snbt(entry.getValue()))
                .collect(Collectors.joining(",", "{", "}"));
    }

    private static String key(String key) {
        return key.matches("[A-Za-z0-9._+-]+") ? key : quote(key);
    }

    static String snbt(Object value) {
        if (value instanceof String text) return quote(text);
        if (value instanceof Byte) return value + "b";
        if (value instanceof Short) return value + "s";
        if (value instanceof Long) return value + "L";
        if (value instanceof Float) return value + "f";
        if (value instanceof Double) return value + "d";
        if (value instanceof List<?> list) {
            return list.stream().map(CompoundTag::snbt).collect(Collectors.joining(",", "[", "]"));
        }
        return String.valueOf(value);
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
