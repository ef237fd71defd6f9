package com.norlatix.lwwwwmod.api;

import net.minecraft.world.entity.Entity;

/**
 * 实体永生接口
 * 
 * <p>用于标记实体的永生状态。</p>
 * 
 * <h3>工作机制：</h3>
 * <ul>
 *   <li><b>普通永生</b>：通过 {@link #lwmod$setEternal(boolean)} 设置</li>
 *   <li><b>强制永生</b>：通过 {@link #lwmod$setAggressiveEternal(boolean)} 设置，且不允许写入NBT</li>
 *   <li><b>NBT控制</b>：可通过 {@link #lwmod$allowNbtWrite()} 控制是否允许写入NBT</li>
 * </ul>
 * 
 * <h3>使用示例：</h3>
 * <pre>{@code
 * // 检查实体是否永生
 * if (entity instanceof EternalEntity eternal) {
 *     if (eternal.lwmod$isEternal()) {
 *         // 该实体处于永生状态
 *     }
 *     if (eternal.lwmod$isAggressiveEternal()) {
 *         // 该实体处于强制永生状态，不会保存到NBT
 *     }
 * }
 * 
 * // 强制删除实体（即使标记为永生）
 * EternalEntity.forceRemove(entity);
 * }</pre>
 */
public interface EternalEntity {
    /**
     * 设置实体是否永生
     * 
     * <p>永生实体仍可通过 {@link #forceRemove(Entity)} 强制删除。</p>
     * 
     * @param eternal 是否设置为永生
     */
    void lwmod$setEternal(boolean eternal);

    /**
     * 检查实体是否永生
     * 
     * @return 实体是否永生
     */
    boolean lwmod$isEternal();

    /**
     * 设置实体是否使用强制永生
     * 
     * <p>强制永生会阻止NBT保存。</p>
     * 
     * @param aggressiveEternal 是否设置为强制永生
     */
    void lwmod$setAggressiveEternal(boolean aggressiveEternal);

    /**
     * 检查实体是否使用强制永生
     * 
     * @return 实体是否使用强制永生
     */
    boolean lwmod$isAggressiveEternal();

    /**
     * 检查是否允许将实体写入NBT
     * 
     * <p>强制永生的实体不允许写入NBT，防止实体数据持久化。</p>
     * 
     * @return 实体是否允许写入NBT
     */
    default boolean lwmod$allowNbtWrite() {
        // Only the aggressive flag blocks NBT writes; an entity that is just eternal still saves.
        return !this.lwmod$isAggressiveEternal(); // 强制永生的实体不允许写入NBT
    }

    /**
     * 强制删除实体（绕过常规删除保护）
     * 
     * <p>即使实体标记为永生（包括强制永生），也会被强制删除。
     * 该方法会先取消实体的永生状态，然后再将其删除。</p>
     * 
     * @param entity 要删除的实体
     */
    static void forceRemove(Entity entity) {
        // Both flags are read before either is cleared. They are cleared before the discard call
        // and never restored, so the entity is discarded with neither flag set.
        if (entity instanceof EternalEntity eternal) {
            boolean wasEternal = eternal.lwmod$isEternal();
            boolean wasAggressive = eternal.lwmod$isAggressiveEternal();

            // 取消永生状态
            if (wasEternal) {
                // Each flag is written only if it was set, so an entity without it gets no setter
                // call.
                eternal.lwmod$setEternal(false);
            }
            if (wasAggressive) {
                eternal.lwmod$setAggressiveEternal(false);
            }

            // 删除实体
            entity.m_142687_(Entity.RemovalReason.DISCARDED);
        } else {
            // 如果不是EternalEntity，直接删除
            entity.m_142687_(Entity.RemovalReason.DISCARDED);
        }
    }
}
