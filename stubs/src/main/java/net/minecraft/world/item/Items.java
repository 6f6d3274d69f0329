// Stand-in for Minecraft 1.20.1's Items: the items of the stand-in game (gold_ring is the stand-in's own
// ring for curio slots; swords add their vanilla attack damage and speed).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = register("air", new Item());
    public static final Item WOODEN_SWORD = register("wooden_sword", new SwordItem(3, -2.4));
    public static final Item IRON_SWORD = register("iron_sword", new SwordItem(5, -2.4));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new SwordItem(6, -2.4));
    public static final Item STICK = register("stick", new Item());
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new EnchantedBookItem());
    public static final Item GOLD_RING = register("gold_ring", new Item());

    private Items() {
    }

    public static void bootstrap() {
    }

    private static Item register(String path, Item item) {
        return BuiltInRegistries.f_257033_.register(ResourceLocation.fromNamespaceAndPath("minecraft", path), item);
    }
}
