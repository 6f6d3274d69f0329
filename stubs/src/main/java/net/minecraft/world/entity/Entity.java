// Stand-in for Minecraft 1.20.1's Entity: id, UUID, level, name and fall state.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public abstract class Entity {
    private static int nextId;
    private final int id = ++nextId;
    private final UUID uuid;
    private final Level level;
    private final Component name;
    public float fallDistance;
    public boolean onGround = true;

    protected Entity(Level level, UUID uuid, Component name) {
        this.level = level;
        this.uuid = uuid;
        this.name = name;
    }

    /** getUUID */
    public UUID m_20148_() {
        return uuid;
    }

    /** level */
    public Level m_9236_() {
        return level;
    }

    /** getDisplayName */
    public Component m_5446_() {
        return name;
    }

    /** getId */
    public int m_19879_() {
        return id;
    }

    /**
     * Empty here; vanilla's tick runs baseTick, which handles fire, water and portals.
     */
    public void tick() {
    }
}
