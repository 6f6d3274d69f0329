/*
 * Owns the mod's single network channel and the server-to-client messages sent over it. initialize
 * registers four packet types, each with its own id and encode, decode and handle functions. After
 * that, the send and open methods wrap their arguments in the matching packet and target one
 * player. Every message is registered as PLAY_TO_CLIENT, so the channel only carries data from
 * server to client. Both sides must register in the same order for the ids to line up.
 */
package com.u1x.damagestats.network;

import com.u1x.damagestats.trace.DamageTrace;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Static-only holder; the private constructor prevents instances.
 */
public final class DamageStatsNetwork {
    /**
     * Both the client and server acceptance checks require an exact match with this string, so a
     * change to any packet's wire layout needs a new value here, or peers with different layouts
     * would still be accepted.
     */
    private static final String PROTOCOL = "4";
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("damagestats", "main"),
            () -> PROTOCOL,
            version -> PROTOCOL.equals(version),
            version -> PROTOCOL.equals(version));

    private DamageStatsNetwork() {
    }

    /**
     * Must run before any send or open call. Ids 0 to 3 each bind one packet class, and the
     * receiver uses the id to choose the decoder.
     */
    public static void initialize() {
        CHANNEL.registerMessage(
                0,
                DamageTracePacket.class,
                DamageTracePacket::encode,
                DamageTracePacket::decode,
                DamageTracePacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(
                1,
                OpenDamageTraceScreenPacket.class,
                OpenDamageTraceScreenPacket::encode,
                OpenDamageTraceScreenPacket::decode,
                OpenDamageTraceScreenPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(
                2,
                OpenDamageHistoryScreenPacket.class,
                OpenDamageHistoryScreenPacket::encode,
                OpenDamageHistoryScreenPacket::decode,
                OpenDamageHistoryScreenPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(
                3,
                OpenDamageComparisonScreenPacket.class,
                OpenDamageComparisonScreenPacket::encode,
                OpenDamageComparisonScreenPacket::decode,
                OpenDamageComparisonScreenPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    /**
     * Delivers a trace to a single player; on the client it is stored in ClientTraceStore rather
     * than opening a screen.
     */
    public static void send(ServerPlayer player, DamageTrace trace) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new DamageTracePacket(trace));
    }

    public static void openScreen(ServerPlayer player, DamageTrace trace) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new OpenDamageTraceScreenPacket(trace));
    }

    /**
     * The descending flag travels with the list so the client can show the history in the order
     * the server chose.
     */
    public static void openHistory(ServerPlayer player, List<DamageTrace> traces, boolean descending) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new OpenDamageHistoryScreenPacket(traces, descending));
    }

    public static void openComparison(ServerPlayer player, DamageTrace first, DamageTrace second) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new OpenDamageComparisonScreenPacket(first, second));
    }
}
