/*
 * Guesses which item, enchantment or effect an event-listener contribution came from. capture
 * snapshots the stacks from both entities' equipment slots, the two lists read from
 * player.m_150109_() and Curios slots when that mod is loaded, plus both entities' effects. infer
 * joins the source's id and display name into a lowercase alphanumeric haystack and checks
 * enchantments on the captured stacks, then effects, then plain stacks. It takes the first
 * candidate whose registry namespace fits the source's mod and whose path or trimmed class name
 * occurs in the haystack.
 */
package com.u1x.damagestats.trace;

import com.u1x.damagestats.DamageStatsText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraftforge.fml.ModList;

final class GenericSourceInference {
    private GenericSourceInference() {
    }

    static Context capture(Player player, Entity target) {
        // List.copyOf makes the snapshot unmodifiable before it is held for a later infer call.
        return new Context(List.copyOf(collectItems(player, target)), List.copyOf(collectEffects(player, target)));
    }

    static Result infer(ContributionSource original, Context context) {
        // Other kinds already name their source, so only listener attributions are reinterpreted;
        // null means no guess.
        if (!"event_listener".equals(original.kind())) {
            return null;
        }
        // For example "com.x.FrostBladeHandler#onHurt FrostBladeHandler#onHurt" becomes
        // "comxfrostbladehandleronhurtfrostbladehandleronhurt".
        String haystack = normalize(original.id() + " " + original.displayName());

        // The order matters: a stack whose enchantment matches is reported as the enchantment, not
        // as the item.
        Result enchantment = inferEnchantment(original, haystack, context.items());
        if (enchantment != null) {
            return enchantment;
        }
        Result effect = inferEffect(original, haystack, context.effects());
        if (effect != null) {
            return effect;
        }
        ItemStack item = bestItem(original, haystack, context.items());
        // bestItem falls back to ItemStack.f_41583_ when no stack matched, and this check is what
        // stops that case.
        if (!item.m_41619_()) {
            ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(item.m_41720_());
            ContributionSource source = new ContributionSource(original.modId(), original.kind(), original.id(),
                    DamageStatsText.encoded("source.possible_item", item.m_41786_()),
                    item, ItemStack.f_41583_, null);
            return new Result(source, DamageStatsText.encoded("note.inferred_item", id));
        }
        return null;
    }

    private static Result inferEnchantment(ContributionSource original, String haystack, List<ItemStack> items) {
        for (ItemStack stack : items) {
            // Every enchantment on every captured stack is tried, and collection order decides
            // which match wins.
            for (Map.Entry<Enchantment, Integer> entry : EnchantmentHelper.m_44831_(stack).entrySet()) {
                ResourceLocation id = BuiltInRegistries.f_256876_.m_7981_(entry.getKey());
                if (!sameOwner(original, id)
                        || !matches(haystack, id.m_135815_(), entry.getKey().getClass().getSimpleName())) {
                    continue;
                }
                // A book holding just this enchantment at its level is built for display next to
                // the stack that carries it.
                ItemStack book = EnchantedBookItem.m_41161_(
                        new EnchantmentInstance(entry.getKey(), entry.getValue()));
                String enchantmentName = entry.getKey().m_44700_(entry.getValue()).getString();
                ContributionSource source = new ContributionSource(original.modId(), original.kind(), original.id(),
                        DamageStatsText.encoded("source.possible_enchantment", enchantmentName),
                        stack, book, null);
                return new Result(source,
                        DamageStatsText.encoded("note.inferred_enchantment", id, stack.m_41786_()));
            }
        }
        return null;
    }

