/*
 * Registers a player command tree for damage traces and maps each sub-command onto a lookup in the
 * shared TraceRepository singleton, keyed by the invoking player's identifier. Each handler
 * resolves the player, fetches one or more DamageTrace records, and either hands them to
 * DamageStatsNetwork to open a screen, history view or comparison, or reports a translated error
 * through the command source. Handlers return 0 when nothing is found and a positive count
 * otherwise, so the result can serve as a success count.
 */
package com.u1x.damagestats.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.u1x.damagestats.DamageStatsText;
import com.u1x.damagestats.network.DamageStatsNetwork;
import com.u1x.damagestats.trace.DamageTrace;
import com.u1x.damagestats.trace.TraceRepository;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

public final class DamageStatsCommands {
    private DamageStatsCommands() {}

    /**
     * Builds one tree rooted at "damagestats". Sequence arguments accept only values of at least
     * 1, and every count argument is bounded to the range 1 to TraceRepository.MAX_HISTORY before
     * a handler runs.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Bare "history" and "history time" behave identically, listing 10 traces unsorted by
        // damage, while "history damage" passes true so the view orders by damage descending; bare
        // "compare" falls back to the two most recent traces.
        dispatcher.register(Commands.m_82127_("damagestats")
                .then(Commands.m_82127_("on").executes(ctx -> setEnabled(ctx.getSource(), true)))
                .then(Commands.m_82127_("off").executes(ctx -> setEnabled(ctx.getSource(), false)))
                .then(Commands.m_82127_("last")
                        .executes(ctx -> showLast(ctx.getSource()))
                        .then(Commands.m_82129_("sequence", LongArgumentType.longArg(1))
                                .executes(ctx -> showSequence(ctx.getSource(), LongArgumentType.getLong(ctx, "sequence")))))
                .then(Commands.m_82127_("history")
                        .executes(ctx -> showHistory(ctx.getSource(), 10, false))
                        .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, TraceRepository.MAX_HISTORY))
                                .executes(ctx -> showHistory(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "count"), false)))
                        .then(Commands.m_82127_("time")
                                .executes(ctx -> showHistory(ctx.getSource(), 10, false))
                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, TraceRepository.MAX_HISTORY))
                                        .executes(ctx -> showHistory(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "count"), false))))
                        .then(Commands.m_82127_("damage")
                                .executes(ctx -> showHistory(ctx.getSource(), 10, true))
                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, TraceRepository.MAX_HISTORY))
                                        .executes(ctx -> showHistory(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "count"), true)))))
                .then(Commands.m_82127_("compare")
                        .executes(ctx -> compareLatest(ctx.getSource()))
                        .then(Commands.m_82129_("first", LongArgumentType.longArg(1))
                                .then(Commands.m_82129_("second", LongArgumentType.longArg(1))
                                        .executes(ctx -> compare(ctx.getSource(),
                                                LongArgumentType.getLong(ctx, "first"),
                                                LongArgumentType.getLong(ctx, "second")))))));
    }

    /**
     * Opens the screen for one stored trace chosen by its sequence number, scoped to the calling
     * player's own history.
     */
    private static int showSequence(CommandSourceStack source, long sequence) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        DamageTrace trace = TraceRepository.INSTANCE.find(player.m_20148_(), sequence);
        // An unknown sequence echoes the requested number in the error and yields 0, so no screen
        // opens.
        if (trace == null) {
            source.m_81352_(DamageStatsText.text("command.not_found", sequence));
            return 0;
        }
        DamageStatsNetwork.openScreen(player, trace);
        return 1;
    }

    /**
     * Stores the per-player toggle in the repository and confirms it with a message key chosen
     * from the new state.
     */
    private static int setEnabled(CommandSourceStack source, boolean enabled) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        TraceRepository.INSTANCE.setEnabled(player.m_20148_(), enabled);
        source.m_288197_(() -> DamageStatsText.text(enabled ? "command.enabled" : "command.disabled"), false);
        return 1;
    }

    /**
     * Shows the repository's latest trace for the player, or the shared no-history error when none
     * exists.
     */
    private static int showLast(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        DamageTrace trace = TraceRepository.INSTANCE.latest(player.m_20148_());
        if (trace == null) {
            source.m_81352_(DamageStatsText.text("command.no_history"));
            return 0;
        }
        DamageStatsNetwork.openScreen(player, trace);
        return 1;
    }

    /**
     * The repository may return fewer traces than requested, so the actual list size, not the
     * requested count, becomes the command result.
     */
    private static int showHistory(CommandSourceStack source, int count,
                                   boolean damageDescending) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        List<DamageTrace> traces = TraceRepository.INSTANCE.history(player.m_20148_(), count);
        // An empty history yields 0 and the same no-history message used by the bare "last"
        // sub-command.
        if (traces.isEmpty()) {
            source.m_81352_(DamageStatsText.text("command.no_history"));
            return 0;
        }
        DamageStatsNetwork.openHistory(player, traces, damageDescending);
        return traces.size();
    }

    /**
     * Both sequences are looked up independently before any check, so a single error can name
     * every missing one.
     */
    private static int compare(CommandSourceStack source, long firstSequence,
                               long secondSequence) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        DamageTrace first = TraceRepository.INSTANCE.find(player.m_20148_(), firstSequence);
        DamageTrace second = TraceRepository.INSTANCE.find(player.m_20148_(), secondSequence);
        if (first == null || second == null) {
            // The argument lists only the missing sequences: with 3 and 7 both missing it is "#3
            // #7", with only 3 missing it is "#3 " including a trailing space, and with only 7
            // missing it is "#7".
            source.m_81352_(DamageStatsText.text("command.compare_not_found",
                    (first == null ? "#" + firstSequence + " " : "") +
                            (second == null ? "#" + secondSequence : "")));
            return 0;
        }
        DamageStatsNetwork.openComparison(player, first, second);
        return 1;
    }

    /**
     * Compares the two traces returned by a history request of size 2, without needing any
     * sequence numbers.
     */
    private static int compareLatest(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        List<DamageTrace> traces = TraceRepository.INSTANCE.history(player.m_20148_(), 2);
        // A player with zero or one recorded trace cannot be compared, so this returns 0 before
        // any index access.
        if (traces.size() < 2) {
            source.m_81352_(DamageStatsText.text("command.compare_needs_two"));
            return 0;
        }
        // Element 1 is passed as the first trace and element 0 as the second, reversing the order
        // the repository returned them in.
        DamageStatsNetwork.openComparison(player, traces.get(1), traces.get(0));
        return 1;
    }
}
