// Small working replacement for Brigadier's com.mojang.brigadier.context.CommandContext (host library, not in the mod jar).
package com.mojang.brigadier.context;

public class CommandContext<S> {
    private final S source;

    public CommandContext(S source) {
        this.source = source;
    }

    public S getSource() {
        return source;
    }
}
