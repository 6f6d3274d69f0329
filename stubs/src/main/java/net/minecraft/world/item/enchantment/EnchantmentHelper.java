// Stand-in for Minecraft 1.20.1's EnchantmentHelper: reads a stack's enchantments from its tag.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    /** getEnchantments */
    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        Map<Enchantment, Integer> result = new LinkedHashMap<>();
        if (stack.getTag() == null) return result;
        for (Object entry : stack.getTag().getList("Enchantments")) {
            CompoundTag tag = (CompoundTag) entry;
            ResourceLocation id = ResourceLocation.m_135820_(tag.getString("id"));
            Enchantment enchantment = id == null ? null : BuiltInRegistries.f_256876_.m_7745_(id);
            // Level taken as stored; vanilla clamps it to 0 to 255 and reads books from their
            // stored list.
            if (enchantment != null) result.put(enchantment, (int) tag.getDouble("lvl"));
        }
        return result;
    }

    /** getDamageBonus */
    public static float m_44833_(ItemStack stack, MobType type) {
        float bonus = 0.0F;
        for (Map.Entry<Enchantment, Integer> entry : m_44831_(stack).entrySet()) {
            bonus += entry.getKey().getDamageBonus(entry.getValue(), type);
        }
        return bonus;
    }
}
