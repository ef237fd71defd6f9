/*
 * Runs a GeckoLib block entity that loops one of six idle animations, chosen at random along with
 * a playback speed. The constructor makes the first pick, and registerControllers builds a
 * controller whose handler reads currentAnimation. tick makes a fresh pick every 600 client ticks.
 */
package com.norlatix.lwwwwmod.blockentity;

import com.norlatix.lwwwwmod.init.BlockEntityInit;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class ClothBlockEntity extends BlockEntity implements GeoBlockEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Static, so every cloth block draws from one shared generator.
     */
    private static final Random RANDOM = new Random();
    private String currentAnimation = "idle_1"; // 默认动画为idle_1
    private float animationSpeed = 1.0f; // 动画播放速度
    private int tickCounter = 0; // 计时器

    public ClothBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityInit.CLOTH_BLOCK_ENTITY.get(), pos, state);

        // 初始化时随机选择一个动画
        selectRandomAnimation();
    }

    /**
     * 随机选择一个动画
     */
    private void selectRandomAnimation() {
        // 随机选择动画(1-6)
        int animIndex = 1 + RANDOM.nextInt(6);
        // nextInt(6) gives 0 to 5, so the names run from idle_1 to idle_6; for example, 3 becomes
        // idle_4.
        this.currentAnimation = "idle_" + animIndex;

        // 每个方块的动画速度略有不同，增加多样性
        this.animationSpeed = 0.5f + (RANDOM.nextFloat() * 0.5f); // 0.5 - 1.0范围内的速度
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The handler reads currentAnimation each time it runs, so a later pick in tick switches
        // the loop, blended over 20 ticks.
        controllers.add(
                new AnimationController<>(this, "cloth_controller", 20, state ->
                        state.setAndContinue(RawAnimation.begin()
                                .then(currentAnimation, Animation.LoopType.LOOP))
                ).setAnimationSpeed(animationSpeed) // 设置不同的动画播放速度
        );
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    // 定期重新选择一次动画（600tick）
    public void tick() {
        if (f_58857_ != null && f_58857_.f_46443_) { // 仅在客户端执行
            tickCounter++;
            if (tickCounter >= 600) { // 约30秒后随机选择新动画
                // The counter is reset before the new pick, so picks come 600 counted ticks apart.
                tickCounter = 0;
                selectRandomAnimation();
            }
        }
    }
}
