/*
 * Adds goals when entities join a level on the Forge event bus. Each Enderman, Blaze or Creeper
 * that joins gets its matching neon affinity goal added to its f_21345_ goal set at priority 3.
 * The goals check the affinity attribute themselves, so they are added without any attribute
 * check.
 */
package com.norlatix.lwwwwmod.ai;

import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 霓亲和度AI处理器 - 为实体添加特殊AI目标
 */
@Mod.EventBusSubscriber(modid = "lwwwwmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class NeonAffinityAIHandler {
    
    @SubscribeEvent
    public static void onEntityJoinWorld(EntityJoinLevelEvent event) {
        // Levels where m_5776_ returns true get no goals, so goals are only added on the other
        // side.
        if (event.getLevel().m_5776_()) {
            return;
        }
        
        // 为末影人添加霓亲和度AI
        if (event.getEntity() instanceof EnderMan enderMan) {
            // Each join event builds a new goal instance bound to that one entity.
            enderMan.f_21345_.m_25352_(3, new NeonAffinityEnderManGoal(enderMan));
        }
        
        // 为烈焰人添加霓亲和度AI
        if (event.getEntity() instanceof Blaze blaze) {
            blaze.f_21345_.m_25352_(3, new NeonAffinityBlazeGoal(blaze));
        }
        
        // 为苦力怕添加霓亲和度AI
        if (event.getEntity() instanceof Creeper creeper) {
            creeper.f_21345_.m_25352_(3, new NeonAffinityCreeperGoal(creeper));
        }
    }
}
