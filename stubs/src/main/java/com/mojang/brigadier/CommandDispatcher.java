// Stand-in for Mojang's Brigadier: holds the command tree, parses input against it and runs commands.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
        // Returns the node now held in the tree, which is the earlier node when a same-named
        // literal was merged into it; Brigadier returns the freshly built node instead.
        return (LiteralCommandNode<S>) root.getChild(command.getLiteral());
    }

    /** Parses the whole input (no leading '/') and runs the command of the node it ends on. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected a space after /" + input.substring(0, reader.getCursor())
                            + " but found '" + reader.getRemaining() + "'");
                }
                if (node.getChildren().isEmpty()) {
                    String extra = reader.getRemaining().trim();
                    throw new CommandSyntaxException("Unexpected trailing input " + (extra.isEmpty() ? "(a space)" : "'" + extra + "'")
                            + " after /" + input.substring(0, reader.getCursor()));
                }
                reader.skip();
            }
            int start = reader.getCursor();
            String word = reader.readUnquotedWord();
            String upToWord = "/" + input.substring(0, reader.getCursor());
            if (word.isEmpty()) {
                throw new CommandSyntaxException("Expected a word at position " + start + " of /" + input
                        + " but found an extra space");
            }
            CommandNode<S> next = node.getChild(word);
            if (!(next instanceof LiteralCommandNode)) {
                next = null;
                CommandSyntaxException firstError = null;
                // The first argument child that parses wins here, whereas Brigadier tries every
                // argument child and keeps the best parse.
                for (CommandNode<S> child : node.getChildren()) {
                    if (!(child instanceof ArgumentCommandNode<S, ?> argument)) {
                        continue;
                    }
                    reader.setCursor(start);
                    try {
                        arguments.put(argument.getName(), argument.parse(reader));
                        next = argument;
                        break;
                    } catch (CommandSyntaxException e) {
                        if (firstError == null) {
                            firstError = e;
                        }
                    }
                }
                if (next == null) {
                    throw firstError != null
                            ? new CommandSyntaxException(firstError.getMessage() + " in " + upToWord)
                            : new CommandSyntaxException("Unknown command: " + upToWord);
                }
            }
            node = next;
        }
        if (node.getCommand() == null) {
            if (node == root) {
                throw new CommandSyntaxException("Unknown command: /" + input);
            }
            StringJoiner expected = new StringJoiner(", ");
            node.getChildren().forEach(child -> expected.add(child.getUsageText()));
            throw new CommandSyntaxException("Incomplete command: /" + input + " (expected " + expected + ")");
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
