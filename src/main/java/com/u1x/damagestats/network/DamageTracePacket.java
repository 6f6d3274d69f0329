/*
 * Carries one DamageTrace from server to client as a flat byte sequence. encode writes the trace
 * header, a step count and then each step. Each contribution source is written with two item
 * stacks and an optional effect preview behind a presence flag. decode reads the same fields in
 * the same order, rejecting step counts outside 0 to 256. handle queues the trace for the main
 * thread and passes it to ClientTraceStore only on the client distribution.
 */
package com.u1x.damagestats.network;

import com.u1x.damagestats.client.ClientTraceStore;
import com.u1x.damagestats.trace.AttributionConfidence;
import com.u1x.damagestats.trace.ContributionSource;
import com.u1x.damagestats.trace.DamageStage;
import com.u1x.damagestats.trace.DamageStep;
import com.u1x.damagestats.trace.DamageTrace;
import com.u1x.damagestats.trace.EffectPreview;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record DamageTracePacket(DamageTrace trace) {
    /**
     * Enforced only in decode, where it bounds the list allocation and the read loop. A trace with
     * more steps still encodes, but the receiver rejects it.
     */
    private static final int MAX_STEPS = 256;

    static void encode(DamageTracePacket packet, FriendlyByteBuf buffer) {
        DamageTrace trace = packet.trace;
        // The write order from here down is the wire format; decode mirrors it field for field, so
        // any change must be made in both places.
        buffer.m_130077_(trace.traceId());
        buffer.m_130103_(trace.sequence());
        buffer.m_130077_(trace.attackerId());
        buffer.m_130070_(trace.attackerName());
        buffer.m_130130_(trace.targetEntityId());
        buffer.m_130070_(trace.targetName());
        writeSource(buffer, trace.weapon());
        buffer.writeLong(trace.gameTime());
        buffer.writeFloat(trace.calculatedDamage());
        buffer.writeFloat(trace.actualHealthLoss());
        buffer.writeBoolean(trace.canceledOrBlocked());
        // The count goes before the steps so decode can check it and size the list before reading
        // any step.
        buffer.m_130130_(trace.steps().size());
        for (DamageStep step : trace.steps()) {
            buffer.m_130068_(step.stage());
            buffer.writeFloat(step.before());
            buffer.writeFloat(step.after());
            writeSource(buffer, step.source());
            buffer.m_130068_(step.confidence());
            // A null note is sent as an empty string, so after transfer a null note and an empty
            // note cannot be told apart.
            buffer.m_130070_(step.note() == null ? "" : step.note());
        }
    }

    static DamageTracePacket decode(FriendlyByteBuf buffer) {
        UUID traceId = buffer.m_130259_();
        long sequence = buffer.m_130258_();
        UUID attackerId = buffer.m_130259_();
        String attackerName = buffer.m_130277_();
        int targetEntityId = buffer.m_130242_();
        String targetName = buffer.m_130277_();
        ContributionSource weapon = readSource(buffer);
        long gameTime = buffer.readLong();
        float calculated = buffer.readFloat();
        float actual = buffer.readFloat();
        boolean canceled = buffer.readBoolean();
        int stepCount = buffer.m_130242_();
        // A negative value or one above MAX_STEPS, such as 300, throws instead of allocating and
        // looping on a bad count.
        if (stepCount < 0 || stepCount > MAX_STEPS) {
            throw new IllegalArgumentException("Invalid damage trace step count: " + stepCount);
        }
        List<DamageStep> steps = new ArrayList<>(stepCount);
        for (int index = 0; index < stepCount; index++) {
            // Java evaluates constructor arguments left to right, so the reads follow the write
            // order: stage, before, after, source, confidence, note.
            steps.add(new DamageStep(
                    buffer.m_130066_(DamageStage.class),
                    buffer.readFloat(),
                    buffer.readFloat(),
                    readSource(buffer),
                    buffer.m_130066_(AttributionConfidence.class),
                    buffer.m_130277_()));
        }
        return new DamageTracePacket(new DamageTrace(
                traceId,
                sequence,
                attackerId,
                attackerName,
                targetEntityId,
                targetName,
                weapon,
                gameTime,
                calculated,
                actual,
                canceled,
                steps));
    }

    /**
     * enqueueWork moves the work onto the main thread. The DistExecutor guard keeps the
     * client-only ClientTraceStore from being touched on a dedicated server. Marking the packet
     * handled tells Forge this message was processed.
     */
    static void handle(DamageTracePacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context networkContext = context.get();
        networkContext.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientTraceStore.accept(packet.trace)));
        networkContext.setPacketHandled(true);
    }

    private static void writeSource(FriendlyByteBuf buffer, ContributionSource source) {
        buffer.m_130070_(source.modId());
        buffer.m_130070_(source.kind());
        buffer.m_130070_(source.id());
        buffer.m_130070_(source.displayName());
        buffer.m_130055_(source.itemStack());
        buffer.m_130055_(source.secondaryItemStack());
        EffectPreview effect = source.effectPreview();
        // The presence flag lets a null preview come back as null, not as a default object.
        buffer.writeBoolean(effect != null);
        if (effect != null) {
            buffer.m_130070_(effect.effectId());
            buffer.m_130130_(effect.amplifier());
            buffer.m_130130_(effect.duration());
        }
    }

    private static ContributionSource readSource(FriendlyByteBuf buffer) {
        String modId = buffer.m_130277_();
        String kind = buffer.m_130277_();
        String id = buffer.m_130277_();
        String displayName = buffer.m_130277_();
        ItemStack itemStack = buffer.m_130267_();
        ItemStack secondaryItemStack = buffer.m_130267_();
        // The three preview fields are read only when the flag is true, in the written order:
        // effectId, amplifier, duration.
        EffectPreview effect = buffer.readBoolean()
                ? new EffectPreview(
                        buffer.m_130277_(),
                        buffer.m_130242_(),
                        buffer.m_130242_())
                : null;
        return new ContributionSource(
                modId,
                kind,
                id,
                displayName,
                itemStack,
                secondaryItemStack,
                effect);
    }
}
