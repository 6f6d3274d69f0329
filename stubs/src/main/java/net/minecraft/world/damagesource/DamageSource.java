// Stand-in for Minecraft 1.20.1's DamageSource: a damage type and the entities that caused the damage.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class DamageSource {
    private final Holder<DamageType> type;
    private final Entity causingEntity;
    private final Entity directEntity;

    public DamageSource(String typePath, Entity causingEntity, Entity directEntity) {
        // Makes a new holder for each source, while Minecraft's sources hold the damage type
        // registry's holder.
        this.type = new Holder<>(new ResourceKey<>(ResourceLocation.fromNamespaceAndPath("minecraft", typePath)),
                new DamageType(typePath));
        this.causingEntity = causingEntity;
        this.directEntity = directEntity;
    }

    public static DamageSource playerAttack(Player player) {
        return new DamageSource("player_attack", player, player);
    }

    /** typeHolder */
    public Holder<DamageType> m_269150_() {
        return type;
    }

    /** getEntity */
    public Entity m_7639_() {
        return causingEntity;
    }

    /** getDirectEntity */
    public Entity m_7640_() {
        return directEntity;
    }
}
