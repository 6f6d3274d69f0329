/*
 * Checks how attack steps are credited when other mods are present: a worn curio, and the
 * attributeslib critical attributes. The curios and attributeslib entries in ModList are added or
 * removed during the tests. The results show that only a loaded mod is named, while the same
 * numbers otherwise fall back to generic or unknown sources. The attributes and the critical
 * listener are registered once and stay registered, so a loaded entry in ModList decides the
 * attribution.
 */
package com.u1x.damagestats.trace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.u1x.damagestats.DamageStatsText;
import com.u1x.damagestats.GameHarness;
import com.u1x.damagestats.client.ClientItemCandidates;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ModCompatibilityTest extends GameHarness {
    /**
     * Both attributes exist from class load with defaults 0.05 and 1.5, whether or not
     * attributeslib is in ModList.
     */
    static final Attribute CRIT_CHANCE = ForgeRegistries.ATTRIBUTES.register(
            ResourceLocation.fromNamespaceAndPath("attributeslib", "crit_chance"), new Attribute("crit_chance", 0.05));
    static final Attribute CRIT_DAMAGE = ForgeRegistries.ATTRIBUTES.register(
            ResourceLocation.fromNamespaceAndPath("attributeslib", "crit_damage"), new Attribute("crit_damage", 1.5));
    /**
     * Registered once on the global event bus; it changes nothing until active is set.
     */
    static final CritDamage APOTHIC_CRIT_DAMAGE = new CritDamage();

    static {
        MinecraftForge.EVENT_BUS.register(APOTHIC_CRIT_DAMAGE);
    }

    /** As Apothic Attributes does: sets a critical hit's multiplier from the crit damage attribute. */
    public static final class CritDamage {
        boolean active;

        @SubscribeEvent
        public void onCritical(CriticalHitEvent event) {
            // Sets a fixed 2.0, whatever the attribute values are.
            if (active) event.setDamageModifier(2.0F);
        }
    }

    @AfterEach
    void unloadApothic() {
        // After each test the listener is switched off and attributeslib is removed, so neither
        // carries into the next test.
        APOTHIC_CRIT_DAMAGE.active = false;
        ModList.get().remove("attributeslib");
    }

    private static void loadApothic() {
        ModList.get().add(new ModContainer(new ModLoader.ModInfo("attributeslib", "Apothic Attributes"), null, null));
    }

    private DamageStep firstStep(DamageStage stage) {
        return TraceRepository.INSTANCE.latest(game.player().m_20148_()).steps().stream()
                .filter(step -> step.stage() == stage && step.before() != 0F).findFirst().orElseThrow();
    }

    private boolean ringIsCandidate() {
        // Matches by the registry key of each candidate stack's item.
        return ClientItemCandidates.collect().stream().anyMatch(stack ->
                BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString().equals("minecraft:gold_ring"));
    }

    @Test
    void wornCurioNamesItsAttackDamageStepAndIsACandidate() {
        play("/damagestats on", "wait 20", "curio ring gold_ring 2", "attack zombie");

        DamageStep step = firstStep(DamageStage.ATTACK_ATTRIBUTE);
        // The ring adds exactly 2 attack damage.
        assertEquals(2F, step.after() - step.before());
        assertEquals("minecraft", step.source().modId());
        assertEquals("curios:ring[0]", step.source().kind());
        assertEquals("minecraft:gold_ring", step.source().id());
        assertEquals(AttributionConfidence.EXACT, step.confidence());
        assertTrue(ringIsCandidate());
    }

    @Test
    void withoutCuriosLoadedTheCurioIsNeitherNamedNorACandidate() {
        play("/damagestats on", "wait 20", "curio ring gold_ring 2");
        // Curios is removed after the ring is equipped but before the attack.
        ModList.get().remove("curios");
        play("attack zombie");

        DamageStep step = firstStep(DamageStage.ATTACK_ATTRIBUTE);
        assertEquals("unknown", step.source().modId());
        assertEquals(AttributionConfidence.UNKNOWN, step.confidence());
        assertFalse(ringIsCandidate());
    }

    @Test
    void changedCriticalMultiplierIsApothicCritDamageOnlyWhenLoaded() {
        APOTHIC_CRIT_DAMAGE.active = true;
        // The multiplier is changed while attributeslib is not loaded, so the step keeps the
        // generic critical hit source.
        play("/damagestats on", "wait 20", "fall", "attack zombie");
        assertEquals("critical_hit_event", firstStep(DamageStage.VANILLA_OR_FORGE_CRITICAL).source().id());

        loadApothic();
        play("wait 20", "fall", "attack zombie");
        DamageStep step = firstStep(DamageStage.VANILLA_OR_FORGE_CRITICAL);
        assertEquals("attributeslib:crit_damage", step.source().id());
        assertEquals(AttributionConfidence.INFERRED, step.confidence());
        // The ratio of 2 is the listener's fixed modifier.
        assertEquals(2F, step.after() / step.before());
    }

    @Test
    void hurtMultiplierMatchingCriticalRollsIsApothicCritChanceOnlyWhenLoaded() {
        game.player().m_21051_(CRIT_CHANCE).setBaseValue(1.5);
        game.player().m_21051_(CRIT_DAMAGE).setBaseValue(1.5);
        // 4 × 1.5 × 1.5 × 0.85 = 7.65.
        float twoRolls = 4F * 1.5F * 1.5F * 0.85F;
        // Null while attributeslib is not loaded, even though the numbers match.
        assertNull(ApothicAttribution.hurtEvent(game.player(), 4F, twoRolls));

        loadApothic();
        ApothicAttribution.Attribution attribution = ApothicAttribution.hurtEvent(game.player(), 4F, twoRolls);
        assertEquals("attributeslib:crit_chance", attribution.source().id());
        // resolve turns the stored note into text that reports two rolls.
        assertEquals("matches 2 Apothic Attributes critical roll(s)", DamageStatsText.resolve(attribution.note()));
        // 4 × 1.7 = 6.8 matches no roll count, so the answer is null.
        assertNull(ApothicAttribution.hurtEvent(game.player(), 4F, 4F * 1.7F));
    }
}
