package com.norlatix.lwwwwmod.api;

/**
 * 睡眠效果处理器接口
 * 
 * <h3>使用示例：</h3>
 * <pre>{@code
 * // 在按键事件中调用
 * ISleepyEffectHandler handler = (ISleepyEffectHandler) player;
 * handler.lwmod$handleKeyPress();
 * }</pre>
 */
public interface ISleepyEffectHandler {
    /**
     * 处理睡眠相关的按键事件
     */
    void lwmod$handleKeyPress();
}
