// Stand-in for Minecraft 1.20.1's Language: the en_us translations of Minecraft and of every mod on the
// classpath (assets/<namespace>/lang/en_us.json), loaded once.
package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraftforge.fml.ModLoader;

public final class Language {
    private static Language instance;
    private final Map<String, String> entries = new HashMap<>();

    private Language() {
        load("minecraft");
        ModLoader.discover().forEach(file -> file.getMods().forEach(mod -> load(mod.getModId())));
    }

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
        }
        return instance;
    }

    public String getOrDefault(String key) {
        return entries.getOrDefault(key, key);
    }

    private void load(String namespace) {
        String path = "assets/" + namespace + "/lang/en_us.json";
        try (InputStream in = Language.class.getClassLoader().getResourceAsStream(path)) {
            if (in != null) {
                JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                        .entrySet().forEach(entry -> entries.put(entry.getKey(), entry.getValue().getAsString()));
            }
        } catch (IOException unreadable) {
            // This throws, whereas Minecraft's default language logs an unreadable file and goes
            // on.
            throw new IllegalStateException("Cannot read " + path, unreadable);
        }
    }
}
