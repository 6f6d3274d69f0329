// Stand-in for Minecraft 1.20.1's LocalPlayer: the client's player, whose inventory mirrors the server
// player's; its messages go to the client's chat.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    public LocalPlayer(Level level, GameProfile profile, Inventory syncedInventory) {
        super(level, profile, syncedInventory);
    }

    /** displayClientMessage */
    public void m_5661_(Component message, boolean actionBar) {
        Minecraft.m_91087_().addChatLine(message);
    }
}
