/*
 * Carries a DamageTrace to the client and hands it to ClientScreenOpener.open there. The wire
 * layout comes from DamageTracePacket: encode wraps the trace in one and decode unwraps it, so the
 * two packets read and write the same bytes. handle queues the work for the main game thread, and
 * DistExecutor runs it only on the client, so the client-only opener class is referenced only
 * where it exists.
 */
package com.u1x.damagestats.network;

import com.u1x.damagestats.client.ClientScreenOpener;
import com.u1x.damagestats.trace.DamageTrace;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record OpenDamageTraceScreenPacket(DamageTrace trace) {
    static void encode(OpenDamageTraceScreenPacket packet, FriendlyByteBuf buffer) {
        DamageTracePacket.encode(new DamageTracePacket(packet.trace), buffer);
    }

    static OpenDamageTraceScreenPacket decode(FriendlyByteBuf buffer) {
        return new OpenDamageTraceScreenPacket(DamageTracePacket.decode(buffer).trace());
    }

    static void handle(OpenDamageTraceScreenPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context networkContext = context.get();
        networkContext.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientScreenOpener.open(packet.trace)));
        networkContext.setPacketHandled(true);
    }
}
