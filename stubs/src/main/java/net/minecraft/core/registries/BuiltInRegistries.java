// Stand-in for Minecraft 1.20.1's BuiltInRegistries: items, enchantments and mob effects, filled by
// Items, Enchantments and MobEffects when those classes load.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

public final class BuiltInRegistries {
    /** ITEM */
    public static final Registry<Item> f_257033_ = new Registry<>();
    /** ENCHANTMENT */
    public static final Registry<Enchantment> f_256876_ = new Registry<>();
    /** MOB_EFFECT */
    public static final Registry<MobEffect> f_256974_ = new Registry<>();

    static {
        Items.bootstrap();
        Enchantments.bootstrap();
        MobEffects.bootstrap();
    }

    private BuiltInRegistries() {
    }
}
