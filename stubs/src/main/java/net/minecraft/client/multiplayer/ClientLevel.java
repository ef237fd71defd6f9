// Stand-in for Minecraft's ClientLevel (not the real library): only the members lwwwwmod uses.
// The client's copy of a level: client-side time data, its players, particles sent to the ParticleEngine; tick() runs time and entities
// (passengers through their vehicles). The host sets the server level whose blocks it shows, as the game's chunk packets do.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelData;

public class ClientLevel extends Level {
    private final ClientLevelData clientLevelData;
    private final List<AbstractClientPlayer> players = new ArrayList<>();
    /** Host hook: the server level whose blocks this level shows; without one it shows its own. */
    public Level shown;

    public ClientLevel(ClientLevelData levelData, ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        super(dimension, true, registryAccess);
        this.clientLevelData = levelData;
    }

    @Override
    public ClientLevelData m_6106_() {
        return clientLevelData;
    }

    @Override
    public List<AbstractClientPlayer> m_6907_() {
        return players;
    }

    public void m_104640_(AbstractClientPlayer player) {
        players.add(player);
        m_7967_(player);
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return shown != null ? shown.m_8055_(pos) : super.m_8055_(pos);
    }

    @Override
    public int m_6924_(Heightmap.Types type, int x, int z) {
        return shown != null ? shown.m_6924_(type, x, z) : super.m_6924_(type, x, z);
    }

    public void tick() {
        m_104637_();
        for (Entity e : allEntities()) if (!e.m_213877_() && !e.m_20159_()) {
            e.m_8119_();
            tickPassengers(e);
        }
    }

    private void tickPassengers(Entity vehicle) {
        for (Entity p : List.copyOf(vehicle.m_20197_())) if (!p.m_213877_() && p.m_20202_() == vehicle) {
            p.m_6083_();
            tickPassengers(p);
        }
    }

    private void m_104637_() {
        clientLevelData.m_104849_(clientLevelData.m_6793_() + 1L);
        clientLevelData.m_104863_(clientLevelData.m_6792_() + 1L);
    }

    @Override
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        Minecraft.m_91087_().f_91061_.m_107370_(particle, x, y, z, dx, dy, dz);
    }

    public static class ClientLevelData implements LevelData {
        private long gameTime;
        private long dayTime;

        public long m_6793_() {
            return gameTime;
        }

        public long m_6792_() {
            return dayTime;
        }

        public void m_104849_(long gameTime) {
            this.gameTime = gameTime;
        }

        public void m_104863_(long dayTime) {
            this.dayTime = dayTime;
        }
    }
}
