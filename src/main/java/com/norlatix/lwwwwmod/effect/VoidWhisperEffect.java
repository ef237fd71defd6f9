/*
 * Implements a harmful mob effect with two jobs. While it is active on a player, it plays random
 * sounds and shows random whisper lines on the overlay; on other entities, it deals magic damage
 * at intervals. When a player hurts an affected entity, the static handler onLivingHurt applies a
 * second effect and stores a delayed bonus hit in pendingDamages. The instance method m_6742_
 * carries out that hit once the scheduled tick is reached. Both static maps are shared by every
 * instance, held weakly by entity and synchronized, so the event path and the effect path write to
 * the same state.
 */
package com.norlatix.lwwwwmod.effect;

import com.norlatix.lwwwwmod.init.EffectInit;
import com.norlatix.lwwwwmod.init.SoundInit;
import com.norlatix.lwwwwmod.lang.LangKeys;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Its effect-tick method first settles any pending bonus hit, then runs the player or non-player
 * branch, so a delayed hit always lands before that call's periodic damage.
 */
public class VoidWhisperEffect extends MobEffect {

    // 音效列表
    private static final List<SoundEvent> VOID_SOUNDS = Arrays.asList(
            SoundEvents.f_215750_,
            SoundEvents.f_11804_,
            SoundEvents.f_12355_.m_203334_(),
            SoundEvents.f_11738_,
            SoundEvents.f_12358_,
            SoundEvents.f_215781_,
            SoundEvents.f_11862_,
            SoundEvents.f_12426_,
            SoundEvents.f_11924_,
            SoundEvents.f_11922_,
            SoundEvents.f_11837_,
            SoundEvents.f_12512_,
            SoundEvents.f_11705_,
            SoundEvents.f_11923_,
            SoundEvents.f_11851_,
            SoundEvents.f_11880_,
            SoundEvents.f_11689_.m_203334_(),
            SoundEvents.f_12643_,
            SoundInit.TWIST_AROUND_ATTACK.get(),
            SoundInit.TWIST_AROUND_HURT.get(),
            SoundInit.TWIST_AROUND_SPURT.get(),
            SoundInit.TWIST_AROUND_AMBIENT.get(),
            SoundInit.WAYFARER_AMBIENT.get(),
            SoundInit.WAYFARER_HURT.get(),
            SoundInit.WAYFARER_MOOD.get(),
            SoundInit.WAYFARER_ATTACK.get()
    );

    /**
     * Pairs a translation key with text that is passed to the overlay alongside it; the overlay
     * receives both values.
     */
    private record Whisper(String langKey, String fallback) {}

