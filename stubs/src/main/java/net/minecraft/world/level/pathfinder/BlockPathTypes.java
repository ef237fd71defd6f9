// Stand-in for Minecraft's BlockPathTypes (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.pathfinder;

public enum BlockPathTypes {
    BLOCKED(-1.0F), OPEN(0.0F), WALKABLE(0.0F), WATER(8.0F), LAVA(-1.0F), DANGER_FIRE(8.0F), DAMAGE_OTHER(-1.0F),
    DANGER_OTHER(8.0F), DANGER_POWDER_SNOW(8.0F), DOOR_WOOD_CLOSED(-1.0F), DOOR_IRON_CLOSED(-1.0F), DOOR_OPEN(0.0F);

    private final float malus;

    BlockPathTypes(float malus) { this.malus = malus; }

}
