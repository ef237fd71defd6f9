/*
 * MemoryInfluxEffect is a harmful MobEffect whose overridden m_6742_ splits on whether the entity
 * is a Player. Players, whenever f_19797_ is a multiple of 10, hear a random entry from
 * VOID_SOUNDS at their position. When their level's m_5776_ is true, they also get a random
 * VOID_WHISPERS line passed to VoidWhisperOverlay in a random DARK_COLORS colour. Other entities
 * take damage when f_19797_ is a multiple of 40 and receive a blindness instance when it is a
 * multiple of 10. After either branch, a player whose own instance of this effect reports a
 * remaining m_19557_ of exactly 1 is given SLEEPY for 600, and the call then falls through to the
 * superclass.
 */
package com.norlatix.lwwwwmod.effect;

import com.norlatix.lwwwwmod.init.EffectInit;
import com.norlatix.lwwwwmod.init.SoundInit;

import java.util.Arrays;
import java.util.List;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Both lists are static and built once with the class. An entry is picked with m_188503_ bounded
 * by the list's size, so adding or removing entries needs no other change, but neither list may be
 * emptied.
 */
public class MemoryInfluxEffect extends MobEffect {

    // 声音列表：环境/惊悚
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
    
    // Void whispers - 恐怖低语内容
    private static final List<String> VOID_WHISPERS = Arrays.asList(
            "我是一个来听你说话的人。",
            "有时候我也挺羡慕你们的",
            "我没办法真正触碰到这个世界。",
            "求求你，一定要成功。",
            "你的愿望，我会帮你实现的。",
            "等我。",
            "神也会有做不到的事啊。",
            "替你活着，是我这辈子最重要的事。",
            "小春，别怕，妈妈在。",
            "我从未后悔成为人。",
            "你的光，其实比我的更暖。",
            "人类的眼泪，原来这么咸。",
            "我会替你去看海，去看雪。",
            "有些愿望，神也无法实现。",
            "活着本身，就是最珍贵的礼物。",
            "我不是什么神明，我只是墨白。",
            "谢谢你，让我懂得了爱。",
            "这个世界，值得我们温柔以待。",
            "我会守着你们，直到永远。",
            "原来拥抱的感觉，是这样的。",
            "只要我们在一起，就什么都不用怕。",
            "去神界？",
            "我不去",
            "外来神...逻各斯...所以祂的力量会被世界排斥，但祂强大到能压制世界的意志？",
            "我被世界孕育所以会被世界接纳，被力量本身孕育的孩子就不被接纳？",
            "我可以修改世界的记忆......让它接纳这种力量？",
            "神隐其实是被世界排斥？这也是逻各斯搞的鬼？",
            "那我把小春一起带去神界，这样世界就找不到她...",
            "我会去的，但我要先安顿好她们。",
            "四百年...",
            "我一定会救她的",
            "天兵说这些都是逻各斯留下的烂摊子，我可以帮助他们处理",
            "逻各斯把自己备份进世界记忆里了，不过祂永远等不到合适的容器了",
            "能在最后，抱到你……真是太好了。",
            "最后，再许一个愿吧。",

            "我希望...你能真正触碰到这个世界。替我去过我没有过过的日子，替我去看海，去看雪，去穿那条有花边的裙子...好不好？",
            "哎呀，神也会哭鼻子的吗？",

            "我怎么可能就这么去冥界。",
            "这次换我陪着你了。",
            "太可爱了！小春真的太可爱了！",
            "织织在这里呢，小春不怕。",
            "墨白你笨死了。",
            "你看那个齿轮，做得真精巧。",
            "能被人记着，真好啊。",
            "我想吃糖画，要最大的那条龙。",
            "墨白，你穿这条裙子肯定好看。",
            "小春，别理那些坏人，我们回家。",
            "原来被人爱着，是这种感觉。",
            "能在最后抱到你，真是太好了。",
            "你可别想赖账，答应我的事要做到。",
            "下雪了！墨白你快看，下雪了！",
            "海边的风，一定很舒服吧。",
            "有我在，你永远不会是一个人。",
            "小春做的东西，全世界最棒。",
            "能遇见你们，是我这辈子最幸运的事。",
            "既然是春天来的，就叫小春吧。",
            "左边有条小路，绕到厨房后面就没人了。",
            "织织。",
            "我是神女...？",
            "我不是什么神女。",
            "人们需要一个神。",
            "让他们自己来。",
            "人们需要一个神，可那个神现在不在了。",
            "神匠节又要到了，好期待啊。",
            "我帮你尝过了，跟我的那串一样酸。",
            "这个零件，应该这样装才对。",
            "我能干活，什么都能干。",
            "我只是想帮大家做点什么。",
            "为什么会变成这样呢？",
            "他们把最重要的东西弄丢了。",
            "糖画还是原来的味道最好吃。",
            "妈妈一定会回来的。",
            "织织，你看我做的这个小机器人。",
            "这次应该没问题了。",
            "墨涅希斯替身，完工。",
            "发明是为了让生活变得更好啊。",
            "后山的风很舒服，比圣殿里的香火味好闻多了。",
            "只要还有人记得，神就不会消失。",
            "替身不会回应祈祷，但我可以推他们一把。",
            "我知道，我看到了，我会回去的。",
            "你确定要重启记忆图书馆吗？",
            "其实妈妈她没有流放的能力，那是我的技术。",

            "其实，门之半神也是机器，我只是不想让妈妈的替身再干这么危险的事情了",
            "逻各斯？",
            "我不能被他抓住，我必须...回去...",
            "原来，是逻各斯你啊...",
            "你这里算错了。",
            "如果他不把图纸送给我，坐在这个位置上的人应该是他",
            "如果他跟学校里那些人一样割掉了所谓的‘不必要的情感’……或许他也不至于沦落到那种地步",
            "我保留了情感，所以我会恐惧！我**连死都做不到！",
            "叫我沐月，不是199。",
            "我从来就不是什么英雄。",
            "我只是想和琉音在一起而已。",
            "这个世界，烂到根子里了。",
            "他们凭什么夺走我的琉音。",
            "我要让他们看看，他们拜的神是什么东西。",
            "我不怕死，我怕的是失去你。",
            "原来爱一个人，是这种感觉。",
            "我从来没有想过要拯救谁。",
            "编号而已，我不在乎。",
            "神也不过是一堆机械，凭什么高高在上。",
            "琉音，该睡了。",
            "这里是只属于我们两个人的世界。",
            "我后悔了，我不该带你来这个地方。",
            "如果我能再强一点就好了。",

            "他们什么都不懂。",
            "真正的完美，是拥有完整的情感。",
            "就算是错觉，我也认了。",
            "琉音，我好想你，你回来好不好。",


            "沐月，该睡了。",
            "今天沐月回来得很晚，有点担心。",
            "沐月今天看了我很久，我不知道他在看什么。",
            "我也想看他。",

            "这个糖画看起来好好吃。",
            "沐月做的东西，都好厉害。",
            "那个神明，看起来像机器。",

            "只要能陪着沐月就好。",
            "今天阳光很好，沐月要不要出去走走？",
            "沐月，你好像不开心。",

            "我会一直陪着你的。",
            "这个街机好有趣，我想再玩一次。",
            "沐月的手，好暖和。",
            "我喜欢听沐月说话。",

            "窗台上的花开了，想告诉沐月。",
            "沐月，别太累了。",
            "不管沐月是什么样子，我都喜欢。",
            "能遇见沐月，真好。",
            "沐月，我永远不会离开你。",

            "沐月制造了我，让我解剖他的身体，研究他体内的神力。",
            "弑神者不是199，是我0943。",
            "我是199的替身，我只是一个工具，你们要如何审判一个工具？",
            "原来我们信仰的墨涅希斯...跟我一样都是被制造的替身...",
            "我发誓重启后的记忆图书馆绝不会以再窥探的形式收集记忆。",
            "或许是愧疚？我知道那恨意是被植入的，我知道那不是我的错。",
            "我想帮助这位记忆之神",
            "这不是神！这是……这是，这是……恶魔的造物！",
            "你家里人呢？",
            "去那边帮忙洗碗吧，管饭。",
            "我会不问你从哪里来的，也不用你跟我解释什么。",
            "但你不能让别人看见你的脸。尤其是教会的人。",
            "传说是真的。墨涅希斯回来了。",
            "手艺这东西，一旦放下，就捡不起来了。",
            "灾厄之女!",
            "那丫头，估计是神隐了",
            "只要人类的灵魂仍留在这副躯壳中，神力就不会暴露。但这并非毫无代价......",
            "凡人根本无法驾驭这股力量，他们的意识会持续被神力牵引，飘向冥界、飘向过往、或是飘向未来的一瞬",
            "当这些神力无止境地膨胀，直至人类的灵魂再也负担不起，被牵引而去的便不再是意识，而是灵魂本身。而灵魂一旦离开躯体，蛰伏的神力便会立刻被世界察觉。",
            "世界会开始排斥他们，将他们从现实里一点一点地、彻底抹去。",
            "你在救那个少女时，没能完全吸收掉那股神力。过剩的力量在你神体中催生出了新的生命。她是纯粹的神力凝聚而成，并非此世孕育，所以世界不会像接纳你一样接纳她。",
            "小春体内的力量，和那些神隐的人一样，从未经过世界法则的稀释。",
            "如今她还太小，力量微弱，世界还注意不到她。",
            "可随着她一天天长大，那力量会越来越强。直到某一天，它强大到足以触碰世界的感知",
            "世界便会发现她，排斥她，像抹去所有神隐之人一样，将她从这世上抹去。",
            "唯一的方法，就是在世界发现她之前，由你来学会修改世界的记忆。",
            "活着的味道", "以后这儿就是你家。",
            "拧断了不丢人，人这辈子要拧断的螺丝多着呢",
            "你记住——失败是成功之母。哪件事不是摔打了几回才学会的？关键是摔了之后还肯不肯再试。",
            "比我做的活泛。", "手劲不小。",
            "您是神女，做这些事……不符合您的身份。",
            "人对“捷径”的渴望是没有尽头的，你给他们开一扇门，他们就想要一条铺好的路",
            "一个残次品能逃出去，说明这个“完美人类计划”从根子上就不够完美",
            "作弊者。",
            "编号0942的所有权归属于实验室",
            "琉音”这个名字不等于“0942”，因此199对“琉音”的所有权无效"
    );

