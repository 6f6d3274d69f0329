// Stand-in for Minecraft 1.20.1's SwordItem: adds attack damage and changes attack speed in the main hand.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class SwordItem extends Item {
    public static final UUID BASE_ATTACK_DAMAGE_UUID = UUID.nameUUIDFromBytes("weapon attack damage".getBytes(StandardCharsets.UTF_8));
    public static final UUID BASE_ATTACK_SPEED_UUID = UUID.nameUUIDFromBytes("weapon attack speed".getBytes(StandardCharsets.UTF_8));
    private final Multimap<Attribute, AttributeModifier> mainHand;

    /**
     * Takes final amounts; vanilla takes a tier, adds its damage bonus, and needs item properties.
     */
    public SwordItem(double attackDamage, double attackSpeed) {
        mainHand = ImmutableMultimap.of(
                Attributes.f_22281_, new AttributeModifier(BASE_ATTACK_DAMAGE_UUID, "Weapon modifier", attackDamage, AttributeModifier.Operation.ADDITION),
                Attributes.ATTACK_SPEED, new AttributeModifier(BASE_ATTACK_SPEED_UUID, "Weapon modifier", attackSpeed, AttributeModifier.Operation.ADDITION));
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getDefaultAttributeModifiers(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? mainHand : super.getDefaultAttributeModifiers(slot);
    }
}
