// Stand-in for Minecraft 1.20.1's Mob: a named creature of the stand-in game's world.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private final String type;

    public Mob(Level level, String type, MobType mobType, float health) {
        super(level, UUID.randomUUID(), Component.m_237110_("entity.minecraft." + type), mobType, health);
        this.type = type;
    }

    public String type() {
        return type;
    }
}
