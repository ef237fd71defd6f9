// Stand-in for Minecraft's EntityArgument (not the real library): only the members lwwwwmod uses. Accepts a player
// name, a UUID, or @s, @p, @a, @e, @r; resolved in the source's level when read.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    private final boolean single;
    private final boolean playersOnly;

    public record Selector(String text, boolean single, boolean playersOnly) {
        List<Entity> find(CommandSourceStack source) throws CommandSyntaxException {
            // Only the source's level is searched here, whereas the game looks through every level
            // for @a, @e and bare names or UUIDs.
            ServerLevel level = source.m_81372_();
            List<Entity> found = new ArrayList<>();
            switch (text) {
                case "@s" -> {
                    if (source.m_81373_() != null) {
                        found.add(source.m_81373_());
                    }
                }
                case "@a" -> found.addAll(level.m_6907_());
                case "@p", "@r" -> {
                    List<ServerPlayer> players = new ArrayList<>(level.m_6907_());
                    if (text.equals("@r")) {
                        java.util.Collections.shuffle(players);
                    } else {
                        players.sort(Comparator.comparingDouble(p -> p.m_20182_().m_82557_(source.m_81371_())));
                    }
                    players.stream().findFirst().ifPresent(found::add);
                }
                case "@e" -> level.allEntities().forEach(found::add);
                default -> {
                    for (Entity e : level.allEntities()) {
                        // Players match only by exact, case-sensitive name, and other entities
                        // only by UUID string; the game ignores case in player names and also
                        // finds players by UUID.
                        if (e instanceof ServerPlayer p ? p.m_36316_().getName().equals(text) : e.m_20149_().equals(text)) {
                            found.add(e);
                        }
                    }
                }
            }
            if (playersOnly) {
                found.removeIf(e -> !(e instanceof ServerPlayer));
            }
            if (found.isEmpty()) {
                throw new CommandSyntaxException(playersOnly ? "No player was found" : "No entity was found");
            }
            if (single && found.size() > 1) {
                throw new CommandSyntaxException("Only one " + (playersOnly ? "player" : "entity") + " is allowed, but the provided selector allows more than one");
            }
            return found;
        }
    }

    private EntityArgument(boolean single, boolean playersOnly) {
        this.single = single;
        this.playersOnly = playersOnly;
    }

    public static EntityArgument m_91449_() {
        return new EntityArgument(true, false);
    }

    public static EntityArgument m_91460_() {
        return new EntityArgument(false, false);
    }

    public static EntityArgument m_91466_() {
        return new EntityArgument(true, true);
    }

    public static EntityArgument m_91470_() {
        return new EntityArgument(false, true);
    }

    private static List<Entity> find(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, Selector.class).find(context.getSource());
    }

    public static Entity m_91452_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return find(context, name).get(0);
    }

    public static Collection<? extends Entity> m_91461_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return find(context, name);
    }

    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return (ServerPlayer) find(context, name).get(0);
    }

    public static Collection<ServerPlayer> m_91477_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<ServerPlayer> players = new ArrayList<>();
        find(context, name).forEach(e -> players.add((ServerPlayer) e));
        return players;
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String text;
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            // Only the single letter after '@' is read, so bracketed arguments such as [type=...]
            // are not supported here, unlike the game's selector parser.
            text = "@" + (reader.canRead() ? reader.read() : "");
            if (!List.of("@s", "@p", "@a", "@e", "@r").contains(text)) {
                reader.setCursor(start);
                throw new CommandSyntaxException("Unknown selector type '" + text + "'");
            }
        } else {
            text = reader.readUnquotedString();
            if (text.isEmpty()) {
                throw new CommandSyntaxException("Expected name or UUID at position " + start);
            }
        }
        if (playersOnly && text.equals("@e") || single && (text.equals("@a") || text.equals("@e"))) {
            reader.setCursor(start);
            throw new CommandSyntaxException(single ? "Only one entity is allowed, but the provided selector allows more than one"
                    : "Only players may be affected by this command, but the provided selector includes entities");
        }
        return new Selector(text, single, playersOnly);
    }
}
