/*
 * Mod entry point. Forge constructs it once at load; it sets up the network and registers one
 * DamageStatsEvents listener instance on the main event bus.
 */
package com.u1x.damagestats;

import com.mojang.logging.LogUtils;
import com.u1x.damagestats.network.DamageStatsNetwork;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod(DamageStatsMod.MOD_ID)
public final class DamageStatsMod
{
    public static final String MOD_ID = "damagestats";
    private static final Logger LOGGER = LogUtils.getLogger();

    public DamageStatsMod()
    {
        DamageStatsNetwork.initialize();
        MinecraftForge.EVENT_BUS.register(new DamageStatsEvents());
        LOGGER.info("Damage Stats loaded");
    }
}
