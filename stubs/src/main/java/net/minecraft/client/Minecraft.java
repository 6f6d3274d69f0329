// Stand-in for Minecraft 1.20.1's Minecraft (the client): the local player, the open screen in a window
// of fixed GUI size, the font, the mob effect textures, and the chat.
package net.minecraft.client;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.MobEffectTextureManager;
import net.minecraft.network.chat.Component;

public class Minecraft {
    public static final int WIDTH = 640;
    public static final int HEIGHT = 360;
    private static final Minecraft INSTANCE = new Minecraft();

    /** player */
    public LocalPlayer f_91074_;
    public final Font font = new Font();
    public Screen screen;
    /** Where each chat line and each opened screen is reported as it comes. */
    public Consumer<String> output = line -> { };
    private final MobEffectTextureManager mobEffectTextures = new MobEffectTextureManager();

    /** getInstance */
    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** setScreen: inits the new screen with the window's size; null closes the open one. */
    public void m_91152_(Screen next) {
        screen = next;
        // A null screen only closes here; Minecraft may open the title or death screen instead.
        if (next != null) {
            next.init(this, WIDTH, HEIGHT);
            output.accept("[screen] " + next.getClass().getSimpleName() + ": " + next.getTitle().getString());
        } else {
            output.accept("[screen] closed");
        }
    }

    /** getMobEffectTextures */
    public MobEffectTextureManager m_91306_() {
        return mobEffectTextures;
    }

    public void addChatLine(Component line) {
        output.accept("[chat] " + line.getString());
    }
}
