package com.norlatix.lwwwwmod.mixin;

import com.norlatix.lwwwwmod.api.EternalEntity;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 永恒实体无敌状态移除保护 Mixin
 * 当实体处于永恒状态时，阻止来源不明的删除操作
 * 通过检查调用堆栈来源，允许本模组及原版的删除操作
 *
 */
@Mixin(Entity.class)
public class EternalEntityRemoveMixin {

    @Unique
    private static final String MOD_PACKAGE = "com.norlatix.lwwwwmod";

    @Unique
    private static final String ENTITY_PACKAGE = "com.norlatix.lwwwwmod.entity";

    /**
     * 检查当前调用是否来自本模组（实体包以外）的代码
     * 如果先遇到实体包中的调用，则返回 false
     *
     * @return true 如果来自本模组实体包以外的代码
     */
    @Unique
    private boolean lwmod$isFromOwnMod() {
        // The scan starts past getStackTrace, the Entity frames (this helper, the handler, remove,
        // discard) and the frames of the removed entity's own class (its remove override), so the
        // first frame looked at is the real caller. The nearest matching frame decides.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int i = 1;
        while (i < stackTrace.length && (stackTrace[i].getClassName().equals(Entity.class.getName())
                || stackTrace[i].getClassName().equals(getClass().getName()))) i++;
        for (; i < stackTrace.length; i++) {
            StackTraceElement element = stackTrace[i];
            String className = element.getClassName();

            // Checked before MOD_PACKAGE because ENTITY_PACKAGE is a prefix of it. The mod's
            // entity code past the skipped frames therefore never counts as an allowed source.
            if (className.startsWith(ENTITY_PACKAGE)) {
                return false;
            }

            if (className.startsWith(MOD_PACKAGE)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查当前调用是否来自原版或 Forge 代码
     * 如果先遇到实体包中的调用，则返回 false
     *
     * @return true 如果来自原版或 Forge 代码
     */
    @Unique
    private boolean lwmod$isFromVanilla() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int i = 1;
        while (i < stackTrace.length && (stackTrace[i].getClassName().equals(Entity.class.getName())
                || stackTrace[i].getClassName().equals(getClass().getName()))) i++;
        for (; i < stackTrace.length; i++) {
            StackTraceElement element = stackTrace[i];
            String className = element.getClassName();

            if (className.startsWith(ENTITY_PACKAGE)) {
                return false;
            }

            if (className.startsWith("net.minecraft.")) {
                return true;
            }

            if (className.startsWith("net.minecraftforge.")) {
                return true;
            }

            // The nearest frame past the skipped ones decides; any other caller is not vanilla.
            return false;
        }
        return false;
    }

    /**
     * 检查是否允许删除永恒实体
     *
     * @return true 如果允许删除
     */
    @Unique
    private boolean lwmod$shouldAllowRemoval() {
        // Removal is allowed if either scan matches. Anything else is refused for eternal
        // entities.
        if (lwmod$isFromOwnMod()) {
            return true;
        }

        if (lwmod$isFromVanilla()) {
            return true;
        }

        return false;
    }

    /**
     * 在实体删除前检查永恒状态
     * 如果实体处于永恒状态，阻止不被允许的删除操作（卸载到区块和切换维度除外）
     *
     * @param reason 删除原因
     * @param ci   回调信息
     */
    @Inject(method = "remove", at = @At("HEAD"), cancellable = true)
    private void lwmod$preventEternalRemoval(Entity.RemovalReason reason, CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        if (self instanceof EternalEntity eternal && eternal.lwmod$isEternal()) {
            // Chunk unloading and dimension changes always pass through, so an eternal entity can
            // still be saved or travel. Only other reasons are filtered by the stack check.
            if (reason != Entity.RemovalReason.UNLOADED_TO_CHUNK && reason != Entity.RemovalReason.CHANGED_DIMENSION) {
                if (!lwmod$shouldAllowRemoval()) {
                    // Cancelling at HEAD leaves the entity in place with no removal applied.
                    ci.cancel();
                }
            }
        }
    }
}
