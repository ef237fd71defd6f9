// Stand-in for Minecraft's ServerPlayer (not the real library): only the members lwwwwmod uses.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl f_8906_;
    public final MinecraftServer f_8924_;
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode();
    private final PlayerAdvancements advancements;
    private final ServerStatsCounter stats = new ServerStatsCounter();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.m_220360_(), 0.0F, profile);
        this.f_8924_ = server;
        this.advancements = server.m_6846_().m_11296_(this);
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    @Override
    public net.minecraft.world.entity.Entity changeDimension(ServerLevel destination, net.minecraftforge.common.util.ITeleporter teleporter) {
        ResourceKey<Level> from = m_9236_().m_46472_();
        net.minecraft.world.entity.Entity moved = super.changeDimension(destination, teleporter);
        if (moved != null && !from.equals(destination.m_46472_()))
            net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent(this, from, destination.m_46472_()));
        if (moved != null && !from.equals(destination.m_46472_())) net.minecraft.advancements.CriteriaTriggers.CHANGED_DIMENSION.trigger(this, from, destination.m_46472_());
        return moved;
    }

    @Override
    public boolean m_147207_(net.minecraft.world.effect.MobEffectInstance effect, @Nullable net.minecraft.world.entity.Entity source) {
        boolean changed = super.m_147207_(effect, source);
        if (changed) net.minecraft.advancements.CriteriaTriggers.EFFECTS_CHANGED.trigger(this);
        return changed;
    }
    /** Sets the game mode as /gamemode does: Forge's change event is posted first, and a cancelled one changes nothing. */
    public boolean m_143403_(GameType mode) {
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.PlayerChangeGameModeEvent(this, f_8941_.m_9290_(), mode))) return false;
        return f_8941_.m_143473_(mode);
    }
    @Override public MinecraftServer m_20194_() { return f_8924_; }
    public PlayerAdvancements m_8960_() { return advancements; }
    public ServerStatsCounter m_8951_() { return stats; }
    @Override public boolean m_7500_() { return f_8941_.m_9290_() == GameType.CREATIVE; }
    @Override public boolean m_5833_() { return f_8941_.m_9290_() == GameType.SPECTATOR; }
    @Override public boolean m_20310_(int level) { return f_8924_ != null && f_8924_.m_129944_(m_36316_()) >= level; }
    /**
     * Messages are printed to standard output here; the game sends them to the player's client as
     * a packet.
     */
    @Override public void m_213846_(Component message) { System.out.println("[" + m_36316_().getName() + "] " + message.getString()); }
    /**
     * The action-bar flag is ignored, so such a message prints like any other.
     */
    @Override public void m_5661_(Component message, boolean actionBar) { m_213846_(message); }

    /** The close-container packet: the open menu is removed and the inventory menu is open again. */
    public void m_9230_() {
        f_36096_.m_6877_(this);
        m_6915_();
    }

    @Override public void m_36246_(net.minecraft.stats.Stat<?> stat) { stats.m_6085_(this, stat, stats.m_13015_(stat) + 1); }

    /** The open menu sends its changes each tick; time since rest: one more each tick awake, back to 0 while asleep. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        f_36096_.m_38946_();
        net.minecraft.stats.Stat<?> sinceRest = net.minecraft.stats.Stats.f_12988_.m_12902_(net.minecraft.stats.Stats.f_12992_);
        if (m_5803_()) stats.m_6085_(this, sinceRest, 0);
        else if (m_6084_()) m_36246_(sinceRest);
    }
    // No bed or anchor is ever set, so the respawn point is the world spawn in the overworld.
    @Nullable public BlockPos m_8961_() { return null; }
    public float m_8962_() { return 0.0F; }
    public ResourceKey<Level> m_8963_() { return Level.f_46428_; }
    public boolean m_8964_() { return false; }

    public static Optional<Vec3> m_36130_(ServerLevel level, BlockPos pos, float angle, boolean forced, boolean keepSpawn) {
        // No bed or anchor is ever looked for, and a forced position is taken without the game's
        // check that the player fits there.
        return forced ? Optional.of(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.1, pos.m_123343_() + 0.5)) : Optional.empty();
    }
}
