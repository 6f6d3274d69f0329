// Stand-in for Minecraft 1.20.1's Attributes: attack damage, attack speed and armor, registered in Forge's
// attribute registry.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class Attributes {
    /** ATTACK_DAMAGE */
    public static final Attribute f_22281_ = register("generic.attack_damage", 2.0);
    public static final Attribute ATTACK_SPEED = register("generic.attack_speed", 4.0);
    public static final Attribute ARMOR = register("generic.armor", 0.0);

    private Attributes() {
    }

    private static Attribute register(String path, double defaultValue) {
        return ForgeRegistries.ATTRIBUTES.register(ResourceLocation.fromNamespaceAndPath("minecraft", path),
                new Attribute("attribute.name." + path, defaultValue));
    }
}
