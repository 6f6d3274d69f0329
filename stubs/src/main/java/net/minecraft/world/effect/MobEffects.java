// Stand-in for Minecraft 1.20.1's MobEffects: strength (+3 attack damage per level) and resistance
// (applied in LivingEntity's magic stage).
package net.minecraft.world.effect;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class MobEffects {
    /**
     * Vanilla gives strength a fixed modifier UUID; this stub derives its UUID from a name.
     */
    public static final MobEffect DAMAGE_BOOST = register("strength", new MobEffect(true).addAttributeModifier(
            Attributes.f_22281_, UUID.nameUUIDFromBytes("effect strength".getBytes(StandardCharsets.UTF_8)),
            3.0, AttributeModifier.Operation.ADDITION));
    public static final MobEffect DAMAGE_RESISTANCE = register("resistance", new MobEffect(true));

    private MobEffects() {
    }

    public static void bootstrap() {
    }

    private static MobEffect register(String path, MobEffect effect) {
        return BuiltInRegistries.f_256974_.register(ResourceLocation.fromNamespaceAndPath("minecraft", path), effect);
    }
}
