// Stand-in for Minecraft 1.20.1's Enchantments: sharpness (0.5 + 0.5 per level) and smite (2.5 per level
// against the undead).
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.MobType;

public final class Enchantments {
    /**
     * Level 0 gives 0.5 here but 1.0 in Minecraft; higher levels agree.
     */
    public static final Enchantment SHARPNESS = register("sharpness", new Enchantment(null, 0.5F, 0.5F));
    public static final Enchantment SMITE = register("smite", new Enchantment(MobType.UNDEAD, 0.0F, 2.5F));

    private Enchantments() {
    }

    public static void bootstrap() {
    }

    private static Enchantment register(String path, Enchantment enchantment) {
        return BuiltInRegistries.f_256876_.register(ResourceLocation.fromNamespaceAndPath("minecraft", path), enchantment);
    }
}
