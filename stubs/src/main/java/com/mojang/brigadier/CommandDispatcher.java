// Stand-in for brigadier's CommandDispatcher, not brigadier's code.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Input is split at single spaces; each word is a literal or one argument. A literal that matches wins over
 * arguments; otherwise each usable argument child is tried in order. Nodes whose requirement fails are
 * invisible. After a redirecting node, parsing continues among the target's children.
 */
public class CommandDispatcher<S> {

    private static final String UNKNOWN = "Unknown or incomplete command";

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        // Only one error is kept per parse; brigadier's ParseResults holds a map of exceptions
        // keyed by node.
        if (parse.getError() != null) throw parse.getError();
        // Runs the final node's command directly; brigadier's execute also applies redirect
        // modifiers and forks, which these builders cannot set.
        return parse.getNode().getCommand().run(parse.getContext());
    }

    public ParseResults<S> parse(String input, S source) {
        Walk<S> walk = walk(input, source, words(input), root, 0, Map.of());
        if (walk.error != null) return new ParseResults<>(input, source, null, null, walk.error);
        return new ParseResults<>(input, source, walk.node, new CommandContext<>(source, walk.args), null);
    }

    /** Suggestions for the last word of the input, from the node the words before it lead to. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.getInput();
        S source = parse.getSource();
        List<int[]> words = words(input);
        int[] last = words.get(words.size() - 1);
        CommandNode<S> node = root;
        Map<String, Object> args = new HashMap<>();
        for (int[] word : words.subList(0, words.size() - 1)) {
            node = step(node, input.substring(word[0], word[1]), source, args);
            if (node == null) return CompletableFuture.completedFuture(new Suggestions(List.of()));
        }
        if (node.getRedirect() != null) node = node.getRedirect();
        String typed = input.substring(last[0]);
        List<Suggestion> out = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            if (child instanceof LiteralCommandNode<S> && child.getName().startsWith(typed)) {
                out.add(new Suggestion(last[0], child.getName()));
            } else if (child instanceof ArgumentCommandNode<S, ?> arg && arg.getCustomSuggestions() != null) {
                try {
                    // Each provider's future is joined at once, so suggestions are complete on
                    // return; brigadier combines the futures without waiting on them.
                    out.addAll(arg.getCustomSuggestions().getSuggestions(new CommandContext<>(source, args),
                        new SuggestionsBuilder(input, last[0])).join().getList());
                } catch (CommandSyntaxException e) {
                    // no suggestions from this argument
                }
            }
        }
        out.sort(Comparator.comparing(Suggestion::getText, String.CASE_INSENSITIVE_ORDER));
        return CompletableFuture.completedFuture(new Suggestions(out.stream().distinct().toList()));
    }

    /** The child a word leads to (first fit, no backtracking), recording an argument value; null if none. */
    private CommandNode<S> step(CommandNode<S> node, String word, S source, Map<String, Object> args) {
        CommandNode<S> from = node.getRedirect() != null ? node.getRedirect() : node;
        CommandNode<S> literal = from.getChild(word);
        if (literal instanceof LiteralCommandNode<S> && literal.canUse(source)) return literal;
        for (CommandNode<S> child : from.getChildren()) {
            if (child instanceof ArgumentCommandNode<S, ?> arg && arg.canUse(source)) {
                try {
                    // The argument type receives the whole word as a String; brigadier's types
                    // read from a StringReader and can span spaces, as quoted strings do.
                    args.put(arg.getName(), arg.getType().parse(word));
                    return arg;
                } catch (CommandSyntaxException e) {
                    // try the next argument
                }
            }
        }
        return null;
    }

    private record Walk<S>(CommandNode<S> node, Map<String, Object> args, CommandSyntaxException error) {}

    private Walk<S> walk(String input, S source, List<int[]> words, CommandNode<S> node, int index,
                         Map<String, Object> args) {
        if (index == words.size()) {
            if (node.getCommand() != null) return new Walk<>(node, args, null);
            return new Walk<>(null, null, new CommandSyntaxException(UNKNOWN + expected(node, source), input, input.length()));
        }
        CommandNode<S> from = node.getRedirect() != null ? node.getRedirect() : node;
        int start = words.get(index)[0];
        String word = input.substring(start, words.get(index)[1]);
        CommandNode<S> literal = from.getChild(word);
        if (literal instanceof LiteralCommandNode<S> && literal.canUse(source)) {
            return walk(input, source, words, literal, index + 1, args);
        }
        Walk<S> best = null;
        for (CommandNode<S> child : from.getChildren()) {
            if (!(child instanceof ArgumentCommandNode<S, ?> arg) || !arg.canUse(source)) continue;
            Walk<S> result;
            try {
                Map<String, Object> next = new HashMap<>(args);
                next.put(arg.getName(), arg.getType().parse(word));
                result = walk(input, source, words, arg, index + 1, next);
            } catch (CommandSyntaxException e) {
                result = new Walk<>(null, null, new CommandSyntaxException(e.getRawMessage(), input, start));
            }
            if (result.error == null) return result;
            if (best == null || result.error.getCursor() > best.error.getCursor()) best = result;
        }
        return best != null ? best : new Walk<>(null, null, new CommandSyntaxException(UNKNOWN, input, start));
    }

    private String expected(CommandNode<S> node, S source) {
        CommandNode<S> from = node.getRedirect() != null ? node.getRedirect() : node;
        for (CommandNode<S> child : from.getChildren()) {
            if (child instanceof ArgumentCommandNode<S, ?> && child.canUse(source)) {
                return ", expected <" + child.getName() + ">";
            }
        }
        return "";
    }

    /** [start, end) of each space-separated word; empty words where spaces repeat or trail. */
    private static List<int[]> words(String input) {
        List<int[]> words = new ArrayList<>();
        int start = 0;
        for (int i = 0; i <= input.length(); i++) {
            if (i == input.length() || input.charAt(i) == ' ') {
                words.add(new int[]{start, i});
                start = i + 1;
            }
        }
        return words;
    }
}
