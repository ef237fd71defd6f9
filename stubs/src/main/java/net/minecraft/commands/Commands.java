// Stand-in for Minecraft's Commands (not the real library): only the members lwwwwmod uses, plus the dispatcher the
// server runs command lines through and the game's /gamemode.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Locale;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameType;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** The game's own commands: /gamemode <mode> (op level 2) sets the game mode of the player running it. */
    public Commands() {
        LiteralArgumentBuilder<CommandSourceStack> gamemode = m_82127_("gamemode").requires(s -> s.m_6761_(2));
        for (GameType mode : GameType.values()) {
            String name = mode.name().toLowerCase(Locale.ROOT);
            gamemode.then(m_82127_(name).executes(c -> {
                if (!c.getSource().m_230896_().m_143403_(mode)) return 0;
                c.getSource().m_288197_(() -> Component.m_237113_("Set own game mode to " + name.substring(0, 1).toUpperCase(Locale.ROOT)
                        + name.substring(1) + " Mode"), true);
                return 1;
            }));
        }
        dispatcher.register(gamemode);
    }

    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> m_82094_() {
        return dispatcher;
    }

    /** Runs one command line (a leading '/' is dropped); failures go to the source. */
    public int m_230957_(CommandSourceStack source, String command) {
        try {
            return dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
        } catch (RuntimeException e) {
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command: " + e));
        }
        return 0;
    }
}
