/*
 * Drops CompoundTag.put calls on compounds whose "lwwwwmod:aggressive_eternal" entry passes the
 * m_128441_ and m_128471_ checks, unless the call stack passes one of two checks. The first walks
 * past all CompoundTag frames and allows the write if a frame from the mod package appears before
 * any frame from its entity subpackage. The second looks only at the first frame past CompoundTag
 * and allows net.minecraft or net.minecraftforge callers. Puts of the two marker keys themselves
 * always bypass the guard, and a dropped put returns null.
 */
package com.norlatix.lwwwwmod.mixin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Guards tags flagged aggressive_eternal. A put goes through only when a frame from this mod is
 * found on the call stack or the direct caller is from vanilla or Forge; otherwise it is dropped.
 */
@Mixin(CompoundTag.class)
public class CompoundTagWriteInterceptorMixin {

    @Unique
    private static final String MOD_PACKAGE = "com.norlatix.lwwwwmod";
    @Unique
    private static final String ENTITY_PACKAGE = "com.norlatix.lwwwwmod.entity";

    @Unique
    private boolean lwmod$isFromOwnMod() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        
        // Frames from this mixin and from put itself report CompoundTag as their class because the
        // mixin is merged into it, so skipping every leading CompoundTag frame reaches the real
        // caller.
        int i = 1;
        while (i < stackTrace.length && stackTrace[i].getClassName().equals(CompoundTag.class.getName())) i++;
        for (; i < stackTrace.length; i++) {
            StackTraceElement element = stackTrace[i];
            String className = element.getClassName();
            
            // Frames are checked from nearest to farthest, and an entity-package frame ends the
            // search with false. Entity code is therefore refused even when other mod code sits
            // further down the stack.
            if (className.startsWith(ENTITY_PACKAGE)) {
                return false;
            }
            
            // Matches anywhere deeper on the stack, so a game call into mod code that then calls
            // put is allowed.
            if (className.startsWith(MOD_PACKAGE)) {
                return true;
            }
        }
        
        return false;
    }

    @Unique
    private boolean lwmod$isFromVanilla() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        
        int i = 1;
        while (i < stackTrace.length && stackTrace[i].getClassName().equals(CompoundTag.class.getName())) i++;
        // Unlike the mod check, this loop decides on the first non-CompoundTag frame only; every
        // branch returns.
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

            // Only the direct caller decides; game frames further down do not count.
            return false;
        }
        
        return false;
    }

    @Unique
    private boolean lwmod$shouldAllowWrite() {
        // Each check takes and walks its own stack trace; the vanilla check runs only when the mod
        // check fails.
        if (lwmod$isFromOwnMod()) {
            return true;
        }
        
        if (lwmod$isFromVanilla()) {
            return true;
        }
        
        return false;
    }

    @Inject(method = "put", at = @At("HEAD"), cancellable = true)
    private void lwmod$onPut(String key, Tag tag, CallbackInfoReturnable<Tag> cir) {
        // Writes of the marker keys themselves skip the guard, so the flag can always be set or
        // changed.
        if ("lwwwwmod:eternal".equals(key) || "lwwwwmod:aggressive_eternal".equals(key)) {
            return;
        }
        
        CompoundTag self = (CompoundTag) (Object) this;
        // The guard applies only when the compound contains the flag key and m_128471_ returns
        // true for it.
        if (!self.m_128441_("lwwwwmod:aggressive_eternal") || !self.m_128471_("lwwwwmod:aggressive_eternal")) {
            return;
        }
        
        if (lwmod$shouldAllowWrite()) {
            return;
        }
        
        // Setting the return value on this cancellable hook skips put, so nothing is stored and
        // the caller gets null.
        cir.setReturnValue(null);
    }
}
