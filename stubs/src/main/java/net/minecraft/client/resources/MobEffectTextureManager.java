// Stand-in for Minecraft 1.20.1's MobEffectTextureManager: the icon sprite of each effect.
package net.minecraft.client.resources;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;

public class MobEffectTextureManager {
    /** get */
    public TextureAtlasSprite m_118732_(MobEffect effect) {
        ResourceLocation id = BuiltInRegistries.f_256974_.m_7981_(effect);
        // This makes a fresh sprite on each call, with no loaded atlas behind it.
        return new TextureAtlasSprite(ResourceLocation.fromNamespaceAndPath(id.m_135827_(), "mob_effect/" + id.m_135815_()));
    }
}
