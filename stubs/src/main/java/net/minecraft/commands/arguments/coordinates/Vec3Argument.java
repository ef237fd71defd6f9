// Stand-in for Minecraft's Vec3Argument (not the real library): only the members lwwwwmod uses. Reads three
// coordinates, each absolute, relative (~) or local (^, taken as relative), resolved against the source position.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public class Vec3Argument implements ArgumentType<Vec3Argument.Coordinates> {
    public record Coordinates(double[] values, boolean[] relative) {
        Vec3 resolve(Vec3 origin) {
            return new Vec3(values[0] + (relative[0] ? origin.f_82479_ : 0), values[1] + (relative[1] ? origin.f_82480_ : 0),
                    values[2] + (relative[2] ? origin.f_82481_ : 0));
        }
    }

    public static Vec3Argument m_120841_() {
        return new Vec3Argument();
    }

    public static Vec3 m_120844_(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).resolve(context.getSource().m_81371_());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        double[] v = new double[3];
        boolean[] rel = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                reader.expect(' ');
            }
            // '^' is read here as a plain offset added to the source position, unlike Minecraft,
            // where '^' gives local coordinates along the source's facing and cannot be mixed with
            // '~'.
            if (reader.canRead() && (reader.peek() == '~' || reader.peek() == '^')) {
                reader.skip();
                rel[i] = true;
                if (!reader.canRead() || reader.peek() == ' ') {
                    continue;
                }
            }
            v[i] = reader.readDouble();
            if (!rel[i] && Math.floor(v[i]) == v[i] && i != 1) {
                v[i] += 0.5;
            }
        }
        return new Coordinates(v, rel);
    }
}
