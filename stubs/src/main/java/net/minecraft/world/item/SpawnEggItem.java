// Stand-in for Minecraft's SpawnEggItem (not the game's code): only the members lwwwwmod uses.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class SpawnEggItem extends Item {
    private final EntityType<?> type;

    public SpawnEggItem(EntityType<? extends Mob> type, int backgroundColor, int highlightColor, Properties properties) {
        super(properties);
        this.type = type;
    }

    /**
     * The tag argument is ignored and the constructor's type always comes back, whereas
     * Minecraft's lets an id under EntityTag in the tag pick another type.
     */
    public EntityType<?> m_43228_(CompoundTag tag) { return type; }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        if (level.f_46443_) return InteractionResult.SUCCESS;
        ItemStack stack = context.m_43722_();
        BlockPos pos = context.m_8083_().m_121945_(context.m_43719_());
        Entity entity = m_43228_(stack.m_41783_()).m_262496_((ServerLevel) level, pos, MobSpawnType.SPAWN_EGG);
        if (entity == null) return InteractionResult.FAIL;
        stack.m_41774_(1);
        return InteractionResult.CONSUME;
    }
}
