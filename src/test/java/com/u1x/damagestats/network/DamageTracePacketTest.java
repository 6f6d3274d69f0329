package com.u1x.damagestats.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.u1x.damagestats.trace.AttributionConfidence;
import com.u1x.damagestats.trace.ContributionSource;
import com.u1x.damagestats.trace.DamageStage;
import com.u1x.damagestats.trace.DamageStep;
import com.u1x.damagestats.trace.DamageTrace;
import com.u1x.damagestats.trace.EffectPreview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;

import org.junit.jupiter.api.Test;

class DamageTracePacketTest {
    private static DamageTrace trace(List<DamageStep> steps) {
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD, 1);
        sword.enchant(Enchantments.SHARPNESS, 2);
        return new DamageTrace(UUID.randomUUID(), 300L, UUID.randomUUID(), "Dev", 42, "Zombie",
                new ContributionSource("minecraft", "mainhand", "minecraft:diamond_sword", "Diamond Sword", sword),
                123_456_789L, 9.5F, 8.25F, false, steps);
    }

    private static DamageTrace roundTrip(DamageTrace trace) {
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        DamageTracePacket.encode(new DamageTracePacket(trace), buffer);
        return DamageTracePacket.decode(buffer).trace();
    }

    @Test
    void traceSurvivesEncodeAndDecodeFieldForField() {
        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK, 1);
        book.enchant(Enchantments.SMITE, 3);
        DamageTrace sent = trace(List.of(
                new DamageStep(DamageStage.ATTACK_ATTRIBUTE, 1F, 7F,
                        new ContributionSource("minecraft", "equipment:mainhand", "minecraft:diamond_sword",
                                "Diamond Sword", new ItemStack(Items.DIAMOND_SWORD, 1), book, null),
                        AttributionConfidence.EXACT, "add +6"),
                new DamageStep(DamageStage.LIVING_HURT_EVENT, 7F, 10.5F,
                        new ContributionSource("somemod", "event_listener", "a.B#onHurt", "B#onHurt", null, null,
                                new EffectPreview("minecraft:strength", 1, 600)),
                        AttributionConfidence.INFERRED, "\u0000damagestats:{\"translate\":\"damagestats.note.separator\"}"),
                new DamageStep(DamageStage.ACTUAL_HEALTH_LOSS, 10.5F, 8.25F,
                        ContributionSource.vanilla("health", "Health"), AttributionConfidence.UNKNOWN, "")));

        DamageTrace received = roundTrip(sent);

        assertEquals(sent.traceId(), received.traceId());
        assertEquals(sent.sequence(), received.sequence());
        assertEquals(sent.attackerId(), received.attackerId());
        assertEquals(sent.attackerName(), received.attackerName());
        assertEquals(sent.targetEntityId(), received.targetEntityId());
        assertEquals(sent.targetName(), received.targetName());
        assertSameSource(sent.weapon(), received.weapon());
        assertEquals(sent.gameTime(), received.gameTime());
        assertEquals(sent.calculatedDamage(), received.calculatedDamage());
        assertEquals(sent.actualHealthLoss(), received.actualHealthLoss());
        assertEquals(sent.canceledOrBlocked(), received.canceledOrBlocked());
        assertEquals(sent.steps().size(), received.steps().size());
        for (int i = 0; i < sent.steps().size(); i++) {
            DamageStep expected = sent.steps().get(i);
            DamageStep actual = received.steps().get(i);
            assertEquals(expected.stage(), actual.stage());
            assertEquals(expected.before(), actual.before());
            assertEquals(expected.after(), actual.after());
            assertEquals(expected.confidence(), actual.confidence());
            assertEquals(expected.note(), actual.note());
            assertSameSource(expected.source(), actual.source());
        }
    }

    @Test
    void refusesMoreThan256Steps() {
        DamageStep step = new DamageStep(DamageStage.ARMOR, 2F, 1F, ContributionSource.unknown("x"),
                AttributionConfidence.UNKNOWN, "");
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        DamageTracePacket.encode(new DamageTracePacket(trace(new ArrayList<>(Collections.nCopies(257, step)))), buffer);

        assertThrows(IllegalArgumentException.class, () -> DamageTracePacket.decode(buffer));
    }

    private static void assertSameSource(ContributionSource expected, ContributionSource actual) {
        assertEquals(expected.modId(), actual.modId());
        assertEquals(expected.kind(), actual.kind());
        assertEquals(expected.id(), actual.id());
        assertEquals(expected.displayName(), actual.displayName());
        assertEquals(saved(expected.itemStack()), saved(actual.itemStack()));
        assertEquals(saved(expected.secondaryItemStack()), saved(actual.secondaryItemStack()));
        assertEquals(expected.effectPreview(), actual.effectPreview());
    }

    private static String saved(ItemStack stack) {
        return stack.m_41739_(new CompoundTag()).toString();
    }
}
