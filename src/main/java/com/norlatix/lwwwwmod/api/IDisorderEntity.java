package com.norlatix.lwwwwmod.api;

import net.minecraft.world.entity.LivingEntity;

/**
 * 错乱状态接口
 * 
 * <p>用于标记和处理实体的错乱状态。</p>
 * 
 * <h3>使用示例：</h3>
 * <pre>{@code
 * // 检查实体状态
 * if (entity instanceof IDisorderEntity disorder) {
 *     if (disorder.lwmod$isDisordered()) {
 *         // 实体处于错乱状态
 *     }
 * }
 * 
 * // 直接设置状态
 * IDisorderEntity disorder = (IDisorderEntity) entity;
 * disorder.lwmod$setDisorder(true);        // 触发错乱
 * disorder.lwmod$setMagicDisorder(true);   // 魔法错乱
 * disorder.lwmod$setDisorderDuration(100); // 持续100刻
 * 
 * // 清除错乱状态
 * disorder.lwmod$setDisorder(false);
 * }</pre>
 */
public interface IDisorderEntity {
    /**
     * 设置错乱状态
     * 
     * @param disordered 是否错乱
     */
    void lwmod$setDisorder(boolean disordered);

    /**
     * 检查是否处于错乱状态
     * 
     * @return 实体是否正在错乱
     */
    boolean lwmod$isDisordered();

    /**
     * 设置错乱持续时间
     * 
     * @param duration 错乱持续时间（刻）
     */
    void lwmod$setDisorderDuration(int duration);

    /**
     * 获取错乱持续时间
     * 
     * @return 错乱持续时间（刻）
     */
    int lwmod$getDisorderDuration();

    /**
     * 设置是否为魔法错乱
     * 
     * @param isMagicDisorder 是否为魔法错乱
     */
    void lwmod$setMagicDisorder(boolean isMagicDisorder);

    /**
     * 检查是否为魔法错乱
     * 
     * @return 是否为魔法错乱
     */
    boolean lwmod$isMagicDisorder();

    /**
     * 更新错乱计时器
     */
    void lwmod$tickDisorder();

    /**
     * 应用眩晕效果
     * 
     * @param entity 受影响的生物实体
     */
    void lwmod$applyStun(LivingEntity entity);
}
