/*
 * Keeps a newest-first, bounded history of damage traces received on the client and shows a
 * summary of each new one to the local player.
 */
package com.u1x.damagestats.client;

import com.u1x.damagestats.trace.DamageTrace;
import com.u1x.damagestats.trace.DamageTraceFormatter;
import com.u1x.damagestats.trace.TraceRepository;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;

public final class ClientTraceStore
{
    private static final Deque<DamageTrace> TRACES = new ArrayDeque<>();

    private ClientTraceStore() {}

    public static void accept(final DamageTrace trace)
    {
        // Newest first, so index zero of history is the latest trace and the oldest are trimmed
        // from the end.
        TRACES.addFirst(trace);
        // Keep only the most recent traces.
        while (TRACES.size() > TraceRepository.MAX_HISTORY)
            TRACES.removeLast();
        final Minecraft minecraft = Minecraft.m_91087_();
        // The summary is sent only while this field is non-null.
        if (minecraft.f_91074_ != null)
            minecraft.f_91074_.m_5661_(
                DamageTraceFormatter.summary(trace),
                false);
    }

    public static List<DamageTrace> history()
    {
        // An unmodifiable snapshot, unaffected by later accept or clear calls.
        return List.copyOf(TRACES);
    }

    public static void clear()
    {
        TRACES.clear();
    }
}
