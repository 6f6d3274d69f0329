// Stand-in for Minecraft 1.20.1's EnchantedBookItem: a book that carries one enchantment.
package net.minecraft.world.item;

import net.minecraft.world.item.enchantment.EnchantmentInstance;

public class EnchantedBookItem extends Item {
    /** createForEnchantment */
    public static ItemStack m_41161_(EnchantmentInstance instance) {
        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK, 1);
        book.enchant(instance.enchantment(), instance.level());
        return book;
    }
}
