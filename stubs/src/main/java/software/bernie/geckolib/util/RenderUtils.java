// Stand-in for GeckoLib's RenderUtils (not the real library): only the members lwwwwmod uses.
package software.bernie.geckolib.util;

import net.minecraft.core.Direction;

public final class RenderUtils {
    private RenderUtils() {
    }

    public static double getCurrentTick() {
        return System.nanoTime() / 50_000_000.0;
    }

    public static float getDirectionAngle(Direction direction) {
        return switch (direction) {
            case SOUTH -> 0;
            case WEST -> 90;
            case NORTH -> 180;
            case EAST -> 270;
            default -> 0;
        };
    }
}
