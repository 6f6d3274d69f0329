// Stand-in for Minecraft 1.20.1's EquipmentSlot.
package net.minecraft.world.entity;

import java.util.Locale;

public enum EquipmentSlot {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD;

    /** getName */
    public String m_20751_() {
        return name().toLowerCase(Locale.ROOT);
    }
}
