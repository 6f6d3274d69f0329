// Stand-in for Forge's ForgeRegistries: the attribute registry, where mods add their attributes.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.ai.attributes.Attribute;

public final class ForgeRegistries {
    public static final Registry<Attribute> ATTRIBUTES = new Registry<>();

    private ForgeRegistries() {
    }
}
