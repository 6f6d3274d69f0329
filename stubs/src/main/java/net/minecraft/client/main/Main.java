// Stand-in for Minecraft 1.20.1's client main: the stand-in game. It loads the mods on the classpath (with
// Curios as a loaded mod of the host), starts the integrated server (whose command tree the mods fill),
// puts one player and a few mobs in a world, and plays typed lines: "/..." runs a command as the player;
// the other lines are listed in HELP. Every chat line and each screen that opens is printed as it comes.
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.FMLPaths;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * Unlike Minecraft's client main, which reads launch options and opens a window, this one takes
 * only an optional game directory, run by default, and plays lines from standard input until quit
 * or the end of input.
 */
public final class Main {
    public static final String HELP = "/<command> | logout | quit | attack <mob> | fall | wait <ticks>"
            + " | hold <item> [<enchantment> <level>] | effect <player|mob> <effect> <amplifier> | armor <mob> <points>"
            + " | absorb <mob> <amount> | curio <slot> <item> <attack-damage> | screen | click <x> <y> [right]"
            + " | drag <x> <y> | release <x> <y> | scroll <x> <y> <amount> | esc";

    private final Minecraft client = Minecraft.m_91087_();
    private final Consumer<String> output;
    private final Level world = new Level(false);
    private final Map<String, Mob> mobs = new LinkedHashMap<>();
    private final Commands commands;
    private final ServerPlayer player;
    private int mouseX = -1;
    private int mouseY = -1;

    public Main(Path gameDir, Consumer<String> output) {
        this.output = output;
        FMLPaths.setGameDir(gameDir);
        client.output = output;
        ModLoader.loadMods();
        ModList.get().add(new ModContainer(new ModLoader.ModInfo("curios", "Curios API"), null, null));
        commands = new Commands();
        for (String type : List.of("zombie", "skeleton", "pig")) spawn(type);
        GameProfile profile = new GameProfile(UUID.randomUUID(), "Dev");
        player = world.addFreshEntity(new ServerPlayer(world, profile));
        client.f_91074_ = new LocalPlayer(new Level(true), profile, player.m_150109_());
        client.screen = null;
        output.accept("[server] Dev joined the game; mobs: " + String.join(", ", mobs.keySet()));
    }

