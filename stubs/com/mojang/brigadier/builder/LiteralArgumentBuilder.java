// Stand-in for Brigadier: commands by their words ("tpopt status").
package com.mojang.brigadier.builder;

import java.util.HashMap;
import java.util.Map;
import com.mojang.brigadier.Command;

public class LiteralArgumentBuilder<S> {
    private final String literal;
    private final Map<String, Command<S>> commands = new HashMap<>();

    private LiteralArgumentBuilder(String literal) { this.literal = literal; }
    public static <S> LiteralArgumentBuilder<S> literal(String name) { return new LiteralArgumentBuilder<>(name); }
    public Map<String, Command<S>> getCommands() { return commands; }

    public LiteralArgumentBuilder<S> executes(Command<S> command) {
        commands.put(literal, command);
        return this;
    }

    /**
     * The child is flattened into space-joined word keys; Brigadier keeps a node tree with
     * arguments and requirements.
     */
    public LiteralArgumentBuilder<S> then(LiteralArgumentBuilder<S> child) {
        child.commands.forEach((words, command) -> commands.put(literal + " " + words, command));
        return this;
    }
}