    /**
     * Entry i uses key i, and the static check below requires exactly 44 entries, so adding or
     * removing a line means changing that constant as well.
     */
    private static final Whisper[] WHISPERS = {
            new Whisper(LangKeys.VoidWhisper.key(0), "好痛苦...好难受...为什么是我...不要..不要！！"),
            new Whisper(LangKeys.VoidWhisper.key(1), "好孤独...好寂寞...我做错了什么...为什么大家都讨厌我"),
            new Whisper(LangKeys.VoidWhisper.key(2), "我永远不会忘记...这份耻辱...我会让你碎尸万段！！"),
            new Whisper(LangKeys.VoidWhisper.key(3), "救命...有没有人啊...不行..她还在等我..不能..就这么死掉.."),
            new Whisper(LangKeys.VoidWhisper.key(4), "为什么...为什么要丢下我....明明说好永远在一起..."),
            new Whisper(LangKeys.VoidWhisper.key(5), "没有意义...我的存在没有意义..对于这个世界...我活不活根本无所谓"),
            new Whisper(LangKeys.VoidWhisper.key(6), "明明..就差一点...我还不想..死..明明生活刚开始好转..为什么偏偏现在.."),
            new Whisper(LangKeys.VoidWhisper.key(7), "说到底还是我自作多情吗...就这样结束吧..."),
            new Whisper(LangKeys.VoidWhisper.key(8), "妈妈...爸爸...我好想你们..我好想再多看你们一眼...最后"),
            new Whisper(LangKeys.VoidWhisper.key(9), "好黑...好害怕...好后悔..就这么死掉..我..真是太蠢了"),
            new Whisper(LangKeys.VoidWhisper.key(10), "我的结局吗..真讽刺啊.....哈哈.."),
            new Whisper(LangKeys.VoidWhisper.key(11), "无法呼吸...好难受...好冷..我会这样死掉吗....."),
            new Whisper(LangKeys.VoidWhisper.key(12), "我会一直等你...永远..永远不会...我永远不会忘记....好想..和你在一起..."),
            new Whisper(LangKeys.VoidWhisper.key(13), "别哭啦...不是说好要一直笑着嘛..我想在最后..再看看你的笑容"),
            new Whisper(LangKeys.VoidWhisper.key(14), "对不起...对不起..不会再有下次了..不会再有下次了..我错了..我错了"),
            new Whisper(LangKeys.VoidWhisper.key(15), "为什么只有我活了下来..为什么..这样活着有什么意义....我来找你们了"),
            new Whisper(LangKeys.VoidWhisper.key(16), "别打了...别打了..会死的...啊啊啊啊..我再也不敢了..再也不敢...了"),
            new Whisper(LangKeys.VoidWhisper.key(17), "能死在你怀里...是我这辈子..最幸福的事...对不起...只有我得到了幸福..对不起"),
            new Whisper(LangKeys.VoidWhisper.key(18), "我还以为自己很坚强呢...居然会做这种傻事...真不像我啊"),
            new Whisper(LangKeys.VoidWhisper.key(19), "输了..我引以为傲的天赋..我的努力...我辜负了所有人的期待..我的人生结束了"),
            new Whisper(LangKeys.VoidWhisper.key(20), "如果能再多一点...再多一点...我..我也想要被爱啊..我真的..真的非常喜欢你"),
            new Whisper(LangKeys.VoidWhisper.key(21), "看来...没能履行约定啊..他现在..一定还在等我吧..抱歉啊...没能赴约呢"),
            new Whisper(LangKeys.VoidWhisper.key(22), "好想逃走...逃离这个地方..我想离开这个充满痛苦回忆的地方...我想离开这里"),
            new Whisper(LangKeys.VoidWhisper.key(23), "我好像要死了..爸爸妈妈..他们肯定会伤心的吧...对不起...我是个坏孩子...."),
            new Whisper(LangKeys.VoidWhisper.key(24), "明明是他们强拉着我..我什么都没做..为什么只有我被全校通报..为什么没人相信我"),
            new Whisper(LangKeys.VoidWhisper.key(25), "冤枉...冤枉啊...我是无辜的..我是无辜的...不..不..不..真的不是我！！"),
            new Whisper(LangKeys.VoidWhisper.key(26), "像我这种人...这应该是最好的结局吧...我就不配...不配被爱...不配活着"),
            new Whisper(LangKeys.VoidWhisper.key(27), "为什么...我明明那么优秀...为什么..我难道...不够好吗...我明明..."),
            new Whisper(LangKeys.VoidWhisper.key(28), "还不够...我还不够...我还不够好...我必须更努力..我必须..更...."),
            new Whisper(LangKeys.VoidWhisper.key(29), "好累..债还不完..我要累死了吗..对不起啊..自己死掉留下你们..我真的好差劲啊"),
            new Whisper(LangKeys.VoidWhisper.key(30), "有这么可爱的妹妹..我真的很幸福..在最后都在我身边..陪着..我这辈子..没有遗憾"),
            new Whisper(LangKeys.VoidWhisper.key(31), "我喜欢这里...喜欢这里的一切..所以..我无论如何...都想再看一眼...再.."),
            new Whisper(LangKeys.VoidWhisper.key(32), "稍微有点困了...我就睡...睡一会...就一会........."),
            new Whisper(LangKeys.VoidWhisper.key(33), "她...根本不记得我..3年的努力..我果然还是这么不起眼...我...果然是个废物"),
            new Whisper(LangKeys.VoidWhisper.key(34), "呜呜呜...呜呜呜哇啊啊啊...我不想死...我不想死...呜呜...呜..我..还...."),
            new Whisper(LangKeys.VoidWhisper.key(35), "妈妈...我好想你..好想回去..好想回家..妈妈..对不起..都怪我不听话..对不起"),
            new Whisper(LangKeys.VoidWhisper.key(36), "谢谢你们...这个夏天...我过得很开心...我真的好开心...真的好喜欢这里..."),
            new Whisper(LangKeys.VoidWhisper.key(37), "下雪了...好漂亮...终于见到雪了呢......好冷...我会这样死掉吗...在雪中.."),
            new Whisper(LangKeys.VoidWhisper.key(38), "没事的...没事的...我可是...最强......怎么可能..死在这里....."),
            new Whisper(LangKeys.VoidWhisper.key(39), "喜欢你..对不起..其实..我也好喜欢你...对不起....直到现在才说出口.."),
            new Whisper(LangKeys.VoidWhisper.key(40), "呜啊啊啊啊啊啊啊啊........呜啊啊啊啊啊啊啊啊......呜啊啊啊啊啊啊啊啊"),
            new Whisper(LangKeys.VoidWhisper.key(41), "别救我....先救....孩子....我...还能坚持...还能...."),
            new Whisper(LangKeys.VoidWhisper.key(42), "多救一个是一个.....即使在这里死掉....我也必须....救人...快逃..别管我"),
            new Whisper(LangKeys.VoidWhisper.key(43), "它们来了....末日...来了....")
    };