    public static void main(String[] args) throws IOException {
        Main game = new Main(Path.of(args.length > 0 ? args[0] : "run"), System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line = in.readLine();
        while (game.handle(line == null ? "quit" : line)) {
            line = in.readLine();
        }
    }

    public ServerPlayer player() {
        return player;
    }

    public Mob mob(String type) {
        return mobs.get(type);
    }

    /** Plays one typed line; false once the game quits. */
    public boolean handle(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> { }
                case "quit" -> {
                    logOut();
                    return false;
                }
                case "logout" -> {
                    // The same player stays in the world after Forge's logged-out event, where
                    // Minecraft would remove them; the rejoin is only a printed line, and no
                    // logged-in event is posted.
                    logOut();
                    output.accept("[server] Dev joined the game");
                }
                case "attack" -> attack(mobNamed(words[1]));
                case "fall" -> {
                    player.fallDistance = 1.5F;
                    player.onGround = false;
                }
                case "wait" -> {
                    for (int tick = Integer.parseInt(words[1]); tick > 0; tick--) world.tick();
                }
                case "hold" -> hold(words);
                case "effect" -> entity(words[1]).addEffect(new MobEffectInstance(
                        registered(BuiltInRegistries.f_256974_::m_7745_, words[2], "effect"), 600, Integer.parseInt(words[3])));
                case "armor" -> mobNamed(words[1]).m_21051_(Attributes.ARMOR).setBaseValue(Double.parseDouble(words[2]));
                case "absorb" -> mobNamed(words[1]).setAbsorptionAmount(Float.parseFloat(words[2]));
                case "curio" -> curio(words[1], registered(BuiltInRegistries.f_257033_::m_7745_, words[2], "item"), Double.parseDouble(words[3]));
                case "screen" -> printScreen();
                case "click" -> {
                    moveMouse(words);
                    openScreen().m_6375_(mouseX, mouseY, words.length > 3 && words[3].equals("right") ? 1 : 0);
                }
                case "drag" -> {
                    int fromX = mouseX;
                    int fromY = mouseY;
                    moveMouse(words);
                    openScreen().m_7979_(mouseX, mouseY, 0, mouseX - fromX, mouseY - fromY);
                }
                case "release" -> {
                    moveMouse(words);
                    openScreen().m_6348_(mouseX, mouseY, 0);
                }
                case "scroll" -> {
                    moveMouse(words);
                    openScreen().m_6050_(mouseX, mouseY, Double.parseDouble(words[3]));
                }
                case "esc" -> openScreen().m_7379_();
                default -> {
                    if (!line.trim().startsWith("/")) throw new IllegalArgumentException("Unknown line; try " + HELP);
                    commands.performPrefixedCommand(new CommandSourceStack(player), line.trim());
                }
            }
        } catch (IllegalArgumentException | IllegalStateException | IndexOutOfBoundsException bad) {
            output.accept("[error] " + (bad instanceof IndexOutOfBoundsException ? "Missing words; try " + HELP : bad.getMessage()));
        }
        return true;
    }

    private void spawn(String type) {
        mobs.put(type, world.addFreshEntity(new Mob(world, type, type.equals("pig") ? MobType.f_21640_ : MobType.UNDEAD,
                type.equals("pig") ? 10.0F : 20.0F)));
    }

    private void logOut() {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        output.accept("[server] Dev left the game");
    }

    private void attack(Mob target) {
        player.m_5706_(target);
        // Minecraft clears these only when the player lands; here they are reset right after the
        // swing, so each fall affects just the next attack.
        player.fallDistance = 0.0F;
        player.onGround = true;
        output.accept("[world] " + target.m_5446_().getString() + " health " + target.m_21223_()
                + ", absorption " + target.getAbsorptionAmount());
        if (target.m_21223_() <= 0.0F) {
            output.accept("[world] " + target.m_5446_().getString() + " died; another one appears");
            // A fresh mob of the same type replaces the dead one under the same key, whereas
            // Minecraft only removes a dead mob and spawns nothing in its place.
            spawn(target.type());
        }
    }

    private void hold(String[] words) {
        ItemStack stack = new ItemStack(registered(BuiltInRegistries.f_257033_::m_7745_, words[1], "item"), 1);
        if (words.length > 2) {
            stack.enchant(registered(BuiltInRegistries.f_256876_::m_7745_, words[2], "enchantment"), Integer.parseInt(words[3]));
        }
        player.setItemSlot(EquipmentSlot.MAINHAND, stack);
    }

    /** Puts on a curio whose CurioAttributeModifiers tag adds the given attack damage in that slot type. */
    private void curio(String slot, Item item, double attackDamage) {
        ItemStack stack = new ItemStack(item, 1);
        CompoundTag modifier = new CompoundTag().put("AttributeName", "minecraft:generic.attack_damage")
                .put("Amount", attackDamage).put("Operation", 0).put("Slot", slot);
        stack.setTag(new CompoundTag().put("CurioAttributeModifiers", List.of(modifier)));
        CuriosApi.equip(player, slot, stack);
    }

    private LivingEntity entity(String name) {
        return name.equals("player") ? player : mobNamed(name);
    }

    private Mob mobNamed(String type) {
        Mob mob = mobs.get(type);
        if (mob == null) throw new IllegalArgumentException("No mob " + type + "; mobs: " + String.join(", ", mobs.keySet()));
        return mob;
    }

    private static <T> T registered(Function<ResourceLocation, T> registry, String id, String kind) {
        ResourceLocation location = ResourceLocation.m_135820_(id);
        T value = location == null ? null : registry.apply(location);
        if (value == null) throw new IllegalArgumentException("Unknown " + kind + " " + id);
        return value;
    }

    private void moveMouse(String[] words) {
        mouseX = Integer.parseInt(words[1]);
        mouseY = Integer.parseInt(words[2]);
    }

    private Screen openScreen() {
        if (client.screen == null) throw new IllegalStateException("No screen is open");
        return client.screen;
    }

    /** Draws the open screen at the mouse and answers what it drew. */
    public List<GuiGraphics.Drawn> render() {
        GuiGraphics graphics = new GuiGraphics();
        openScreen().m_88315_(graphics, mouseX, mouseY, 0.0F);
        return graphics.drawn();
    }

    private void printScreen() {
        output.accept("== " + openScreen().getTitle().getString() + " (" + Minecraft.WIDTH + "x" + Minecraft.HEIGHT + ") ==");
        for (GuiGraphics.Drawn drawn : render()) {
            if (!drawn.kind().equals("fill")) {
                output.accept("  " + drawn.kind() + " " + drawn.x() + "," + drawn.y() + " " + drawn.text()
                        + (drawn.kind().equals("string") ? String.format(" #%06X", drawn.color() & 0xFFFFFF) : ""));
            }
        }
    }
}
