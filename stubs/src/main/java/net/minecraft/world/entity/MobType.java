// Stand-in for Minecraft 1.20.1's MobType: the kinds of mob that some enchantments single out.
package net.minecraft.world.entity;

/**
 * Only two kinds here; Minecraft also has arthropod, illager and water.
 */
public final class MobType {
    /** UNDEFINED */
    public static final MobType f_21640_ = new MobType();
    public static final MobType UNDEAD = new MobType();
}
