/*
 * Describes what contributed to a damage step: mod id, kind, id, display name, and optional item
 * stacks and an effect preview. Null text fields are replaced by fallbacks. Item stacks are passed
 * through m_41777_ both when stored and when read.
 */
package com.u1x.damagestats.trace;

import java.util.Objects;

import net.minecraft.world.item.ItemStack;

public record ContributionSource(
    String modId,
    String kind,
    String id,
    String displayName,
    ItemStack itemStack,
    ItemStack secondaryItemStack,
    EffectPreview effectPreview
) {
    public ContributionSource(
        String modId,
        String kind,
        String id,
        String displayName
    ) {
        this(modId, kind, id, displayName, null, null, null);
    }

    public ContributionSource(
        String modId,
        String kind,
        String id,
        String displayName,
        ItemStack itemStack
    ) {
        this(modId, kind, id, displayName, itemStack, null, null);
    }

    /**
     * id is defaulted before displayName falls back to it, so both end up non-null; a null id and
     * name both become "unknown".
     */
    public ContributionSource {
        modId = safe(modId, "unknown");
        kind = safe(kind, "unknown");
        id = safe(id, "unknown");
        displayName = safe(displayName, id);
        itemStack = itemStack == null ? null : itemStack.m_41777_();
        secondaryItemStack = secondaryItemStack == null
            ? null
            : secondaryItemStack.m_41777_();
    }

    public ItemStack itemStack() {
        // A stored null is returned as ItemStack.f_41583_ rather than null.
        return itemStack == null ? ItemStack.f_41583_ : itemStack.m_41777_();
    }

    public ItemStack secondaryItemStack() {
        return secondaryItemStack == null
            ? ItemStack.f_41583_
            : secondaryItemStack.m_41777_();
    }

    public static ContributionSource vanilla(String id, String displayName) {
        // Fixed "minecraft" mod id and "mechanic" kind for game mechanics.
        return new ContributionSource("minecraft", "mechanic", id, displayName);
    }

    public static ContributionSource unknown(String displayName) {
        return new ContributionSource("unknown", "unknown", "unknown", displayName);
    }

    private static String safe(String value, String fallback) {
        return Objects.requireNonNullElse(value, fallback);
    }
}
