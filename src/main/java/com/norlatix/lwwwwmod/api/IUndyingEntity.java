package com.norlatix.lwwwwmod.api;

/**
 * 不死实体接口
 * 
 * <p>用于标记不死状态的生物实体，并记录最小生命值和上次伤害值。</p>
 * 
 * <h3>使用示例：</h3>
 * <pre>{@code
 * // 检查实体是否不死
 * if (entity instanceof IUndyingEntity undying) {
 *     if (undying.lwmod$isUndying()) {
 *         // 该实体处于不死状态
 *     }
 * }
 * 
 * // 获取真实生命值
 * float realHealth = undying.lwmod$getTrueHealth();
 * }</pre>
 */
public interface IUndyingEntity {
    /**
     * 设置实体是否不死
     * 
     * @param undying 是否不死
     */
    void lwmod$setUndying(boolean undying);

    /**
     * 设置实体是否不死（带附加选项）
     * 
     * @param undying 是否不死
     * @param playerOnly 附加选项
     */
    void lwmod$setUndying(boolean undying, boolean playerOnly);

    /**
     * 检查实体是否处于不死状态
     * 
     * @return 实体是否不死
     */
    boolean lwmod$isUndying();

    /**
     * 设置不死实体的最小生命值
     * 
     * @param minHealth 最小生命值
     */
    void lwmod$setMinHealth(float minHealth);

    /**
     * 获取不死实体的最小生命值
     * 
     * @return 最小生命值
     */
    float lwmod$getMinHealth();

    /**
     * 获取上次受到伤害的数值
     * 
     * @return 上次伤害数值
     */
    float lwmod$getLastDamageAmount();

    /**
     * 设置上次受到伤害的数值
     * 
     * @param amount 设置上次伤害数值
     */
    void lwmod$setLastDamageAmount(float amount);
    
    /**
     * 获取实体真实的生命值
     * 
     * @return 真实的生命值
     */
    float lwmod$getTrueHealth();
}
