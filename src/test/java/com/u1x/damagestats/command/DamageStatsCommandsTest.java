/*
 * Exercises the /damagestats subcommands: on, off, last, history and compare. The tests check the
 * chat replies, which screen opens and what the trace repository holds. Traces are added by hand,
 * so their damage values are known exactly. Argument range errors and dropping a player's data on
 * logout are covered too.
 */
package com.u1x.damagestats.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.u1x.damagestats.GameHarness;
import com.u1x.damagestats.trace.DamageStage;
import com.u1x.damagestats.trace.TraceRepository;

import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

class DamageStatsCommandsTest extends GameHarness {
    /**
     * These traces deal 4, 9 and 6 damage, recorded as #1, #2 and #3.
     */
    private void addTraces() {
        addTrace("Zombie", step(DamageStage.ARMOR, 5, 4, "minecraft", "armor"));
        addTrace("Pig", step(DamageStage.MAGIC, 10, 9, "minecraft", "magic"));
        addTrace("Skeleton", step(DamageStage.ARMOR, 7, 6, "minecraft", "armor"));
    }

    @Test
    void onAndOffSwitchTracingWithFeedback() {
        assertEquals(List.of("[chat] Damage tracing is on: your melee attacks will be traced."), play("/damagestats on"));
        // The tracing switch is keyed by the player's m_20148_() value.
        assertTrue(TraceRepository.INSTANCE.isEnabled(game.player().m_20148_()));
        assertEquals(List.of("[chat] Damage tracing is off."), play("/damagestats off"));
        assertFalse(TraceRepository.INSTANCE.isEnabled(game.player().m_20148_()));
    }

    @Test
    void emptyHistoryAnswersErrors() {
        // Each command answers with exactly one chat line, in the order played. "compare 1 2" with
        // no traces lists both missing numbers.
        assertEquals(List.of("[chat] No damage traces recorded yet.", "[chat] Damage trace #3 not found.",
                        "[chat] No damage traces recorded yet.", "[chat] Comparing needs at least two damage traces.",
                        "[chat] Damage traces not found: #1 #2"),
                play("/damagestats last", "/damagestats last 3", "/damagestats history", "/damagestats compare",
                        "/damagestats compare 1 2"));
        // No error reply opens a screen.
        assertNull(Minecraft.m_91087_().screen);
    }

    @Test
    void lastOpensTheTraceScreen() {
        addTraces();
        assertEquals(List.of("[screen] DamageTraceScreen: Damage Trace"), play("/damagestats last"));
        // With no number, "last" shows the newest trace, #3.
        assertTrue(strings().get(1).startsWith("#3  Empty hand → Skeleton"), strings().get(1));
        play("/damagestats last 2");
        assertTrue(strings().get(1).startsWith("#2  Empty hand → Pig"), strings().get(1));
        // A number past the last trace answers in chat.
        assertEquals(List.of("[chat] Damage trace #9 not found."), play("/damagestats last 9"));
    }

    @Test
    void historyOpensTheTracesNewestFirstOrByDamage() {
        addTraces();
        play("/damagestats history");
        assertEquals("DamageHistoryScreen", screenName());
        assertEquals(List.of("#3", "#2", "#1"), rowSequences());
        play("/damagestats history damage 2");
        // "damage 2" keeps the two highest: #2 with 9, then #3 with 6.
        assertEquals(List.of("#2", "#3"), rowSequences());
    }

    @Test
    void compareOpensTheLatestTwoOrTheNamedOnes() {
        addTraces();
        play("/damagestats compare");
        assertEquals("DamageComparisonScreen", screenName());
        // With no numbers, "compare" takes the latest two traces, #2 with 9 damage and #3 with 6.
        assertTrue(strings().get(1).startsWith("#2  9  ↔  #3  6"), strings().get(1));
        play("/damagestats compare 1 3");
        assertTrue(strings().get(1).startsWith("#1  4  ↔  #3  6"), strings().get(1));
        // Only the missing number is listed, followed by a space, because #1 exists.
        assertEquals(List.of("[chat] Damage traces not found: #7 "), play("/damagestats compare 7 1"));
    }

    @Test
    void badArgumentsAreErrors() {
        // Range errors come back as chat lines naming the bound and the typed command: at most 100
        // for history and at least 1 for last.
        assertEquals(List.of("[chat] Integer must be at most 100, found 500 in /damagestats history 500",
                        "[chat] Integer must be at least 1, found 0 in /damagestats last 0"),
                play("/damagestats history 500", "/damagestats last 0"));
    }

    @Test
    void logoutDropsThePlayersTracesAndSetting() {
        // Tracing is switched on and there are three traces before logout, so the asserts below
        // test real removal.
        play("/damagestats on");
        addTraces();
        play("logout");
        assertNull(TraceRepository.INSTANCE.latest(game.player().m_20148_()));
        assertFalse(TraceRepository.INSTANCE.isEnabled(game.player().m_20148_()));
    }

    private List<String> rowSequences() {
        return strings().stream().filter(text -> text.matches("#\\d+ .*")).map(text -> text.split(" ")[0]).toList();
    }
}