    private static Result inferEffect(ContributionSource original, String haystack, List<EffectOwner> effects) {
        for (EffectOwner candidate : effects) {
            ResourceLocation id = BuiltInRegistries.f_256974_.m_7981_(candidate.effect().m_19544_());
            // Effects use the same namespace and name rules as enchantments; the candidate's owner
            // key says whether the attacker or the target had it.
            if (!sameOwner(original, id) || !matches(haystack, id.m_135815_(),
                    candidate.effect().m_19544_().getClass().getSimpleName())) {
                continue;
            }
            EffectPreview preview = new EffectPreview(id.toString(), candidate.effect().m_19564_(),
                    candidate.effect().m_19557_());
            ContributionSource source = new ContributionSource(original.modId(), original.kind(), original.id(),
                    DamageStatsText.encoded("source.possible_effect",
                            candidate.effect().m_19544_().m_19482_()),
                    ItemStack.f_41583_, ItemStack.f_41583_, preview);
            return new Result(source,
                    DamageStatsText.encoded("note.inferred_effect", DamageStatsText.text(candidate.owner()), id));
        }
        return null;
    }

    private static ItemStack bestItem(ContributionSource original, String haystack, List<ItemStack> items) {
        for (ItemStack stack : items) {
            ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
            if (sameOwner(original, id) && matches(haystack, id.m_135815_(),
                    stack.m_41720_().getClass().getSimpleName())) {
                return stack.m_41777_();
            }
        }
        return ItemStack.f_41583_;
    }

    /**
     * Order is the player's slots, the two inventory lists, the target's slots, then Curios;
     * earlier stacks win in inferEnchantment and bestItem.
     */
    private static List<ItemStack> collectItems(Player player, Entity target) {
        List<ItemStack> result = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            add(result, player.m_6844_(slot));
        }
        for (ItemStack stack : player.m_150109_().f_35974_) {
            add(result, stack);
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            add(result, stack);
        }
        if (target instanceof LivingEntity living) {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                add(result, living.m_6844_(slot));
            }
        }
        if (ModList.get().isLoaded("curios")) {
            CuriosBridge.collectItems(player, result);
            // The target check skips the player so its Curios items are not collected twice.
            if (target instanceof LivingEntity livingTarget && livingTarget != player) {
                CuriosBridge.collectItems(livingTarget, result);
            }
        }
        return result;
    }

    private static List<EffectOwner> collectEffects(Player player, Entity target) {
        List<EffectOwner> result = new ArrayList<>();
        for (MobEffectInstance effect : player.m_21220_()) {
            result.add(new EffectOwner(effect, "owner.attacker"));
        }
        if (target instanceof LivingEntity living) {
            for (MobEffectInstance effect : living.m_21220_()) {
                result.add(new EffectOwner(effect, "owner.target"));
            }
        }
        return result;
    }

    private static void add(List<ItemStack> result, ItemStack stack) {
        // Stacks for which m_41619_ is true are dropped, as are stacks that ItemStack.m_150942_
        // pairs with one already listed, so duplicate entries collapse to one.
        if (!stack.m_41619_() && result.stream().noneMatch(existing -> ItemStack.m_150942_(existing, stack))) {
            result.add(stack.m_41777_());
        }
    }

    private static boolean sameOwner(ContributionSource source, ResourceLocation registryId) {
        // An "unknown" mod id, set when no owner was found, accepts any namespace.
        return "unknown".equals(source.modId()) || source.modId().equals(registryId.m_135827_());
    }

    private static boolean matches(String haystack, String registryPath, String className) {
        String normalizedPath = normalize(registryPath);
        // A path needs at least 4 characters and a trimmed class name at least 5 to count, which
        // keeps short names from matching by chance; "FrostBladeItem" trims to "frostblade" and
        // can match, while a path "ice" is ignored.
        String normalizedClass = normalize(className.replaceAll("(?i)(item|effect|enchantment)$", ""));
        return (normalizedPath.length() >= 4 && haystack.contains(normalizedPath))
                || (normalizedClass.length() >= 5 && haystack.contains(normalizedClass));
    }

    private static String normalize(String value) {
        // For example "Frost_Blade" becomes "frostblade".
        return value.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    record Result(ContributionSource source, String note) {
    }

    record Context(List<ItemStack> items, List<EffectOwner> effects) {
    }

    /**
     * owner is a text key, "owner.attacker" or "owner.target", passed to DamageStatsText.text.
     */
    record EffectOwner(MobEffectInstance effect, String owner) {
    }
}