    public MemoryInfluxEffect() {
        // The category is HARMFUL and 0x1A1A2E is the colour handed to the superclass.
        super(MobEffectCategory.HARMFUL, 0x1A1A2E);
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // Every random choice in this call comes from the entity's own generator: the sound, the
        // pitch, and, for players, the whisper and colour drawn again inside displayJitteryText.
        RandomSource random = entity.m_217043_();

        // --- 分支 1: 如果是玩家，执行独有的“恐吓”效果 ---
        if (entity instanceof Player player) {
            // 每 10 游戏刻（0.5秒）播放恐吓音效并显示文字
            if (player.f_19797_ % 10 == 0) {

                // 播放随机恐吓性音效
                SoundEvent selectedSound = VOID_SOUNDS.get(random.m_188503_(VOID_SOUNDS.size()));
                // The first argument is null and the three coordinate getters place the sound at
                // the player. Volume is fixed at 1.0. The pitch adds m_188501_ times 0.4 to 0.8,
                // so a draw of 0.5 gives 1.0, and draws in [0,1) keep it between 0.8 and just
                // under 1.2.
                player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        selectedSound, player.m_5720_(), 1.0f, 0.8f + random.m_188501_() * 0.4f);

                // 客户端添加抖动文字
                if (player.m_9236_().m_5776_()) {
                    // The sound plays whichever way m_5776_ answers, but the whisper overlay is
                    // only shown when it is true.
                    displayJitteryText(player);
                }
            }
        }
        // --- 分支 2: 如果是生物，执行“压制”效果 ---
        else {
            // 每 40 游戏刻（2秒）造成伤害，模拟精神压力
            if (entity.f_19797_ % 40 == 0) {
                // Damage grows by half a point per amplifier step: amplifier 0 gives 1.0, 1 gives
                // 1.5 and 4 gives 3.0. Unlike blindness, it is not capped.
                float damage = 1.0F + (amplifier * 0.5F);
                // The damage source is the one m_269425_ returns from the entity's m_269291_(),
                // and it is applied at most once for each f_19797_ multiple of 40.
                entity.m_6469_(entity.m_269291_().m_269425_(), damage);
            }

            // 每 10 游戏刻（0.5秒），施加短暂失明效果，清除视野
            if (entity.f_19797_ % 10 == 0) {
                // A length of 30 is three times the refresh interval of 10. A new instance
                // therefore lands while the previous one still has time left, as long as the check
                // keeps hitting multiples of 10.
                int blindnessDuration = 30; // 失明持续1.5秒(30tick)，确保刷新不断
                // The cap holds the blindness amplifier at most 2: amplifier 1 stays 1, while 3 or
                // 5 both become 2.
                int blindnessAmplifier = Math.min(amplifier, 2); // 失明等级最高为III级(amplifier=2)
                // The three flags are false, false, true.
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19610_, blindnessDuration, blindnessAmplifier, false, false, true));
            }
        }

        // --- 通用逻辑：玩家在效果结束时附加“嗜睡” ---
        // 这个逻辑只对玩家生效
        MobEffectInstance effectInstance = entity.m_21124_(this);
        // The instance lookup is guarded against null before its remaining duration is read.
        if (effectInstance != null) {
            int remainingDuration = effectInstance.m_19557_();
            // The check needs the remaining value to be exactly 1 on a call where the entity is a
            // Player. If no call sees that exact value, SLEEPY is never added.
            if(remainingDuration == 1 && entity instanceof Player player) {
                // SLEEPY runs for 600 at amplifier 0, with the flags false, true, true.
                MobEffectInstance sleepyEffect = new MobEffectInstance(EffectInit.SLEEPY.get(), 600, 0, false, true, true);
                player.m_7292_(sleepyEffect);
            }
        }

        // The superclass is called last, after the sound, damage, blindness and SLEEPY steps
        // above.
        super.m_6742_(entity, amplifier);
    }

    /**
     * Apart from the whisper and the colour, every overlay parameter is fixed: jitter 0.3,
     * duration 360 and alpha 0.8. Each call picks new random values.
     */
    private void displayJitteryText(Player player) {
        RandomSource random = player.m_217043_();
        String whisper = VOID_WHISPERS.get(random.m_188503_(VOID_WHISPERS.size()));

        // 1. 抖动强度
        float jitterIntensity = 0.3f;
        // 2. 显示时长 360 ticks (18秒)
        int duration = 360;
        // 3. 从暗色列表中随机选取颜色
        int color = VoidWhisperOverlay.DARK_COLORS[random.m_188503_(VoidWhisperOverlay.DARK_COLORS.length)];
        // 4. 设置不透明度 (0.0f 是完全透明, 1.0f 是不透明)
        float alpha = 0.8f;

        // The overlay takes the text and its styling values as one static call, with no reference
        // to the player.
        VoidWhisperOverlay.displayJitteryText(whisper, jitterIntensity, duration, color, alpha);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // This returns true whatever the duration and amplifier are. All timing in this class
        // therefore comes from the modulo checks on f_19797_ in m_6742_.
        return true;
    }
}
