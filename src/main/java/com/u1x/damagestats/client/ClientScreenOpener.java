/*
 * Opens the mod's client screens. Each method builds a new screen from the given traces and makes
 * it the current screen, replacing any screen already open.
 */
package com.u1x.damagestats.client;

import com.u1x.damagestats.client.screen.DamageComparisonScreen;
import com.u1x.damagestats.client.screen.DamageHistoryScreen;
import com.u1x.damagestats.client.screen.DamageTraceScreen;
import com.u1x.damagestats.trace.DamageTrace;

import java.util.List;

import net.minecraft.client.Minecraft;

public final class ClientScreenOpener
{
    private ClientScreenOpener()
    {
    }

    public static void open(final DamageTrace trace)
    {
        Minecraft.m_91087_().m_91152_(new DamageTraceScreen(trace));
    }

    /**
     * The history screen gets the whole trace list plus a flag that the screen uses for its damage
     * ordering.
     */
    public static void openHistory(
        final List<DamageTrace> traces,
        final boolean damageDescending)
    {
        Minecraft.m_91087_().m_91152_(new DamageHistoryScreen(traces, damageDescending));
    }

    public static void openComparison(final DamageTrace first, final DamageTrace second)
    {
        Minecraft.m_91087_().m_91152_(new DamageComparisonScreen(first, second));
    }
}
