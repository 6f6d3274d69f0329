/*
 * Summarizes, as text, the listeners registered on Forge's main event bus for an event's type at
 * chosen priorities. The bus id is read once by reflection when the class initializes. describe
 * then walks that bus's listener list and keeps ASM handlers whose priority is accepted, skipping
 * any whose description mentions this mod's own package. Up to twelve descriptions are joined with
 * "; ". When more matched, a truncation note carrying the full count is returned instead.
 */
package com.u1x.damagestats.trace;

import com.u1x.damagestats.DamageStatsText;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.ASMEventHandler;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventListener;

final class ForgeEventCandidates {
    private static final int MAX_CANDIDATES = 12;
    /**
     * A value of -1 means the reflective lookup failed, and every later describe call returns the
     * unavailable note.
     */
    private static final int FORGE_BUS_ID = findForgeBusId();

    private ForgeEventCandidates() {
    }

    static String describe(Event event, EventPriority... priorities) {
        if (FORGE_BUS_ID < 0) {
            return DamageStatsText.encoded("note.candidates.unavailable");
        }
        Set<EventPriority> accepted = Set.copyOf(Arrays.asList(priorities));
        LinkedHashSet<String> primary = new LinkedHashSet<>();
        int totalPrimary = 0;
        for (IEventListener listener : event.getListenerList().getListeners(FORGE_BUS_ID)) {
            // Listeners of any other IEventListener type are skipped, because only ASMEventHandler
            // is read for a priority here.
            if (!(listener instanceof ASMEventHandler handler) || !accepted.contains(handler.getPriority())) {
                continue;
            }
            String description = handler.toString();
            if (description.contains("com.u1x.damagestats")) {
                continue;
            }
            // Every match is counted, even past the cap. With 15 matches, 12 are listed and the
            // note reports 15.
            totalPrimary++;
            if (primary.size() < MAX_CANDIDATES) {
                // The LinkedHashSet keeps bus order and drops identical descriptions, which still
                // count, so the truncation note can appear with fewer than twelve entries listed.
                primary.add(description);
            }
        }
        if (primary.isEmpty()) {
            return DamageStatsText.encoded("note.candidates.none");
        }
        String result = String.join("; ", primary);
        return totalPrimary > primary.size()
                ? DamageStatsText.encoded("note.candidates.truncated", result, totalPrimary)
                : result;
    }

    private static int findForgeBusId() {
        try {
            // Reads the private busID field of the bus implementation class. Any reflective or
            // runtime failure yields -1.
            Field field = MinecraftForge.EVENT_BUS.getClass().getDeclaredField("busID");
            field.setAccessible(true);
            return field.getInt(MinecraftForge.EVENT_BUS);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return -1;
        }
    }
}
