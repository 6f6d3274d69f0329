/*
 * Gives each test a fresh game in its own temporary folder and drives it by text commands, as a
 * player would type them. Every line the game prints goes into one list for the whole test.
 * Helpers read back what the open screen draws. Hand-built damage traces can also be put straight
 * into the repository for the current player, without fighting anything.
 */
package com.u1x.damagestats;

import com.u1x.damagestats.trace.AttributionConfidence;
import com.u1x.damagestats.trace.ContributionSource;
import com.u1x.damagestats.trace.DamageStage;
import com.u1x.damagestats.trace.DamageStep;
import com.u1x.damagestats.trace.DamageTrace;
import com.u1x.damagestats.trace.TraceRepository;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Runs the stand-in game, as a player would, for each test. */
public abstract class GameHarness {
    /**
     * JUnit supplies a new empty directory for every test, so config files written by one test
     * never reach another.
     */
    @TempDir
    protected Path gameDir;
    /**
     * Every printed line is appended here for the whole test, and play returns only the lines its
     * own call produced.
     */
    protected final List<String> output = new ArrayList<>();
    protected Main game;

    @BeforeEach
    void startGame() {
        game = new Main(gameDir, output::add);
    }

    @AfterEach
    void quitGame() {
        // Runs after every test, including failed ones, so each game is told to quit before the
        // next test builds another.
        game.handle("quit");
    }

    /** Plays the lines and answers what they printed. */
    protected List<String> play(String... lines) {
        // Marks where this call's lines begin. For example, if 3 lines were printed before and the
        // commands print 2 more, the result is elements 3 and 4.
        int start = output.size();
        for (String line : lines) game.handle(line);
        // Copies the slice, because a subList view would keep tracking lines added to output
        // later.
        return List.copyOf(output.subList(start, output.size()));
    }

    protected String screenName() {
        // Answers null when no screen is open, which the command tests check after error replies.
        return Minecraft.m_91087_().screen == null ? null : Minecraft.m_91087_().screen.getClass().getSimpleName();
    }

    /** The strings that the open screen draws, in drawing order. */
    protected List<String> strings() {
        // Keeps only draws of kind "string" and drops draws of any other kind, such as items.
        return game.render().stream().filter(drawn -> drawn.kind().equals("string")).map(GuiGraphics.Drawn::text).toList();
    }

    protected String drawn() {
        // Writes one line per draw, its kind and then its text. This lets a test check that an
        // item draw comes directly before a given string.
        return game.render().stream().map(drawn -> drawn.kind() + " " + drawn.text()).collect(Collectors.joining("\n"));
    }

    /** Records a trace of the player's attack on the target, its damage the last step's result. */
    protected void addTrace(String target, DamageStep... steps) {
        // Throws ArrayIndexOutOfBoundsException when no steps are given. The last step's after
        // value is used both as the calculated damage and as the actual health loss.
        float damage = steps[steps.length - 1].after();
        // The weapon is always the vanilla empty hand, so the trace screens show "Empty hand → "
        // followed by the target.
        TraceRepository.INSTANCE.add(game.player(), new DamageTrace(UUID.randomUUID(), 0, UUID.randomUUID(), "Dev", 7,
                target, ContributionSource.vanilla("empty", "Empty hand"), 10, damage, damage, false, List.of(steps)));
    }

    protected static DamageStep step(DamageStage stage, float before, float after, String modId, String name) {
        // The id and the display name both take name, the kind is always "mechanic", the
        // confidence is EXACT and the note is empty.
        return new DamageStep(stage, before, after, new ContributionSource(modId, "mechanic", name, name),
                AttributionConfidence.EXACT, "");
    }
}
