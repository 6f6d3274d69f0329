// Stand-in for Mojang's Brigadier: the nameless root that holds every registered command.
package com.mojang.brigadier.tree;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null);
    }

    @Override public String getName() { return ""; }
    @Override public String getUsageText() { return ""; }
}