    /**
     * Records the target's tick count at each accepted trigger; onLivingHurt reads it to enforce
     * TRIGGER_COOLDOWN per target.
     */
    private static final Map<LivingEntity, Long> lastTriggerTime = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Holds at most one pending hit per entity, because put replaces any earlier entry for the
     * same target.
     */
    private static final Map<LivingEntity, DelayedDamageData> pendingDamages = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Checked with a strict less-than, so a target triggered at tick 200 ignores hits through 299
     * and can trigger again at 300.
     */
    private static final int TRIGGER_COOLDOWN = 100; // 5秒冷却（100 tick）

    static {
        // Fails class initialisation if the array and the fixed language-key count disagree, so a
        // mismatch surfaces when the effect class loads.
        if (WHISPERS.length != 44) {
            throw new IllegalStateException(
                    "void_whisper 台词数量不一致: 代码=" + WHISPERS.length + " 语言键=44"
            );
        }
    }

    /**
     * Draws an index from the supplied RandomSource, bounded by the array length, so every whisper
     * is eligible.
     */
    private static Whisper randomWhisper(RandomSource random) {
        return WHISPERS[random.m_188503_(WHISPERS.length)];
    }

    public VoidWhisperEffect() {
        // Registers the effect as harmful with the colour value 0x1A1A2E.
        super(MobEffectCategory.HARMFUL, 0x1A1A2E);
    }

    @Override
    public void m_6742_(LivingEntity livingEntity, int amplifier) {
        // Reuses the entity's own random source for both the sound choice and the pitch.
        RandomSource random = livingEntity.m_217043_();

        // 处理延迟伤害
        processPendingDamage(livingEntity);

        // 基础间隔为60 ticks（3秒），每增加一级等级减少20 ticks（1秒）
        int baseInterval = 60;
        int minInterval = 5;
        // Caps the level at 3, so amplifiers 2 and above share the same sound and damage
        // intervals.
        int level = Math.min(amplifier + 1, 3);
        // For example, amplifier 0 gives 60 - 20 = 40 ticks and amplifier 1 gives 20; amplifier 2
        // gives 0, which the floor raises to 5.
        int effectInterval = Math.max(baseInterval - (level * 20), minInterval);

        // 声音效果（仅玩家）
        if (livingEntity instanceof Player player) {
            // Uses the player's tick counter modulo the interval, so the sound fires on fixed
            // multiples of the interval rather than on a per-player timer.
            if (player.f_19797_ % effectInterval == 0) {
                SoundEvent selectedSound = VOID_SOUNDS.get(random.m_188503_(VOID_SOUNDS.size()));
                // Plays the sound at the player's position with volume 1.0 and a pitch spread
                // between 0.8 and 1.2.
                player.m_9236_().m_6263_(
                        null,
                        player.m_20185_(),
                        player.m_20186_(),
                        player.m_20189_(),
                        selectedSound,
                        player.m_5720_(),
                        1.0f,
                        0.8f + random.m_188501_() * 0.4f
                );

                // Guards only the overlay call; the sound above plays regardless of this check.
                if (player.m_9236_().m_5776_()) {
                    displayJitteryText(player);
                }
            }
        }

        // 非玩家实体伤害
        if (!(livingEntity instanceof Player)) {
            // The interval is chosen from the capped level: level 1 uses 40 ticks, level 2 uses 20
            // and level 3 uses 10.
            int damageInterval;
            switch (level) {
                case 2 -> damageInterval = 20;
                case 3 -> damageInterval = 10;
                default -> damageInterval = 40;
            }

            if (livingEntity.f_19797_ % damageInterval == 0) {
                // The damage uses the uncapped amplifier. For example, amplifier 0 deals 1.0 and
                // amplifier 4 deals 1.0 + 2.0 = 3.0, even though amplifier 4 keeps the level-3
                // interval.
                float damage = 1.0f + (amplifier * 0.5f);
                livingEntity.m_6469_(livingEntity.m_269291_().m_269425_(), damage);
                // Clears the field after each periodic hit, so the next scheduled hit or delayed
                // bonus is not cut short by the previous one.
                livingEntity.f_19802_ = 0;
            }
        }

        super.m_6742_(livingEntity, amplifier);
    }

