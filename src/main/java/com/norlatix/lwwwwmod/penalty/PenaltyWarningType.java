/*
 * Lists the three warning kinds. Each carries a lowercase key that matches the segment used in the
 * translation keys of PenaltyWarningMessages.
 */
package com.norlatix.lwwwwmod.penalty;

/**
 * 警告类型枚举
 */
public enum PenaltyWarningType {
    EFFECT_REMOVED("effect_removed"),    // 效果被移除
    BLOCK_PROXIMITY("block_proximity"),  // 接触被禁止方块
    ENTITY_STARE("entity_stare");        // 凝视一段时间被禁止实体
    
    private final String key;
    
    PenaltyWarningType(String key) {
        this.key = key;
    }
    
    public String getKey() {
        return key;
    }
    
    /**
     * 根据键获取警告类型
     */
    public static PenaltyWarningType fromKey(String key) {
        for (PenaltyWarningType type : values()) {
            if (type.key.equals(key)) {
                return type;
            }
        }
        // An unmatched or null key returns null rather than throwing, so callers must check the
        // result.
        return null;
    }
}
