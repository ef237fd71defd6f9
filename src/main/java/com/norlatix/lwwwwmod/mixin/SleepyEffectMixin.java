/*
 * Puts a player into a forced sleep while the SLEEPY effect is active and lets repeated presses
 * end it. On server ticks, onTick starts the sleep once, when the effect's m_19557_() reads
 * exactly 400, through lwmod$triggerSleep and lwmod$forceSleep. When the effect is gone, onTick
 * ends a sleep this mixin started and clears the per-player fields. lwmod$handleKeyPress counts
 * calls, and fifteen of them, each within 3000 ms of the last, run lwmod$wakeUpPlayer. Hooks on
 * stopSleepInBed, stopSleeping and isSleepingLongEnough hold the sleep while SLEEPY remains, and
 * hurt ends it.
 */
package com.norlatix.lwwwwmod.mixin;

import com.norlatix.lwwwwmod.api.ISleepyEffectHandler;
import com.norlatix.lwwwwmod.init.EffectInit;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class SleepyEffectMixin extends LivingEntity implements ISleepyEffectHandler {

    /**
     * Set when onTick starts the sleep, so the 400 check fires once per effect run; it is cleared
     * when the effect ends or the player is woken.
     */
    @Unique
    private boolean lwmod$dreamTriggered = false;

    @Unique
    private int lwmod$sleepTicks = 0;

    /**
     * Non-null only after lwmod$forceSleep has chosen a spot; onTick uses it to tell a sleep
     * started here from any other sleep before ending it.
     */
    @Unique
    private BlockPos lwmod$sleepPos = null;

    @Unique
    private int lwmod$keyPressCount = 0;

    /**
     * Milliseconds from System.currentTimeMillis; 0 means no press yet, so the first press exceeds
     * the timeout and restarts the count at 1.
     */
    @Unique
    private long lwmod$lastKeyPressTime = 0;

    @Unique
    private static final int lwmod$MAX_KEY_PRESSES = 15;

    @Unique
    private static final long lwmod$KEY_PRESS_TIMEOUT = 3000;

    protected SleepyEffectMixin(EntityType<? extends LivingEntity> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * Counts a press only while SLEEPY is active and m_5803_() is true; a call outside that state
     * zeroes the count. Presses 2000 ms and 2500 ms apart keep counting up to 3, while a 3001 ms
     * gap drops the count to 0 before this press makes it 1.
     */
    @Override
    @Unique
    public void lwmod$handleKeyPress() {
        Player player = (Player)(Object)this;
        
        // Only handle if player has Sleepy effect and is sleeping
        if (player.m_21023_(EffectInit.SLEEPY.get()) && player.m_5803_()) {
            long currentTime = System.currentTimeMillis();
            
            // Reset counter if timeout expired
            if (currentTime - lwmod$lastKeyPressTime > lwmod$KEY_PRESS_TIMEOUT) {
                lwmod$keyPressCount = 0;
            }
            
            lwmod$keyPressCount++;
            lwmod$lastKeyPressTime = currentTime;
            
            // Wake up player after 15 consecutive key presses
            if (lwmod$keyPressCount >= lwmod$MAX_KEY_PRESSES) {
                // This acts only when the object is a ServerPlayer; otherwise the count stays at
                // fifteen or more for onTick to re-check.
                lwmod$wakeUpPlayer(player);
            }
        } else {
            lwmod$keyPressCount = 0;
        }
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void onTick(CallbackInfo ci) {
        // Every state change below runs only when the level's f_46443_ flag is false.
        if (!this.m_9236_().f_46443_) {
            Player player = (Player)(Object)this;

            MobEffectInstance sleepyEffect = player.m_21124_(EffectInit.SLEEPY.get());
            if (sleepyEffect != null) {
                int duration = sleepyEffect.m_19557_();

                // The trigger fires only on a tick where the value equals exactly 400, so an
                // effect whose value never equals 400 never starts the forced sleep.
                if (duration == 400 && !lwmod$dreamTriggered) {
                    lwmod$dreamTriggered = true;
                    lwmod$triggerSleep(player);
                }

                if (player.m_5803_()) {
                    lwmod$sleepTicks++;
                    
                    // Wake up if enough key presses have been collected
                    if (lwmod$keyPressCount >= lwmod$MAX_KEY_PRESSES) {
                        lwmod$wakeUpPlayer(player);
                    }
                }
            } else {
                // Ends only a sleep that lwmod$forceSleep started, marked by a non-null
                // lwmod$sleepPos, and then resets every field so the next SLEEPY application can
                // trigger again.
                if (player.m_5803_() && lwmod$sleepPos != null) {
                    player.m_6145_(false, true);
                }
                lwmod$sleepTicks = 0;
                lwmod$sleepPos = null;
                lwmod$dreamTriggered = false;
                lwmod$keyPressCount = 0;
                lwmod$lastKeyPressTime = 0;
            }
        }
    }

    /**
     * Uses the same counting as the no-argument overload, but tests the passed player while
     * storing the count in this instance's fields.
     */
    @Unique
    public void lwmod$handleKeyPress(Player player) {
        // Only handle if player has Sleepy effect and is sleeping
        if (player.m_21023_(EffectInit.SLEEPY.get()) && player.m_5803_()) {
            long currentTime = System.currentTimeMillis();
            
            // Reset counter if timeout expired
            if (currentTime - lwmod$lastKeyPressTime > lwmod$KEY_PRESS_TIMEOUT) {
                lwmod$keyPressCount = 0;
            }
            
            lwmod$keyPressCount++;
            lwmod$lastKeyPressTime = currentTime;
            
            // Wake up player after 15 consecutive key presses
            if (lwmod$keyPressCount >= lwmod$MAX_KEY_PRESSES) {
                lwmod$wakeUpPlayer(player);
            }
        } else {
            lwmod$keyPressCount = 0;
        }
    }

    @Unique
    private void lwmod$wakeUpPlayer(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.m_6145_(true, true);
            serverPlayer.m_21195_(EffectInit.SLEEPY.get());
            lwmod$dreamTriggered = false;
            lwmod$sleepTicks = 0;
            lwmod$sleepPos = null;
            lwmod$keyPressCount = 0;
            lwmod$lastKeyPressTime = 0;
        }
    }

    @Unique
    private void lwmod$triggerSleep(Player player) {
        // Zeroing the counters after lwmod$forceSleep means presses made before the sleep started
        // don't count toward the fifteen.
        if (player instanceof ServerPlayer serverPlayer) {
            lwmod$forceSleep(serverPlayer);
            lwmod$keyPressCount = 0;
            lwmod$lastKeyPressTime = 0;
        }
    }

    @Unique
    private void lwmod$forceSleep(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            // An already-sleeping player keeps the current sleep, and lwmod$sleepPos is left
            // untouched.
            if (serverPlayer.m_5803_()) {
                return;
            }

            BlockPos originalPos = player.m_20183_();

            // The sleep spot is m_7494_() of the first standable position found under the player,
            // or the player's own block position when none is found.
            BlockPos groundPos = lwmod$findGroundPosition(player, originalPos);
            if (groundPos != null) {
                lwmod$sleepPos = groundPos.m_7494_();
            } else {
                lwmod$sleepPos = originalPos;
            }

            Vec3 savedPos = player.m_20182_();
            // Save yaw and pitch
            float savedYRot = player.m_146908_();
            float savedXRot = player.m_146909_();

            player.m_20124_(Pose.SLEEPING);

            // Adding 0.5 to the x and z block coordinates puts the player in the middle of the
            // sleep block.
            player.m_6034_(
                    lwmod$sleepPos.m_123341_() + 0.5,
                    lwmod$sleepPos.m_123342_(),
                    lwmod$sleepPos.m_123343_() + 0.5
            );

            // Restore yaw and pitch
            player.m_146922_(savedYRot);
            player.m_146926_(savedXRot);

            player.m_21250_(lwmod$sleepPos);

            player.m_20256_(Vec3.f_82478_);

            lwmod$sleepTicks = 0;

            // m_5802_ receives lwmod$sleepPos, and then m_146884_ receives savedPos, the exact
            // position captured before the move.
            serverPlayer.m_5802_(lwmod$sleepPos);
            player.m_146884_(savedPos);

            ((PlayerAccessor) player).setSleepCounter(0);

            serverPlayer.m_5661_(
                    Component.m_237113_("§e[昏昏欲睡] §f连续点按方向键可以醒来"),
                    true
            );
        }
    }

    @Unique
    private BlockPos lwmod$findGroundPosition(Player player, BlockPos startPos) {
        Level level = player.m_9236_();
        BlockPos checkPos = startPos.m_7495_();

        while (checkPos.m_123342_() >= level.m_141937_() + 1) {
            BlockState state = level.m_8055_(checkPos);

            if (lwmod$canStandOn(state, level, checkPos, player)) {
                return checkPos;
            }

            checkPos = checkPos.m_7495_();
        }

        // Reached only when the loop found nothing. It re-tests the loop's first candidate, which
        // can succeed only if that candidate lay below the loop's bound and was never tested.
        BlockState belowState = level.m_8055_(startPos.m_7495_());
        if (lwmod$canStandOn(belowState, level, startPos.m_7495_(), player)) {
            return startPos.m_7495_();
        }

        return null;
    }

    @Unique
    private boolean lwmod$canStandOn(BlockState state, Level level, BlockPos pos, Player player) {
        return state.m_60634_(level, pos, player);
    }

    @Inject(method = "stopSleepInBed", at = @At("HEAD"), cancellable = true)
    private void onStopSleepInBed(boolean wakeImmediately, boolean updateLevel, CallbackInfo ci) {
        Player player = (Player)(Object)this;

        // While SLEEPY is active, calls whose first argument is false are cancelled and calls that
        // pass true proceed.
        if (player.m_21023_(EffectInit.SLEEPY.get()) && !wakeImmediately) {
            ci.cancel();
        }
    }

    @Inject(method = "hurt", at = @At("HEAD"))
    private void onHurt(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        Player player = (Player)(Object)this;

        // Not cancellable, so the damage still proceeds after the player is woken and SLEEPY is
        // removed; unlike onTick, there is no f_46443_ check here.
        if (player.m_5803_() && player.m_21023_(EffectInit.SLEEPY.get())) {
            player.m_6145_(true, true);
            player.m_21195_(EffectInit.SLEEPY.get());
        }
    }

    @Inject(method = "stopSleeping", at = @At("HEAD"), cancellable = true)
    private void onStopSleeping(CallbackInfo ci) {
        Player player = (Player)(Object)this;
        // Cancelled outright whenever SLEEPY is present, whoever the caller is.
        if (player.m_21023_(EffectInit.SLEEPY.get())) {
            ci.cancel();
        }
    }

    @Inject(method = "isSleepingLongEnough", at = @At("HEAD"), cancellable = true)
    private void onIsSleepingLongEnough(CallbackInfoReturnable<Boolean> cir) {
        Player player = (Player)(Object)this;
        // Forces false while SLEEPY is present, whatever the sleep time.
        if (player.m_21023_(EffectInit.SLEEPY.get())) {
            cir.setReturnValue(false);
        }
    }
}
