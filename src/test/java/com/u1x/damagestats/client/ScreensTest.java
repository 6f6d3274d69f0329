/*
 * Drives the trace, step detail, annotation, history and comparison screens with commands and with
 * clicks at fixed coordinates. The tests check the strings each screen draws. Traces are built by
 * hand through the harness or produced by real attacks. The annotation tests also start the game
 * again in a child JVM on the same folder, to check what was written to annotations.json and read
 * back from it.
 */
package com.u1x.damagestats.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.u1x.damagestats.GameHarness;
import com.u1x.damagestats.trace.DamageStage;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ScreensTest extends GameHarness {
    /**
     * The five controls are clicked at the same height, 94 pixels apart.
     */
    private static final String ACTUAL = "click 97 50";
    private static final String INSTANT = "click 191 50";
    private static final String REMOVAL = "click 285 50";
    private static final String BY_MOD = "click 379 50";
    private static final String SPLIT = "click 473 50";

    /**
     * The steps change damage by +4, +2, +6, −3 and 0 for #1 to #5. Every change has a different
     * size, and there are increases, a reduction and a neutral step.
     */
    private void addFiveStepTrace() {
        addTrace("Zombie", step(DamageStage.ATTACK_ATTRIBUTE, 0, 4, "minecraft", "base"),
                step(DamageStage.ATTACK_ATTRIBUTE, 4, 6, "minecraft", "sword"),
                step(DamageStage.LIVING_HURT_EVENT, 6, 12, "amod", "doubler"),
                step(DamageStage.ARMOR, 12, 9, "minecraft", "armor"),
                step(DamageStage.ACTUAL_HEALTH_LOSS, 9, 9, "minecraft", "health"));
    }

    /** The row numbers and section titles of the trace screen, top to bottom. */
    private List<String> rows() {
        // Rows look like "#3 sword…", with one space after the number. Detail lines such as "#2
        // Source: …" have two spaces and fail the match. Only the first word is kept, so a row
        // becomes "#3" and a section title stays whole.
        return strings().stream().filter(text -> text.matches("#\\d+ [^ ].*|Increases|Reductions|Neutral"))
                .map(text -> text.split(" ")[0]).toList();
    }

    @Test
    void traceScreenSortsAndSplitsTheSteps() {
        addFiveStepTrace();
        play("/damagestats last");
        assertEquals(List.of("#1", "#2", "#3", "#4", "#5"), rows());
        play(INSTANT);
        // Ordered by size of change, ignoring sign: 6, 4, 3, 2, 0.
        assertEquals(List.of("#3", "#1", "#4", "#2", "#5"), rows());
        play(REMOVAL);
        assertEquals(List.of("#1", "#3", "#2", "#5", "#4"), rows());
        play(BY_MOD);
        // The four minecraft steps come first in name order (armor, base, health, sword). The amod
        // step, doubler, comes last.
        assertEquals(List.of("#4", "#1", "#5", "#2", "#3"), rows());
        // The ACTUAL control comes first, so the split groups keep the recorded order. Steps #1 to
        // #3 raise damage, #4 lowers it from 12 to 9, and #5 leaves 9 unchanged.
        play(ACTUAL, SPLIT);
        assertEquals(List.of("Increases", "#1", "#2", "#3", "Reductions", "#4", "Neutral", "#5"), rows());
        assertTrue(strings().contains("Merge"));
        // The same control, now labelled Merge, brings back the single list.
        play(SPLIT);
        assertEquals(List.of("#1", "#2", "#3", "#4", "#5"), rows());
    }

    @Test
    void clickExpandsARowAndTheMenuOpensItsDetails() {
        addFiveStepTrace();
        // The click expands the second row. Its expanded text names the class that supplied the
        // attribute modifier.
        play("/damagestats last", "click 100 115");
        assertTrue(strings().contains("#2  Source: net.minecraft.world.entity.ai.attributes.AttributeInstance"), strings().toString());
        assertTrue(strings().contains("▼ sword  ·  Minecraft"));

        // A right click on the doubler row (#3, 6 → 12) opens a menu, and the next click picks the
        // entry that opens the detail screen.
        play("click 100 170 right", "click 105 168");
        assertEquals("DamageStepDetailScreen", screenName());
        assertTrue(strings().containsAll(List.of("Step 1: 6.0 → 12.0", "Mod: amod, kind: mechanic", "Source id: doubler")),
                strings().toString());
        // Closing the detail screen returns to the trace screen rather than closing every screen.
        play("click 300 340");
        assertEquals("DamageTraceScreen", screenName());
    }

    @Test
    void annotationShowsOnTheScreensIsSavedAndCleared() throws IOException {
        // Two real attacks are made 20 ticks apart. Then trace #1 is opened, and a right-click
        // menu entry opens the annotation screen for its row.
        play("/damagestats on", "hold diamond_sword", "wait 20", "attack zombie", "wait 20", "attack pig",
                "/damagestats last 1", "click 100 150 right", "click 105 160");
        assertEquals("ItemAnnotationScreen", screenName());
        play("click 85 60");
        assertEquals("DamageTraceScreen", screenName());
        // The annotated row is drawn as the chosen item, immediately followed by its label with an
        // "[Annotated]" prefix.
        assertTrue(drawn().contains("item minecraft:diamond_sword\nstring ▶ [Annotated] Living attack  ·  Minecraft"), drawn());
        Path file = gameDir.resolve("config/damagestats/annotations.json");
        // The saved key joins the stage, mod id, kind and id with "|" after a "v2" prefix.
        assertTrue(Files.readString(file).contains("v2|LIVING_ATTACK|minecraft|mechanic|living_attack|"));

        // A separate JVM on the same gameDir shows the annotation, so it was read back from disk.
        // The "screen" command prints the open screen. "quit" ends the child process.
        List<String> nextRun = nextRun("/damagestats on", "wait 20", "attack zombie", "/damagestats last", "screen", "quit");
        assertTrue(nextRun.stream().anyMatch(line -> line.contains("▶ [Annotated] Living attack")), nextRun.toString());

        // A third trace with a different sword is compared with #1. The annotated label also
        // appears in the comparison header.
        play("hold iron_sword", "wait 20", "attack zombie", "/damagestats compare 1 3");
        assertTrue(strings().contains("[Operation changed] Living attack  ·  [Annotated] Living attack  (minecraft)"),
                strings().toString());

        // A different entry in the same menu clears the annotation. It disappears from the screen
        // and from the file.
        play("/damagestats last 1", "click 100 150 right", "click 105 180");
        assertFalse(String.join("\n", strings()).contains("[Annotated]"));
        assertFalse(Files.readString(file).contains("living_attack"));
    }

    @Test
    void annotationsThatCannotBeReadAreNotOverwritten() throws IOException {
        Path file = gameDir.resolve("config/damagestats/annotations.json");
        Files.createDirectories(file.getParent());
        // Ends with "quit" so the child process exits and nextRun can return.
        String[] annotate = {"/damagestats on", "hold diamond_sword", "wait 20", "attack zombie", "/damagestats last",
                "click 100 150 right", "click 105 160", "click 85 60", "quit"};
        // The file holds an entry for a mod id that is not loaded. After the child run annotates
        // the sword, both the old entry and the new one are present.
        Files.writeString(file, "{\"v2|ARMOR|removedmod\": \"{id:\\\"removedmod:ring\\\",Count:1b}\"}");
        nextRun(annotate);
        assertTrue(Files.readString(file).contains("removedmod:ring"), Files.readString(file));
        assertTrue(Files.readString(file).contains("minecraft:diamond_sword"), Files.readString(file));

        // Truncated JSON that cannot be parsed. After annotating, the file must still be
        // byte-for-byte what was written.
        Files.writeString(file, "{\"v2|ARMOR|removedmod\": ");
        nextRun(annotate);
        assertEquals("{\"v2|ARMOR|removedmod\": ", Files.readString(file));
    }

    @Test
    void identicalTracesShowNoDifference() {
        addFiveStepTrace();
        play("/damagestats compare 1 1");
        assertTrue(strings().contains("No difference"));
    }

    @Test
    void historyScreenSortsByTimeOrDamageAndOpensARow() {
        // These traces deal 4, 9 and 6 damage as #1, #2 and #3.
        addTrace("Zombie", step(DamageStage.ARMOR, 5, 4, "minecraft", "armor"));
        addTrace("Pig", step(DamageStage.MAGIC, 10, 9, "minecraft", "magic"));
        addTrace("Skeleton", step(DamageStage.ARMOR, 7, 6, "minecraft", "armor"));
        play("/damagestats history");
        assertEquals(List.of("#3", "#2", "#1"), historyRows());
        // Sorted by damage: 9, 6, 4.
        play("click 350 45");
        assertEquals(List.of("#2", "#3", "#1"), historyRows());
        play("click 250 45");
        assertEquals(List.of("#3", "#2", "#1"), historyRows());
        // Clicks the third row, which in time order is #1, and opens its trace.
        play("click 300 155");
        assertEquals("DamageTraceScreen", screenName());
        assertTrue(strings().get(1).startsWith("#1  Empty hand → Zombie"), strings().get(1));
    }

    @Test
    void comparisonScreenListsTheStepsThatDiffer() {
        // The two traces share the base step. The sword step adds +2 in the first trace and +4 in
        // the second. The first has a magic step and the second a doubler step instead.
        addTrace("Zombie", step(DamageStage.ATTACK_ATTRIBUTE, 0, 4, "minecraft", "base"),
                step(DamageStage.ATTACK_ATTRIBUTE, 4, 6, "minecraft", "sword"),
                step(DamageStage.MAGIC, 6, 5, "minecraft", "magic"),
                step(DamageStage.ARMOR, 5, 4, "minecraft", "armor"));
        addTrace("Zombie", step(DamageStage.ATTACK_ATTRIBUTE, 0, 4, "minecraft", "base"),
                step(DamageStage.ATTACK_ATTRIBUTE, 4, 8, "minecraft", "sword"),
                step(DamageStage.LIVING_HURT_EVENT, 8, 16, "amod", "doubler"),
                step(DamageStage.ARMOR, 16, 12.8F, "minecraft", "armor"));
        play("/damagestats compare");
        List<String> headers = strings().stream().filter(text -> text.startsWith("[")).toList();
        // Armor multiplies by 0.8 in both traces (5 → 4 and 16 → 12.8), but its input differs, so
        // it shows as a changed context. The sword's +2 against +4 shows as a changed operation.
        assertEquals(List.of("[Added] LivingHurtEvent  ·  doubler  (amod)", "[Missing] Magic  ·  magic  (minecraft)",
                "[Operation changed] Attack attribute  ·  sword  (minecraft)",
                "[Context changed] Armor  ·  armor  (minecraft)"), headers);
    }

    private List<String> historyRows() {
        // Counts any drawn text that starts with "#n " as a row and keeps only its number.
        return strings().stream().filter(text -> text.matches("#\\d+ .*")).map(text -> text.split(" ")[0]).toList();
    }

    /** Starts the game again in a new JVM on the same folder and plays the lines there. */
    private List<String> nextRun(String... lines) throws IOException {
        // Uses the java executable of the running JVM.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        // Passes on any -javaagent arguments, so the child loads the same agents as the test JVM.
        ManagementFactory.getRuntimeMXBean().getInputArguments().stream()
                .filter(argument -> argument.startsWith("-javaagent")).forEach(command::add);
        // Same classpath, with the game's main class given the shared folder as its argument.
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), "net.minecraft.client.main.Main", gameDir.toString()));
        // Standard error is discarded so the child cannot stall on a full error pipe.
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        process.getOutputStream().write(String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        // Closing stdin tells the child that there are no more lines.
        process.getOutputStream().close();
        // Blocks until the child closes its output, normally when it exits.
        return new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).lines().toList();
    }
}
