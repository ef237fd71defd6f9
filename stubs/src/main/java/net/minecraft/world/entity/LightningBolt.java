// Stand-in for Minecraft's LightningBolt (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private int life = 2;
    private boolean visualOnly;
    @Nullable private ServerPlayer cause;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void m_20874_(boolean visualOnly) { this.visualOnly = visualOnly; }
    public void m_20879_(@Nullable ServerPlayer cause) { this.cause = cause; }

    public float getDamage() { return 5.0F; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Hits once, on the first tick; Minecraft calls each nearby entity's thunderHit every tick
        // while life is non-negative.
        if (!visualOnly && life == 2 && !m_9236_().f_46443_) {
            for (Entity e : m_9236_().m_6249_(this, m_20191_().m_82377_(3, 3, 3), Entity::m_6084_)) {
                e.m_20254_(8);
                e.m_6469_(m_269291_().m_269548_(), getDamage());
            }
        }
        if (--life < 0) m_146870_();
    }
}
