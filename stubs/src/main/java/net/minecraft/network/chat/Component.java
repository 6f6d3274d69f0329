// Stand-in for Minecraft 1.20.1's Component: literal or translatable chat text with colour and
// appended siblings; Serializer turns it into JSON and back.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;

public interface Component extends FormattedText {
    /** copy */
    MutableComponent m_6881_();

    /** translatable */
    static MutableComponent m_237110_(String key, Object... arguments) {
        return new MutableComponent(null, key, arguments);
    }

    /** literal */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    /** empty */
    static MutableComponent m_237119_() {
        return m_237113_("");
    }

    final class Serializer {
        private Serializer() {
        }

        /** toJson */
        public static String m_130703_(Component component) {
            return json((MutableComponent) component).toString();
        }

        /** fromJson */
        public static MutableComponent m_130701_(String json) {
            return component(JsonParser.parseString(json));
        }

        private static JsonObject json(MutableComponent component) {
            JsonObject result = new JsonObject();
            if (component.key() == null) {
                result.addProperty("text", component.text());
            } else {
                result.addProperty("translate", component.key());
                if (component.arguments().length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object argument : component.arguments()) {
                        with.add(argument instanceof Component nested ? json((MutableComponent) nested)
                                : new com.google.gson.JsonPrimitive(String.valueOf(argument)));
                    }
                    result.add("with", with);
                }
            }
            if (component.color() != null) {
                result.addProperty("color", component.color().name().toLowerCase(Locale.ROOT));
            }
            if (!component.siblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                component.siblings().forEach(sibling -> extra.add(json((MutableComponent) sibling)));
                result.add("extra", extra);
            }
            return result;
        }

        /**
         * Only text, translate, with, color and extra are read, so style fields such as bold are
         * dropped, unlike Minecraft's serializer.
         */
        private static MutableComponent component(JsonElement element) {
            if (element.isJsonPrimitive()) {
                return m_237113_(element.getAsString());
            }
            // A JSON array throws here, whereas Minecraft reads it as its first element with the
            // rest appended.
            JsonObject object = element.getAsJsonObject();
            MutableComponent result;
            if (object.has("translate")) {
                List<Object> arguments = new ArrayList<>();
                if (object.has("with")) {
                    for (JsonElement argument : object.getAsJsonArray("with")) {
                        arguments.add(argument.isJsonPrimitive() ? argument.getAsString() : component(argument));
                    }
                }
                result = m_237110_(object.get("translate").getAsString(), arguments.toArray());
            } else if (object.has("text")) {
                result = m_237113_(object.get("text").getAsString());
            } else {
                throw new IllegalArgumentException("Not a component: " + element);
            }
            if (object.has("color")) {
                // Only named colours are read, so a hex colour such as #FF0000, which Minecraft
                // accepts, throws here.
                result.m_130940_(ChatFormatting.valueOf(object.get("color").getAsString().toUpperCase(Locale.ROOT)));
            }
            if (object.has("extra")) {
                object.getAsJsonArray("extra").forEach(sibling -> result.m_7220_(component(sibling)));
            }
            return result;
        }
    }
}
