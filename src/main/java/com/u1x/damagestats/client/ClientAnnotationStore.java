/*
 * Keeps, for each damage step, an item stack chosen on the client as that step's icon, in a static
 * map loaded lazily from a JSON file in the config directory and written back after each change.
 * Every public method that touches annotations first calls ensureLoaded, so the file is read once
 * on first use; set and clear then call save. Entries whose stack cannot be rebuilt stay as raw
 * JSON and are written back unchanged, and a file that could not be read at all is never
 * overwritten.
 */
package com.u1x.damagestats.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.u1x.damagestats.DamageStatsText;
import com.u1x.damagestats.trace.AttributionConfidence;
import com.u1x.damagestats.trace.DamageContributionCalculator;
import com.u1x.damagestats.trace.DamageStep;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.FMLPaths;

public final class ClientAnnotationStore
{
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Keyed by the strings from key, or by legacy keys still present in the file; stacks stored
     * through set hold a count of one.
     */
    private static final Map<String, ItemStack> ANNOTATIONS = new HashMap<>();
    // Entries that could not be read, such as items of a removed mod; kept as they are on save.
    private static final Map<String, JsonElement> UNREADABLE = new HashMap<>();
    /**
     * Set before the file is read, so a failed or partial read is not retried during this session.
     */
    private static boolean loaded;
    /**
     * Once true, save returns at once for the rest of the session.
     */
    private static boolean unreadableFile;

    private ClientAnnotationStore()
    {
    }

    public static ItemStack icon(final DamageStep step)
    {
        ensureLoaded();
        ItemStack annotation = ANNOTATIONS.get(key(step));
        // Falls back to the legacy key only for attributed steps: an UNKNOWN step's key also
        // carries the operation signature and note, which the legacy key lacks, so a legacy match
        // could belong to a different unknown step.
        if (annotation == null && step.confidence() != AttributionConfidence.UNKNOWN)
            annotation = ANNOTATIONS.get(legacyKey(step));
        // Returns a copy so callers cannot change the stored stack; with no annotation, the empty
        // stack.
        return annotation == null ? ItemStack.f_41583_ : annotation.m_41777_();
    }

    public static boolean has(final DamageStep step)
    {
        ensureLoaded();
        // Uses the same legacy fallback rule as icon.
        return ANNOTATIONS.containsKey(key(step))
            || step.confidence() != AttributionConfidence.UNKNOWN
            && ANNOTATIONS.containsKey(legacyKey(step));
    }

    public static void set(final DamageStep step, final ItemStack stack)
    {
        ensureLoaded();
        // A raw unreadable entry under this key is dropped first, because save writes UNREADABLE
        // back and an empty stack would otherwise not remove it.
        UNREADABLE.remove(key(step));
        if (stack.m_41619_())
            clear(step);
        else
            ANNOTATIONS.put(key(step), stack.m_255036_(1));
        save();
    }

    public static void clear(final DamageStep step)
    {
        ensureLoaded();
        boolean changed = ANNOTATIONS.remove(key(step)) != null;
        if (step.confidence() != AttributionConfidence.UNKNOWN)
            changed |= ANNOTATIONS.remove(legacyKey(step)) != null;
        if (changed) save();
    }

    public static String key(final DamageStep step)
    {
        // Each field is escaped by part so a '|' inside a value cannot shift field boundaries; a
        // kind of "a|b" is written as "a%7Cb".
        final String base = "v2|"
            + part(step.stage().name()) + "|"
            + part(step.source().modId()) + "|"
            + part(step.source().kind()) + "|"
            + part(step.source().id()) + "|"
            + part(step.source().displayName()) + "|"
            + part(step.confidence().name());
        // Attributed steps are told apart by stage, source and confidence alone; UNKNOWN steps
        // also add operation signature and note, so distinct unknown steps at the same stage and
        // source get separate annotations.
        if (step.confidence() != AttributionConfidence.UNKNOWN) return base;
        return base
            + "|" + part(DamageContributionCalculator.operationSignature(step))
            + "|" + part(step.note());
    }

    /**
     * Builds an unescaped label without display name; the signature and the note, resolved from
     * its encoded form to plain text, appear only for UNKNOWN steps, matching the extra fields in
     * key.
     */
    public static String classification(final DamageStep step)
    {
        String result = step.stage().name()
            + " · " + step.source().modId()
            + " · " + step.source().kind()
            + " · " + step.source().id();
        if (step.confidence() == AttributionConfidence.UNKNOWN)
        {
            result += " · " + DamageContributionCalculator.operationSignature(step);
            if (step.note() != null && !step.note().isBlank())
                result += " · " + DamageStatsText.resolve(step.note());
        }
        return result;
    }

    private static String legacyKey(final DamageStep step)
    {
        // Older key format: unversioned, unescaped, without display name or confidence.
        return step.stage().name()
            + "|" + step.source().modId()
            + "|" + step.source().kind()
            + "|" + step.source().id();
    }

    private static String part(final String value)
    {
        // '%' is escaped before '|' so no two values share an output: a literal "%7C" becomes
        // "%257C" rather than looking like an escaped bar; null becomes an empty field.
        return value == null
            ? "" : value.replace("%", "%25").replace("|", "%7C");
    }

    private static void ensureLoaded()
    {
        if (loaded) return;
        loaded = true;
        final Path path = path();
        // A missing file leaves the store empty and saving allowed.
        if (!Files.isRegularFile(path)) return;
        try (final Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8))
        {
            final JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            for (final Map.Entry<String, JsonElement> entry : root.entrySet())
            {
                try
                {
                    // Each value must be a string of NBT text; non-string values and parse errors
                    // are caught below.
                    final CompoundTag tag = TagParser.m_129359_(entry.getValue().getAsString());
                    final ItemStack stack = ItemStack.m_41712_(tag);
                    if (!stack.m_41619_())
                    {
                        ANNOTATIONS.put(entry.getKey(), stack);
                        continue;
                    }
                }
                catch (final CommandSyntaxException | RuntimeException ignored) {}
                // Reached on any failure or when the stack reads back as empty, so the raw value
                // is kept for save.
                UNREADABLE.put(entry.getKey(), entry.getValue());
            }
        }
        catch (final IOException | RuntimeException ignored)
        {
            // Entries read before the failure stay in ANNOTATIONS, but nothing will be saved from
            // here on.
            unreadableFile = true;
        }
    }

    private static void save()
    {
        // Never replace a file whose annotations could not be read.
        if (unreadableFile) return;
        final JsonObject root = new JsonObject();
        // Raw entries go in first so a readable annotation under the same key replaces them.
        UNREADABLE.forEach(root::add);
        ANNOTATIONS.forEach((key, stack) ->
            root.addProperty(key, stack.m_41739_(new CompoundTag()).toString()));
        // Write errors are ignored; the in-memory annotations remain and are tried again on the
        // next change.
        try
        {
            final Path path = path();
            Files.createDirectories(path.getParent());
            // Written to a sibling temporary file and then moved, so an interrupted write leaves
            // the old file whole.
            final Path temporary = path.resolveSibling(path.getFileName() + ".tmp");
            Files.writeString(temporary, GSON.toJson(root), StandardCharsets.UTF_8);
            try
            {
                Files.move(temporary, path,
                    StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
            }
            catch (final IOException ignored)
            {
                // If the file system cannot move atomically, a plain replacing move is used
                // instead.
                Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        catch (final IOException ignored) {}
    }

    private static Path path()
    {
        return FMLPaths.CONFIGDIR.get().resolve("damagestats").resolve("annotations.json");
    }
}
