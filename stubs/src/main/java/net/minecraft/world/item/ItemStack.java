// Stand-in for Minecraft 1.20.1's ItemStack: an item, a count and an optional tag (enchantments live in
// the tag); saves to and reads from a CompoundTag.
package net.minecraft.world.item;

import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.enchantment.Enchantment;

public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack(Items.AIR, 0);

    private final Item item;
    /**
     * Final here; vanilla stacks change size through setCount, grow and shrink.
     */
    private final int count;
    private CompoundTag tag;

    public ItemStack(Item item, int count) {
        this.item = item == null ? Items.AIR : item;
        this.count = count;
    }

    /** isEmpty */
    public boolean m_41619_() {
        return item == Items.AIR || count <= 0;
    }

    /** getItem */
    public Item m_41720_() {
        return m_41619_() ? Items.AIR : item;
    }

    public int getCount() {
        return m_41619_() ? 0 : count;
    }

    public CompoundTag getTag() {
        return tag;
    }

    public void setTag(CompoundTag tag) {
        this.tag = tag;
    }

    /** copy */
    public ItemStack m_41777_() {
        return m_255036_(count);
    }

    /** copyWithCount */
    public ItemStack m_255036_(int newCount) {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, newCount);
        copy.tag = tag == null ? null : tag.copy();
        return copy;
    }

    /** getHoverName */
    public Component m_41786_() {
        // Vanilla shows a custom name from the tag's display compound first.
        return Component.m_237110_(m_41720_().getDescriptionId());
    }

    /** getAttributeModifiers */
    public Multimap<Attribute, AttributeModifier> m_41638_(EquipmentSlot slot) {
        // Vanilla uses modifiers stored in the tag when present, and Forge lets listeners change
        // them.
        return m_41720_().getDefaultAttributeModifiers(slot);
    }

    public void enchant(Enchantment enchantment, int level) {
        if (tag == null) tag = new CompoundTag();
        List<Object> enchantments = new ArrayList<>(tag.getList("Enchantments"));
        enchantments.add(new CompoundTag()
                .put("id", BuiltInRegistries.f_256876_.m_7981_(enchantment).toString())
                .put("lvl", (short) level));
        tag.put("Enchantments", enchantments);
    }

    /** isSameItemSameTags */
    public static boolean m_150942_(ItemStack first, ItemStack second) {
        return first.m_41720_() == second.m_41720_() && Objects.equals(first.tag, second.tag);
    }

    /** of: reads a stack that save wrote; an unknown id gives EMPTY. */
    public static ItemStack m_41712_(CompoundTag saved) {
        ResourceLocation id = ResourceLocation.m_135820_(saved.getString("id"));
        Item item = id == null ? null : BuiltInRegistries.f_257033_.m_7745_(id);
        if (item == null) return f_41583_;
        ItemStack stack = new ItemStack(item, (int) saved.getDouble("Count"));
        stack.tag = saved.contains("tag") ? saved.getCompound("tag") : null;
        return stack;
    }

    /** save */
    public CompoundTag m_41739_(CompoundTag target) {
        target.put("id", BuiltInRegistries.f_257033_.m_7981_(m_41720_()).toString());
        target.put("Count", (byte) getCount());
        if (tag != null) target.put("tag", tag.copy());
        return target;
    }
}
