// Stand-in for Minecraft's PhantomSpawner (not the real library): only the members lwwwwmod uses.
// Phantoms are not spawned by the stand-ins; tick is kept as the target of the mod's mixin.
package net.minecraft.world.level.levelgen;

import net.minecraft.server.level.ServerLevel;

public class PhantomSpawner {
    public int m_7995_(ServerLevel level, boolean spawnEnemies, boolean spawnFriendlies) {
        return 0;
    }
}
