// Stand-in for Minecraft's UseOnContext (not the game's code): only the members lwwwwmod uses.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class UseOnContext {
    private final Level level;
    private final Player player;
    private final InteractionHand hand;
    private final ItemStack stack;
    private final BlockHitResult hit;

    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hit) { this(player.m_9236_(), player, hand, player.m_21120_(hand), hit); }

    public UseOnContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        this.level = level; this.player = player; this.hand = hand; this.stack = stack; this.hit = hit;
    }

    protected final BlockHitResult m_43718_() { return hit; }
    public BlockPos m_8083_() { return hit.m_82425_(); }
    public Direction m_43719_() { return hit.m_82434_(); }
    public ItemStack m_43722_() { return stack; }
    public Player m_43723_() { return player; }
    public InteractionHand m_43724_() { return hand; }
    public Level m_43725_() { return level; }
    public float m_7074_() { return player == null ? 0.0F : player.m_146908_(); }

    /**
     * Works out facing from the yaw by nearest axis, where the game asks the player for its
     * direction; yaw 90 gives (-1, 0, 0), west.
     */
    public Direction m_8125_() {
        if (player == null) return Direction.NORTH;
        double yaw = Math.toRadians(player.m_146908_());
        return Direction.m_122366_(-Math.sin(yaw), 0, Math.cos(yaw));
    }
}
