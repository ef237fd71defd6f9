// Stand-in for Brigadier's CommandDispatcher (not the real library): only the members lwwwwmod uses, plus execute.
// Walks the tree over the input: literals match whole words, arguments parse; the first complete path runs.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        String[] error = {null};
        Object[] found = parse(root, reader, source, new HashMap<>(), error);
        if (found == null) {
            // Only the message of the last argument parse that failed is kept, so the reported
            // error may come from a branch other than the intended one.
            throw new CommandSyntaxException(error[0] != null ? error[0] : "Unknown or incomplete command: " + input);
        }
        @SuppressWarnings("unchecked")
        Command<S> command = (Command<S>) found[0];
        @SuppressWarnings("unchecked")
        Map<String, Object> args = (Map<String, Object>) found[1];
        return command.run(new CommandContext<>(source, args));
    }

    /**
     * Children are tried in registration order, and the first one that reaches a node with a
     * command wins. Brigadier instead prefers an exactly matching literal over argument nodes and
     * compares the parse results.
     */
    private Object[] parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args, String[] error) {
        if (!reader.canRead()) {
            return node.getCommand() != null ? new Object[]{node.getCommand(), args} : null;
        }
        if (node != root) {
            if (reader.peek() != ' ') {
                error[0] = "Expected whitespace to end one argument, but found trailing data at " + reader.getCursor();
                return null;
            }
            reader.skip();
        }
        int start = reader.getCursor();
        for (CommandNode<S> child : node.getChildren()) {
            reader.setCursor(start);
            if (!child.canUse(source)) {
                continue;
            }
            Map<String, Object> next = new HashMap<>(args);
            if (child.getType() == null) {
                String word = reader.readUnquotedString();
                if (!word.equals(child.getName()) || reader.canRead() && reader.peek() != ' ') {
                    continue;
                }
            } else {
                try {
                    next.put(child.getName(), child.getType().parse(reader));
                } catch (CommandSyntaxException e) {
                    error[0] = e.getMessage();
                    continue;
                }
            }
            Object[] found = parse(child, reader, source, next, error);
            if (found != null) {
                return found;
            }
        }
        reader.setCursor(start);
        return null;
    }
}