    /**
     * Runs from m_6742_, so a pending hit is only settled on an entity whose effect is still
     * ticking.
     */
    private void processPendingDamage(LivingEntity target) {
        DelayedDamageData pending = pendingDamages.get(target);
        if (pending == null) return;

        // 检查是否到达执行时间
        if (target.f_19797_ < pending.scheduledTick) {
            // Keeps the entry until the entity's tick count reaches the scheduled tick, which is
            // one tick after the triggering hit.
            return;
        }

        // 检查目标是否仍然拥有该效果（防止已过期）
        MobEffectInstance effectInstance = target.m_21124_(EffectInit.VOID_WHISPER.get());
        // If the effect has ended by the time the scheduled tick arrives, no damage is dealt, but
        // the entry is still removed below.
        if (effectInstance != null) {
            // 重置无敌时间，确保伤害能够生效
            target.f_19802_ = 0;

            // 应用攻击伤害
            if (pending.attacker != null && pending.attacker.m_6084_()) {
                // 使用玩家作为伤害来源
                target.m_6469_(
                        target.m_269291_().m_269104_(pending.attacker, pending.attacker),
                        pending.damageAmount
                );
            } else {
                // 备用：使用魔法伤害
                target.m_6469_(target.m_269291_().m_269425_(), pending.damageAmount);
            }
        }

        // 移除已处理的延迟伤害
        pendingDamages.remove(target);
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // Only hits whose source entity is a Player start the bonus sequence; the magic-damage
        // fallback below does not count as a player hit.
        if (event.getSource().m_7639_() instanceof Player attacker) {
            LivingEntity target = event.getEntity();
            MobEffectInstance effectInstance = target.m_21124_(EffectInit.VOID_WHISPER.get());

            if (effectInstance == null) return;

            long currentTick = target.f_19797_;
            Long lastTick = lastTriggerTime.get(target);

            // The delayed bonus hit re-enters this handler with the same attacker one tick later.
            // This check returns early at that point, which stops the bonus from scheduling
            // another bonus.
            if (lastTick != null && (currentTick - lastTick) < TRIGGER_COOLDOWN) {
                return;
            }

            // 应用药水效果
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120, 3, false, false, true));

            // 计算攻击伤害：基础伤害 * 1.5
            double attackDamage = attacker.m_21172_(Attributes.f_22281_);
            // Falls back to the attribute's current value when the first lookup yields zero or
            // less.
            if (attackDamage <= 0) {
                // 如果基础值不大于0，使用属性的当前值
                attackDamage = attacker.m_21133_(Attributes.f_22281_);
            }

            // 计算实际伤害 = 攻击伤害 * 1.5
            float extraDamage = (float)(attackDamage * 1.5);
            // 基础伤害是10伤害 + 攻击伤害倍率
            float totalDamage = 10.0f + extraDamage;

            // 不立即应用伤害，而是记录到延迟伤害Map中
            // 设置1 tick后执行攻击
            pendingDamages.put(target, new DelayedDamageData(totalDamage, currentTick + 1, attacker));
            // Stores the trigger time only after the hit is scheduled, so a rejected hit leaves
            // the cooldown unchanged.
            lastTriggerTime.put(target, currentTick);
        }
    }

    /**
     * Picks a random whisper and a random colour from the overlay's palette, then forwards them
     * with fixed jitter, duration and alpha.
     */
    private void displayJitteryText(Player player) {
        RandomSource random = player.m_217043_();
        Whisper whisper = randomWhisper(random);
        float jitterIntensity = 0.3f;
        int duration = 360;  // 18秒 * 20 ticks = 360 ticks
        int color = VoidWhisperOverlay.DARK_COLORS[random.m_188503_(VoidWhisperOverlay.DARK_COLORS.length)];
        float alpha = 0.8f;

        VoidWhisperOverlay.displayJitteryText(whisper.langKey(), whisper.fallback(), jitterIntensity, duration, color, alpha);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Returns true for any duration and amplifier, so all throttling depends on the modulo
        // checks in m_6742_.
        return true;
    }

    // 延迟伤害数据类
    private static class DelayedDamageData {
        private final float damageAmount;
        /**
         * Compared against the target's tick counter; it is set to the trigger tick plus one.
         */
        private final long scheduledTick;
        /**
         * Used as the damage source if still present and passing its m_6084_ check when the hit
         * lands; otherwise magic damage is used.
         */
        private final Player attacker;

        public DelayedDamageData(float damageAmount, long scheduledTick, Player attacker) {
            this.damageAmount = damageAmount;
            this.scheduledTick = scheduledTick;
            this.attacker = attacker;
        }
    }
}
