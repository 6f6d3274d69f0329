/*
 * Passes attack damage source collection to CuriosBridge only when the curios mod is loaded;
 * otherwise the map is left unchanged.
 */
package com.u1x.damagestats.trace;

import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.ModList;

final class CuriosAttribution {
    private CuriosAttribution() {}

    static void collectAttackDamageSources(
        Player player,
        Map<UUID, ContributionSource> result
    ) {
        if (ModList.get().isLoaded("curios")) {
            CuriosBridge.collectAttackDamageSources(player, result);
        }
    }
}
