// Stand-in for Minecraft 1.20.1's Enchantment: a damage enchantment's bonus against a mob type, and its name.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.MobType;

public class Enchantment {
    private final MobType onlyAgainst;
    private final float perLevel;
    private final float base;

    /** A damage bonus of base + perLevel * level, against every mob (onlyAgainst null) or one mob type. */
    public Enchantment(MobType onlyAgainst, float base, float perLevel) {
        this.onlyAgainst = onlyAgainst;
        this.base = base;
        this.perLevel = perLevel;
    }

    public float getDamageBonus(int level, MobType type) {
        return onlyAgainst == null || onlyAgainst == type ? base + perLevel * level : 0.0F;
    }

    /** getFullname */
    public Component m_44700_(int level) {
        ResourceLocation id = BuiltInRegistries.f_256876_.m_7981_(this);
        return Component.m_237110_("enchantment." + id.m_135827_() + "." + id.m_135815_())
                .m_7220_(Component.m_237113_(" "))
                .m_7220_(Component.m_237110_("enchantment.level." + level));
    }
}
