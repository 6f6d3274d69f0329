/*
 * Sends two traces in one message so the client can open a comparison screen. It reuses
 * DamageTracePacket's byte layout for each trace, back to back, so each keeps its 256-step limit.
 */
package com.u1x.damagestats.network;

import com.u1x.damagestats.client.ClientScreenOpener;
import com.u1x.damagestats.trace.DamageTrace;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record OpenDamageComparisonScreenPacket(DamageTrace first, DamageTrace second) {
    static void encode(OpenDamageComparisonScreenPacket packet, FriendlyByteBuf buffer) {
        // The two traces are written one after the other with no length prefix between them.
        // Decoding works only because each trace's own layout shows where it ends.
        DamageTracePacket.encode(new DamageTracePacket(packet.first), buffer);
        DamageTracePacket.encode(new DamageTracePacket(packet.second), buffer);
    }

    static OpenDamageComparisonScreenPacket decode(FriendlyByteBuf buffer) {
        // Left-to-right argument evaluation decodes the first trace first, so first and second
        // keep their roles.
        return new OpenDamageComparisonScreenPacket(
                DamageTracePacket.decode(buffer).trace(),
                DamageTracePacket.decode(buffer).trace());
    }

    static void handle(OpenDamageComparisonScreenPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context networkContext = context.get();
        // As with single traces, the screen is opened on the main thread and only on the client
        // distribution.
        networkContext.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientScreenOpener.openComparison(packet.first, packet.second)));
        networkContext.setPacketHandled(true);
    }
}
