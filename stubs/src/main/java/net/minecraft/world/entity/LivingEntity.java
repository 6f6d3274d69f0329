// Stand-in for Minecraft 1.20.1's LivingEntity: health, absorption, attributes, equipment (whose attribute
// modifiers apply while worn), effects, and the vanilla hurt pipeline with Forge's hooks: living attack
// event, hurt event, armor, magic (resistance), absorption, damage event, health.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeHooks;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final MobType mobType;
    private float health;
    private float absorption;

    protected LivingEntity(Level level, UUID uuid, Component name, MobType mobType, float health) {
        super(level, uuid, name);
        this.mobType = mobType;
        this.health = health;
    }

    /** getAttribute: every registered attribute has an instance here, at its default. */
    public AttributeInstance m_21051_(Attribute attribute) {
        // Vanilla gives null for an attribute the entity's supplier lacks.
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    /** getAttributeValue */
    public double m_21133_(Attribute attribute) {
        return m_21051_(attribute).m_22135_();
    }

    /** getHealth */
    public float m_21223_() {
        return health;
    }

    public float getAbsorptionAmount() {
        return absorption;
    }

    public void setAbsorptionAmount(float amount) {
        absorption = Math.max(0.0F, amount);
    }

    /** getMobType */
    public MobType m_6336_() {
        return mobType;
    }

    /** getItemBySlot */
    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    /** getMainHandItem */
    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    /** Puts a stack in a slot: the old stack's attribute modifiers leave, the new one's apply. */
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        // Vanilla applies equipment modifiers later, in the tick that notices the changed slot.
        m_6844_(slot).m_41638_(slot).forEach((attribute, modifier) -> m_21051_(attribute).removeModifier(modifier.m_22209_()));
        storeItem(slot, stack);
        stack.m_41638_(slot).forEach((attribute, modifier) -> m_21051_(attribute).addTransientModifier(modifier));
    }

    protected void storeItem(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    /** getActiveEffects */
    public Collection<MobEffectInstance> m_21220_() {
        return effects.values();
    }

    public void addEffect(MobEffectInstance instance) {
        // Replaces an existing instance outright; vanilla merges the two and posts Forge's effect
        // events.
        effects.put(instance.m_19544_(), instance);
        AttributeModifier modifier = instance.m_19544_().modifier(instance.m_19564_());
        if (modifier != null) m_21051_(instance.m_19544_().attribute()).addTransientModifier(modifier);
    }

    /** hurt */
    public boolean m_6469_(DamageSource source, float amount) {
        if (!ForgeHooks.onLivingAttack(this, source, amount)) return false;
        if (m_9236_().f_46443_ || health <= 0.0F) return false;
        // Vanilla also checks invulnerability, the hurt cooldown and shield blocking, and handles
        // knockback and death.
        m_6475_(source, amount);
        return true;
    }

    /** actuallyHurt */
    protected void m_6475_(DamageSource source, float amount) {
        amount = ForgeHooks.onLivingHurt(this, source, amount);
        if (amount <= 0.0F) return;
        amount = m_21161_(source, amount);
        amount = m_6515_(source, amount);
        float afterAbsorption = Math.max(amount - absorption, 0.0F);
        setAbsorptionAmount(absorption - (amount - afterAbsorption));
        afterAbsorption = ForgeHooks.onLivingDamage(this, source, afterAbsorption);
        if (afterAbsorption != 0.0F) health = Math.max(0.0F, health - afterAbsorption);
    }

    /** getDamageAfterArmorAbsorb: armor points take up to 80% of the damage, less against big hits. */
    protected float m_21161_(DamageSource source, float amount) {
        // Ignores toughness and source; vanilla divides by 2 plus toughness / 4 and skips armor
        // for bypassing sources.
        float armor = (float) m_21133_(Attributes.ARMOR);
        float effective = Mth.clamp(armor - amount / 2.0F, armor * 0.2F, 20.0F);
        return amount * (1.0F - effective / 25.0F);
    }

    /** getDamageAfterMagicAbsorb: each resistance level takes 20%. */
    protected float m_6515_(DamageSource source, float amount) {
        // Vanilla also applies protection enchantments and honors the source's bypass tags.
        MobEffectInstance resistance = effects.get(MobEffects.DAMAGE_RESISTANCE);
        if (resistance == null) return amount;
        int kept = 25 - (resistance.m_19564_() + 1) * 5;
        return Math.max(amount * kept / 25.0F, 0.0F);
    }
}
