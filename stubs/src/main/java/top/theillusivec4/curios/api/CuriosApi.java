// Stand-in for the Curios API (mod id curios): players' curio slots, kept by player UUID so that the
// server and client player share them, each slot's UUID, and the attribute modifiers that a curio stack
// carries in its CurioAttributeModifiers tag. Putting a curio on applies its modifiers to the wearer
// under the slot's UUID, as Curios does.
package top.theillusivec4.curios.api;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class CuriosApi {
    private static final Map<UUID, Map<String, ICurioStacksHandler>> INVENTORIES = new ConcurrentHashMap<>();

    private CuriosApi() {
    }

    /** A player's curio slots while Curios is loaded; other entities have none. */
    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        if (!ModList.get().isLoaded("curios") || !(entity instanceof Player)) return Optional.empty();
        Map<String, ICurioStacksHandler> slots = INVENTORIES.computeIfAbsent(entity.m_20148_(), id -> new LinkedHashMap<>());
        return Optional.of(() -> slots);
    }

    public static UUID getSlotUuid(SlotContext context) {
        return UUID.nameUUIDFromBytes((context.identifier() + context.index()).getBytes(StandardCharsets.UTF_8));
    }

    /** The modifiers of the stack's CurioAttributeModifiers entries for this slot type, under the given UUID. */
    public static Multimap<Attribute, AttributeModifier> getAttributeModifiers(SlotContext context, UUID uuid, ItemStack stack) {
        Multimap<Attribute, AttributeModifier> result = ArrayListMultimap.create();
        if (stack.getTag() == null) return result;
        for (Object entry : stack.getTag().getList("CurioAttributeModifiers")) {
            CompoundTag tag = (CompoundTag) entry;
            Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(ResourceLocation.parse(tag.getString("AttributeName")));
            String slot = tag.getString("Slot");
            if (attribute != null && (slot.isEmpty() || slot.equals(context.identifier()))) {
                result.put(attribute, new AttributeModifier(uuid, "Curio modifier", tag.getDouble("Amount"),
                        AttributeModifier.Operation.values()[(int) tag.getDouble("Operation")]));
            }
        }
        return result;
    }

    /** Puts a curio in the next slot of a slot type and applies its modifiers to the wearer. */
    public static void equip(LivingEntity entity, String identifier, ItemStack stack) {
        getCuriosInventory(entity).orElseThrow(() -> new IllegalStateException("No curio slots on " + entity.m_5446_().getString()));
        Slots slots = (Slots) INVENTORIES.get(entity.m_20148_()).computeIfAbsent(identifier, id -> new Slots());
        SlotContext context = new SlotContext(identifier, entity, slots.stacks.size(), false, true);
        slots.stacks.add(stack);
        getAttributeModifiers(context, getSlotUuid(context), stack)
                .forEach((attribute, modifier) -> entity.m_21051_(attribute).addTransientModifier(modifier));
    }

    private static final class Slots implements ICurioStacksHandler, IDynamicStackHandler {
        private final List<ItemStack> stacks = new ArrayList<>();

        @Override
        public IDynamicStackHandler getStacks() {
            return this;
        }

        @Override
        public boolean isVisible() {
            return true;
        }

        @Override
        public int getSlots() {
            return stacks.size();
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return stacks.get(slot);
        }
    }
}
