/*
 * Carries a list of damage traces and a descending-damage flag over the network, and opens the
 * damage history screen on the client when received. encode writes the flag, then the trace count,
 * then each trace through DamageTracePacket, so decode must read them back in exactly that order.
 */
package com.u1x.damagestats.network;

import com.u1x.damagestats.client.ClientScreenOpener;
import com.u1x.damagestats.trace.DamageTrace;
import com.u1x.damagestats.trace.TraceRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record OpenDamageHistoryScreenPacket(List<DamageTrace> traces, boolean damageDescending) {
    public OpenDamageHistoryScreenPacket {
        // List.copyOf gives the record an unmodifiable list and throws on a null list or null
        // element.
        traces = List.copyOf(traces);
    }

    static void encode(OpenDamageHistoryScreenPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.damageDescending);
        buffer.m_130130_(packet.traces.size());
        packet.traces.forEach(trace -> DamageTracePacket.encode(new DamageTracePacket(trace), buffer));
    }

    static OpenDamageHistoryScreenPacket decode(FriendlyByteBuf buffer) {
        boolean damageDescending = buffer.readBoolean();
        int size = buffer.m_130242_();
        // The count is checked against MAX_HISTORY before the ArrayList is sized, so a corrupt
        // count cannot request a huge list.
        if (size < 0 || size > TraceRepository.MAX_HISTORY) {
            throw new IllegalArgumentException("Invalid history trace count: " + size);
        }
        List<DamageTrace> traces = new ArrayList<>(size);
        for (int index = 0; index < size; index++) {
            traces.add(DamageTracePacket.decode(buffer).trace());
        }
        return new OpenDamageHistoryScreenPacket(traces, damageDescending);
    }

    static void handle(OpenDamageHistoryScreenPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context networkContext = context.get();
        // The screen is opened from the enqueued work rather than the network thread, and only on
        // the client side.
        networkContext.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientScreenOpener.openHistory(packet.traces, packet.damageDescending)));
        networkContext.setPacketHandled(true);
    }
}
