// Stand-in for Brigadier's CommandDispatcher: splits the input on spaces and walks the registered literal/argument tree.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.put(command.getLiteral(), command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        // Plain space splitting handles no quoted strings or escapes, unlike Brigadier's reader.
        String[] tokens = input.split(" ");
        ArgumentBuilder<S, ?> node = roots.get(tokens[0]);
        if (node == null) throw new CommandSyntaxException("Unknown command: " + tokens[0]);
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 1; i < tokens.length; i++) node = child(node, tokens[i], arguments);
        if (node.getCommand() == null) throw new CommandSyntaxException("Incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    // A literal child that equals the token wins over an argument child, which parses it.
    private ArgumentBuilder<S, ?> child(ArgumentBuilder<S, ?> node, String token, Map<String, Object> arguments) throws CommandSyntaxException {
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(token)) return child;
        }
        // Only the first argument child is tried; Brigadier tries each one and keeps a successful
        // parse.
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child instanceof RequiredArgumentBuilder<?, ?> argument) {
                arguments.put(argument.getName(), argument.getType().parse(token));
                return child;
            }
        }
        throw new CommandSyntaxException("Incorrect argument for command: " + token);
    }
}
