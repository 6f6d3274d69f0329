// Stand-in for Minecraft 1.20.1's Player: profile, inventory as equipment, the attack strength ticker and
// the vanilla melee attack (attribute damage scaled by attack strength, a critical hit through Forge when
// falling, the enchantment bonus, then the target's hurt).
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.event.entity.player.CriticalHitEvent;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory;
    private int attackStrengthTicker;

    protected Player(Level level, GameProfile profile, Inventory inventory) {
        super(level, profile.getId(), Component.m_237113_(profile.getName()), MobType.f_21640_, 20.0F);
        this.profile = profile;
        this.inventory = inventory;
        m_21051_(Attributes.f_22281_).setBaseValue(1.0);
    }

    /** getGameProfile */
    public GameProfile m_36316_() {
        return profile;
    }

    /** getInventory */
    public Inventory m_150109_() {
        return inventory;
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.f_35974_.get(inventory.selected);
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(slot.ordinal() - EquipmentSlot.FEET.ordinal());
        };
    }

    @Override
    protected void storeItem(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.selected, stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            default -> inventory.f_35975_.set(slot.ordinal() - EquipmentSlot.FEET.ordinal(), stack);
        }
    }

    @Override
    public void tick() {
        // Vanilla's player tick also calls the living entity tick; here only the attack strength
        // ticker advances.
        attackStrengthTicker++;
    }

    /** getAttackStrengthScale: the share of the attack delay (20 ticks over the attack speed) gone by. */
    public float m_36403_(float partialTick) {
        float delay = (float) (1.0 / m_21133_(Attributes.ATTACK_SPEED) * 20.0);
        return Mth.clamp((attackStrengthTicker + partialTick) / delay, 0.0F, 1.0F);
    }

    /** attack */
    public void m_5706_(Entity target) {
        // Vanilla also attacks attackable non-living entities and first posts Forge's attack
        // entity event; here only living targets are hit.
        if (!(target instanceof LivingEntity living)) return;
        float damage = (float) m_21133_(Attributes.f_22281_);
        float bonus = EnchantmentHelper.m_44833_(m_21205_(), living.m_6336_());
        float strength = m_36403_(0.5F);
        damage *= 0.2F + strength * strength * 0.8F;
        bonus *= strength;
        attackStrengthTicker = 0;
        if (damage <= 0.0F && bonus <= 0.0F) return;
        // Vanilla also requires that the player is not climbing, in water, blind, riding or
        // sprinting.
        boolean critical = strength > 0.9F && fallDistance > 0.0F && !onGround;
        CriticalHitEvent hit = ForgeHooks.getCriticalHit(this, target, critical, critical ? 1.5F : 1.0F);
        if (hit != null) damage *= hit.getDamageModifier();
        living.m_6469_(DamageSource.playerAttack(this), damage + bonus);
    }
}
