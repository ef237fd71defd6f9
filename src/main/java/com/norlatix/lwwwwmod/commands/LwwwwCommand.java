/*
 * Registers one operator-only /lwwww command tree on a Brigadier dispatcher. Each branch parses
 * its arguments and hands them to a private static handler. The handlers read or change state held
 * by other classes: erosion stage, time lock, affinity attribute and the secret-cache limit. Each
 * handler then reports back to the command source and returns an int as the command result. The
 * textparticle and simpletextparticle branches share the same layout: a lang subtree built by
 * langTextParticleNode, a fully custom form, and ten fixed style presets. These funnel into three
 * spawn helpers, which differ only in the particle options type they build. The class holds no
 * mutable state, only the colour and scale constants that the presets use.
 */
package com.norlatix.lwwwwmod.commands;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.client.particle.SimpleTextParticleOptions;
import com.norlatix.lwwwwmod.client.particle.TextParticleOptions;
import com.norlatix.lwwwwmod.config.NeonErosionConfig;
import com.norlatix.lwwwwmod.dimension.ModDimensions;
import com.norlatix.lwwwwmod.dimension.TimeLockManager;
import com.norlatix.lwwwwmod.events.neonerosion.NeonErosionManager;
import com.norlatix.lwwwwmod.events.neonerosion.NeonErosionSpawner;
import com.norlatix.lwwwwmod.network.OpenDialoguePacket;
import com.norlatix.lwwwwmod.network.handler.NetworkHandler;
import com.norlatix.lwwwwmod.spawn.HorrorSpawnManager;
import com.norlatix.lwwwwmod.util.NeonCradleManager;
import com.norlatix.lwwwwmod.util.SecretCache;
import com.norlatix.lwwwwmod.util.TranslatedText;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.Collection;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 命令 /lwwww
 * 
 * <pre>
 * 子命令：
 * - /lwwww opendialogue <scene>   打开对话场景
 * - /lwwww horrorstatus           查看恐怖生物生成状态
 * - /lwwww neoncradlestatus       查看霓虹摇篮生成状态
 * - /lwwww neonaffinity
 * set <targets> <level>    设置霓虹亲和等级
 * get <target>             查看霓虹亲和等级
 * - /lwwww secretcache
 * set <targets> <value>    设置秘藏佩戴上限
 * get <target>             查看秘藏佩戴上限
 * - /lwwww textparticle         在指定位置生成文字粒子
 * </pre>
 */
public class LwwwwCommand {
    // ================== 颜色常量定义 ==================
    private static final int COLOR_RED = 0xFF5555; // 警告
    /**
     * Each colour is a packed 24-bit 0xRRGGBB integer, the same range the color argument accepts
     * (0 to 0xFFFFFF). A preset therefore reaches the particle options in exactly the form a typed
     * colour would; for example, COLOR_RED equals typing 16733525.
     */
    private static final int COLOR_GREEN = 0x55FF55; // 成功
    private static final int COLOR_BLUE = 0x5555FF;
    private static final int COLOR_YELLOW = 0xFFFF55; // 普通
    private static final int COLOR_PURPLE = 0xFF55FF; // 魔法
    private static final int COLOR_CYAN = 0x55FFFF; // 备注
    private static final int COLOR_WHITE = 0xFFFFFF; // 清晰
    private static final int COLOR_ORANGE = 0xFFAA55; // 高温
    private static final int COLOR_PINK = 0xFFAADD; // 可爱
    private static final int COLOR_GOLD = 0xFFD700; // 黄金

    // ================== 缩放常量定义 ==================
    private static final float SCALE_SMALL = 0.8f;
    /**
     * Presets pass these floats directly, while typed scales are integers 1 to 50 divided by 10
     * (0.1 to 5.0). SCALE_SMALL, SCALE_NORMAL, SCALE_LARGE and SCALE_HUGE therefore match typing
     * 8, 10, 15 and 20.
     */
    private static final float SCALE_NORMAL = 1.0f;
    private static final float SCALE_LARGE = 1.5f;
    private static final float SCALE_HUGE = 2.0f;

    /**
     * Builds the whole tree in a single dispatcher.register call, so every subcommand hangs off
     * the same root node. Integer bounds are enforced by Brigadier before any handler runs:
     * neonaffinity level is -255..255, secretcache value is 1..100, particle scale is 1..50,
     * timelock time is 0..23999 and setstage is 0..255. A typed particle scale is divided by 10.0f
     * in the lambda, so 15 becomes 1.5f. Under secretcache, set and add each offer a bare value
     * form that targets the executing player, and a targets-then-value form.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires check sits on the root, so it gates every branch below it. The timelock
        // shortcuts map day and noon both to 6000, and night and midnight both to 16000, through
        // the same executeSetTimeLock handler used for a typed time. The preset subtrees for
        // textparticle and simpletextparticle are written out separately, but they hold the same
        // ten names with the same scale and colour pairs. A change to one preset must be repeated
        // in both trees and in langTextParticleNode to keep all three in step.
        dispatcher.register(Commands.m_82127_("lwwww")
                .requires(source -> source.m_6761_(2)) // OP等级2

                // /lwwww opendialogue <scene>
                .then(Commands.m_82127_("opendialogue")
                        .then(Commands.m_82129_("scene", StringArgumentType.word())
                                .executes(context -> executeOpenDialogue(context,
                                        StringArgumentType.getString(context, "scene")))))

                // /lwwww horrorstatus
                .then(Commands.m_82127_("horrorstatus")
                        .executes(LwwwwCommand::executeHorrorStatus))

                // /lwwww neoncradlestatus
                .then(Commands.m_82127_("neoncradlestatus")
                        .executes(LwwwwCommand::executeNeonCradleStatus))

                // /lwwww neonaffinity set <targets> <level>
                .then(Commands.m_82127_("neonaffinity")
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                                        .then(Commands.m_82129_("level", IntegerArgumentType.integer(-255, 255))
                                                .executes(context -> setNeonAffinityLevel(context,
                                                        EntityArgument.m_91461_(context, "targets"),
                                                        IntegerArgumentType.getInteger(context, "level"))))))
                        .then(Commands.m_82127_("get")
                                .then(Commands.m_82129_("target", EntityArgument.m_91449_())
                                        .executes(context -> getNeonAffinityLevel(context,
                                                EntityArgument.m_91452_(context, "target"))))))

                // /lwwww secretcache set <targets> <value>
                // /lwwww secretcache get <target>
                .then(Commands.m_82127_("secretcache")
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82129_("value", IntegerArgumentType.integer(1, 100))
                                        .executes(context -> setSecretCacheLimitSelf(context,
                                                IntegerArgumentType.getInteger(context, "value"))))
                                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                        .then(Commands.m_82129_("value", IntegerArgumentType.integer(1, 100))
                                                .executes(context -> setSecretCacheLimit(context,
                                                        EntityArgument.m_91477_(context, "targets"),
                                                        IntegerArgumentType.getInteger(context, "value"))))))
                        .then(Commands.m_82127_("add")
                                .then(Commands.m_82129_("value", IntegerArgumentType.integer(1, 100))
                                        .executes(context -> addSecretCacheLimitSelf(context,
                                                IntegerArgumentType.getInteger(context, "value"))))
                                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                        .then(Commands.m_82129_("value", IntegerArgumentType.integer(1, 100))
                                                .executes(context -> addSecretCacheLimit(context,
                                                        EntityArgument.m_91477_(context, "targets"),
                                                        IntegerArgumentType.getInteger(context, "value"))))))
                        .then(Commands.m_82127_("get")
                                .executes(LwwwwCommand::getSecretCacheLimitSelf)
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(context -> getSecretCacheLimit(context,
                                                EntityArgument.m_91474_(context, "target"))))))

                // ==================== /lwwww textparticle 系列 ====================
                // 完全自定义（pos + scale + color + text）
                // 预设子命令（简化输入）
                .then(Commands.m_82127_("textparticle")
                        .then(langTextParticleNode(false))
                        // 完整自定义
                        .then(Commands.m_82129_("pos", Vec3Argument.m_120841_())
                                .then(Commands.m_82129_("scale", IntegerArgumentType.integer(1, 50))
                                        .then(Commands.m_82129_("color", IntegerArgumentType.integer(0, 0xFFFFFF))
                                                .then(Commands.m_82129_("text", StringArgumentType.string())
                                                        .executes(context -> spawnTextParticleFull(
                                                                context,
                                                                Vec3Argument.m_120844_(context, "pos"),
                                                                IntegerArgumentType.getInteger(context, "scale")
                                                                        / 10.0f,
                                                                IntegerArgumentType.getInteger(context, "color"),
                                                                StringArgumentType.getString(context, "text")))))))
                        // 预设子命令
                        .then(Commands.m_82127_("preset")
                                .then(Commands.m_82127_("warning") // 警告样式
                                        .then(Commands.m_82129_("pos", Vec3Argument.m_120841_())
                                                .then(Commands.m_82129_("text", StringArgumentType.string())
                                                        .executes(context -> spawnTextParticleFull(
                                                                context,
                                                                Vec3Argument.m_120844_(context, "pos"),
                                                                SCALE_HUGE,
                                                                COLOR_RED,
                                                                StringArgumentType.getString(context, "text"))))))
                                .then(Commands.m_82127_("success") // 成功样式
                                        .then(Commands.m_82129_("pos", Vec3Argument.m_120841_())
                                                .then(Commands.m_82129_("text", StringArgumentType.string())
                                                        .executes(context -> spawnTextParticleFull(
                                                                context,
                                                                Vec3Argument.m_120844_(context, "pos"),
                                                                SCALE_NORMAL,
                                                                COLOR_GREEN,
                                                                StringArgumentType.getString(context, "text"))))))
                                .then(Commands.m_82127_("info") // 信息样式
                                        .then(Commands.m_82129_("pos", Vec3Argument.m_120841_())
                                                .then(Commands.m_82129_("text", StringArgumentType.string())
                                                        .executes(context -> spawnTextParticleFull(
                                                                context,
                                                                Vec3Argument.m_120844_(context, "pos"),
                                                                SCALE_LARGE,
                                                                COLOR_GOLD,
                                                                StringArgumentType.getString(context, "text"))))))
                                .then(Commands.m_82127_("note") // 备注样式
                                        .then(Commands.m_82129_("pos", Vec3Argument.m_120841_())
                                                .then(Commands.m_82129_("text", StringArgumentType.string())
                                                        .executes(context -> spawnTextParticleFull(
                                                                context,
                                                                Vec3Argument.m_120844_(context, "pos"),
                                                                SCALE_SMALL,
                                                                COLOR_CYAN,
                                                                StringArgumentType.getString(context, "text"))))))
                                .then(Commands.m_82127_("magic") // 魔法样式
                                        .then(Commands.m_82129_("pos", Vec3Argument.m_120841_())
                                                .then(Commands.m_82129_("text", StringArgumentType.string())
                                                        .executes(context -> spawnTextParticleFull(
                                                                context,
                                                                Vec3Argument.m_120844_(context, "pos"),
                                                                SCALE_NORMAL,
                                                                COLOR_PURPLE,
                                                                StringArgumentType.getString(context, "text"))))))
                                .then(Commands.m_82127_("normal") // 普通样式
                                        .then(Commands.m_82129_("pos", Vec3Argument.m_120841_())
                                                .then(Commands.m_82129_("text", StringArgumentType.string())
                                                        .executes(context -> spawnTextParticleFull(
                                                                context,
                                                                Vec3Argument.m_120844_(context, "pos"),
                                                                SCALE_NORMAL,
                                                                COLOR_YELLOW,
                                                                StringArgumentType.getString(context, "text"))))))
                                .then(Commands.m_82127_("cute") // 可爱样式
                                        .then(Commands.m_82129_("pos", Vec3Argument.m_120841_())
                                                .then(Commands.m_82129_("text", StringArgumentType.string())
                                                        .executes(context -> spawnTextParticleFull(
                                                                context,
                                                                Vec3Argument.m_120844_(context, "pos"),
                                                                SCALE_LARGE,
                                                                COLOR_PINK,
                                                                StringArgumentType.getString(context, "text"))))))
                                .then(Commands.m_82127_("clear") // 清晰样式
                                        .then(Commands.m_82129_("pos", Vec3Argument.m_120841_())
                                                .then(Commands.m_82129_("text", StringArgumentType.string())
                                                        .executes(context -> spawnTextParticleFull(
                                                                context,
                                                                Vec3Argument.m_120844_(context, "pos"),
                                                                SCALE_NORMAL,
                                                                COLOR_WHITE,
                                                                StringArgumentType.getString(context, "text"))))))
                                .then(Commands.m_82127_("hot") // 高温样式
                                        .then(Commands.m_82129_("pos", Vec3Argument.m_120841_())
                                                .then(Commands.m_82129_("text", StringArgumentType.string())
                                                        .executes(context -> spawnTextParticleFull(
                                                                context,
                                                                Vec3Argument.m_120844_(context, "pos"),
                                                                SCALE_LARGE,
                                                                COLOR_ORANGE,
                                                                StringArgumentType.getString(context, "text"))))))
                                .then(Commands.m_82127_("hint") // 提示样式
                                        .then(Commands.m_82129_("pos", Vec3Argument.m_120841_())
                                                .then(Commands.m_82129_("text", StringArgumentType.string())
                                                        .executes(context -> spawnTextParticleFull(
                                                                context,
                                                                Vec3Argument.m_120844_(context, "pos"),
                                                                SCALE_SMALL,
                                                                COLOR_CYAN,
                                                                StringArgumentType.getString(context, "text"))))))))

                // ==================== /lwwww simpletextparticle 系列 ====================
                // 纯文本粒子（scale 控制字号）
                .then(Commands.m_82127_("simpletextparticle")
                        .then(langTextParticleNode(true))
                        .then(Commands.m_82129_("pos", Vec3Argument.m_120841_())
                                .then(Commands.m_82129_("scale", IntegerArgumentType.integer(1, 50))
                                        .then(Commands.m_82129_("color", IntegerArgumentType.integer(0, 0xFFFFFF))
                                                .then(Commands.m_82129_("text", StringArgumentType.string())
                                                        .executes(context -> spawnSimpleTextParticleFull(
                                                                context,
                                                                Vec3Argument.m_120844_(context, "pos"),
                                                                IntegerArgumentType.getInteger(context, "scale")
                                                                        / 10.0f,
                                                                IntegerArgumentType.getInteger(context, "color"),
                                                                StringArgumentType.getString(context, "text")))))))
                        // 预设子命令
                        .then(Commands.m_82127_("preset")
                                .then(Commands.m_82127_("warning")
                                        .then(Commands.m_82129_("pos", Vec3Argument.m_120841_())
                                                .then(Commands.m_82129_("text", StringArgumentType.string())
                                                        .executes(context -> spawnSimpleTextParticleFull(
                                                                context,
                                                                Vec3Argument.m_120844_(context, "pos"),
                                                                SCALE_HUGE,
                                                                COLOR_RED,
                                                                StringArgumentType.getString(context, "text"))))))
                                .then(Commands.m_82127_("success")
                                        .then(Commands.m_82129_("pos", Vec3Argument.m_120841_())
                                                .then(Commands.m_82129_("text", StringArgumentType.string())
                                                        .executes(context -> spawnSimpleTextParticleFull(
                                                                context,
                                                                Vec3Argument.m_120844_(context, "pos"),
                                                                SCALE_NORMAL,
                                                                COLOR_GREEN,
                                                                StringArgumentType.getString(context, "text"))))))
                                .then(Commands.m_82127_("info")
                                        .then(Commands.m_82129_("pos", Vec3Argument.m_120841_())
                                                .then(Commands.m_82129_("text", StringArgumentType.string())
                                                        .executes(context -> spawnSimpleTextParticleFull(
                                                                context,
                                                                Vec3Argument.m_120844_(context, "pos"),
                                                                SCALE_LARGE,
                                                                COLOR_GOLD,
                                                                StringArgumentType.getString(context, "text"))))))
                                .then(Commands.m_82127_("note")
                                        .then(Commands.m_82129_("pos", Vec3Argument.m_120841_())
                                                .then(Commands.m_82129_("text", StringArgumentType.string())
                                                        .executes(context -> spawnSimpleTextParticleFull(
                                                                context,
                                                                Vec3Argument.m_120844_(context, "pos"),
                                                                SCALE_SMALL,
                                                                COLOR_CYAN,
                                                                StringArgumentType.getString(context, "text"))))))
                                .then(Commands.m_82127_("magic")
                                        .then(Commands.m_82129_("pos", Vec3Argument.m_120841_())
                                                .then(Commands.m_82129_("text", StringArgumentType.string())
                                                        .executes(context -> spawnSimpleTextParticleFull(
                                                                context,
                                                                Vec3Argument.m_120844_(context, "pos"),
                                                                SCALE_NORMAL,
                                                                COLOR_PURPLE,
                                                                StringArgumentType.getString(context, "text"))))))
                                .then(Commands.m_82127_("normal")
                                        .then(Commands.m_82129_("pos", Vec3Argument.m_120841_())
                                                .then(Commands.m_82129_("text", StringArgumentType.string())
                                                        .executes(context -> spawnSimpleTextParticleFull(
                                                                context,
                                                                Vec3Argument.m_120844_(context, "pos"),
                                                                SCALE_NORMAL,
                                                                COLOR_YELLOW,
                                                                StringArgumentType.getString(context, "text"))))))
                                .then(Commands.m_82127_("cute")
                                        .then(Commands.m_82129_("pos", Vec3Argument.m_120841_())
                                                .then(Commands.m_82129_("text", StringArgumentType.string())
                                                        .executes(context -> spawnSimpleTextParticleFull(
                                                                context,
                                                                Vec3Argument.m_120844_(context, "pos"),
                                                                SCALE_LARGE,
                                                                COLOR_PINK,
                                                                StringArgumentType.getString(context, "text"))))))
                                .then(Commands.m_82127_("clear")
                                        .then(Commands.m_82129_("pos", Vec3Argument.m_120841_())
                                                .then(Commands.m_82129_("text", StringArgumentType.string())
                                                        .executes(context -> spawnSimpleTextParticleFull(
                                                                context,
                                                                Vec3Argument.m_120844_(context, "pos"),
                                                                SCALE_NORMAL,
                                                                COLOR_WHITE,
                                                                StringArgumentType.getString(context, "text"))))))
                                .then(Commands.m_82127_("hot")
                                        .then(Commands.m_82129_("pos", Vec3Argument.m_120841_())
                                                .then(Commands.m_82129_("text", StringArgumentType.string())
                                                        .executes(context -> spawnSimpleTextParticleFull(
                                                                context,
                                                                Vec3Argument.m_120844_(context, "pos"),
                                                                SCALE_LARGE,
                                                                COLOR_ORANGE,
                                                                StringArgumentType.getString(context, "text"))))))
                                .then(Commands.m_82127_("hint")
                                        .then(Commands.m_82129_("pos", Vec3Argument.m_120841_())
                                                .then(Commands.m_82129_("text", StringArgumentType.string())
                                                        .executes(context -> spawnSimpleTextParticleFull(
                                                                context,
                                                                Vec3Argument.m_120844_(context, "pos"),
                                                                SCALE_SMALL,
                                                                COLOR_CYAN,
                                                                StringArgumentType.getString(context, "text"))))))))
                // 41号维度时间锁定命令
                .then(Commands.m_82127_("timelock")
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82129_("time", IntegerArgumentType.integer(0, 23999))
                                        .executes(context -> executeSetTimeLock(context,
                                                IntegerArgumentType.getInteger(context, "time"))))
                                // 快捷时间设置选项
                                .then(Commands.m_82127_("day")
                                        .executes(context -> executeSetTimeLock(context, 6000)))
                                .then(Commands.m_82127_("noon")
                                        .executes(context -> executeSetTimeLock(context, 6000)))
                                .then(Commands.m_82127_("night")
                                        .executes(context -> executeSetTimeLock(context, 16000)))
                                .then(Commands.m_82127_("midnight")
                                        .executes(context -> executeSetTimeLock(context, 16000))))
                        .then(Commands.m_82127_("toggle")
                                .executes(LwwwwCommand::executeToggleTimeLock))
                        .then(Commands.m_82127_("status")
                                .executes(LwwwwCommand::executeTimeLockStatus)))

                // /lwwww neonerosion
                .then(Commands.m_82127_("neonerosion")
                        // /lwwww neonerosion status — 查看侵蚀阶段与进度
                        .then(Commands.m_82127_("status")
                                .executes(LwwwwCommand::executeNeonErosionStatus))
                        // /lwwww neonerosion mobs — 查看当前可生成的生物池
                        .then(Commands.m_82127_("mobs")
                                .executes(LwwwwCommand::executeNeonErosionMobs))
                        // /lwwww neonerosion setstage <stage> — 直接设置侵蚀阶段（调试用）
                        .then(Commands.m_82127_("setstage")
                                .then(Commands.m_82129_("stage", IntegerArgumentType.integer(0, 255))
                                        .executes(context -> executeNeonErosionSetStage(context,
                                                IntegerArgumentType.getInteger(context, "stage"))))))
        );
    }

    // ================== 霓虹侵蚀命令 ==================

    private static int executeNeonErosionStatus(CommandContext<CommandSourceStack> context) {
        // Prints the erosion status as separate lines and always returns 1, even when erosion is
        // disabled; the disabled state only shows in the second line. The stage and progress come
        // from NeonErosionManager, and the thresholds come from
        // NeonErosionConfig.INSTANCE.stageCounts.
        CommandSourceStack source = context.getSource();
        var cfg = NeonErosionConfig.INSTANCE;

        int stage = NeonErosionManager.getCurrentStage();
        int progress = NeonErosionManager.getCurrentStageProgress();
        int[] thresholds = cfg.stageCounts;
        // Here the stage total is the length of the threshold array, not getTotalStages() as in
        // the setstage handler. A stage equal to or above this length has no threshold left to
        // show.
        int total = thresholds.length;

        source.m_288197_(() -> Component.m_237113_("§d===== 霓虹侵蚀状态 ====="), false);
        source.m_288197_(() -> Component.m_237113_("§7启用: " + (cfg.isEnabled ? "§a是" : "§c否")), false);
        source.m_288197_(() -> Component.m_237113_("§7当前阶段: §e" + stage + " §7/ §e" + total), false);
        source.m_288197_(() -> Component.m_237113_("§7当前进度: §e" + progress), false);

        // This branch also keeps thresholds[stage] below from indexing past the array end. With
        // thresholds {100, 200, 300}, stage 3 prints the top-stage line instead. With an empty
        // array, total is 0, so every stage lands here.
        if (stage >= total) {
            source.m_288197_(() -> Component.m_237113_("§7已达到最高阶段。"), false);
        } else {
            // The threshold for the current stage is read at index stage, so stage 0 uses the
            // first entry. For example, with {100, 200, 300}, stage 1 and progress 150, need is
            // 200 and remain is 50.
            int need = thresholds[stage];
            // Clamps at zero, so progress already past the threshold shows as 0 remaining rather
            // than a negative number. For example, need 200 with progress 250 gives 0.
            int remain = Math.max(0, need - progress);
            source.m_288197_(() -> Component.m_237113_("§7本阶段阈值: §e" + need + " §7（还差 §e" + remain + "§7）"), false);
        }

        // 所有阶段阈值一览
        StringBuilder sb = new StringBuilder("§7全部阶段阈值: §e");
        // Joins the thresholds with a grey comma separator and puts no separator before the first
        // entry. For example, {100, 200} yields "§e100§7, §e200" after the prefix.
        for (int i = 0; i < thresholds.length; i++) {
            if (i > 0) sb.append("§7, §e");
            sb.append(thresholds[i]);
        }
        // An empty array leaves the prefix with no numbers after it, so this label is appended to
        // show that nothing is configured.
        if (thresholds.length == 0) sb.append("§7（未配置）");
        // The built text is fixed into a String before it is captured by the message supplier
        // lambda.
        String thresholdsLine = sb.toString();
        source.m_288197_(() -> Component.m_237113_(thresholdsLine), false);

        return 1;
    }

    private static int executeNeonErosionMobs(CommandContext<CommandSourceStack> context) {
        // Lists the entity types that erosion can spawn at the current stage. It returns 0 when
        // erosion is disabled or no stage has been entered, and 1 otherwise, including when both
        // pools are empty.
        CommandSourceStack source = context.getSource();

        // Checked first, so a disabled config reports the problem even when a stage value is
        // stored.
        if (!NeonErosionConfig.INSTANCE.isEnabled) {
            source.m_81352_(Component.m_237113_("§c霓虹侵蚀阶段未启用，无法查看生物池。"));
            return 0;
        }

        int stage = NeonErosionManager.getCurrentStage();

        // A stage of 0 means no stage has been entered, as the setstage message also states.
        // Nothing is built or listed in that case.
        if (stage < 1) {
            source.m_288197_(() -> Component.m_237113_("§7当前尚未进入任何霓虹侵蚀阶段。"), false);
            return 0;
        }

        // Both pools are built for the current stage before anything is printed. The same-type
        // pool is built even at stages 1 and 2, where the branch below never shows it.
        var differentPool = NeonErosionSpawner.buildDifferentTypePool(stage);
        var samePool = NeonErosionSpawner.buildSameTypePool(stage);

        source.m_288197_(() -> Component.m_237113_("§d===== 霓虹侵蚀 §e阶段 " + stage + " §d可生成生物 ====="), false);

        // 常规池
        source.m_288197_(() -> Component.m_237113_("§b[常规池]"), false);
        if (differentPool.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("  §7（空）"), false);
        } else {
            for (var type : differentPool) {
                // Each entry shows the type's display name next to its registry key. A type with
                // no key in ForgeRegistries.ENTITY_TYPES shows "unknown" instead of failing.
                var name = type.m_20676_();
                var key = ForgeRegistries.ENTITY_TYPES.getKey(type);
                String id = key != null ? key.toString() : "unknown";
                String line = "  §7- §f" + name.getString() + " §8(" + id + ")";
                source.m_288197_(() -> Component.m_237113_(line), false);
            }
        }

        // 同类检查池
        source.m_288197_(() -> Component.m_237113_("§b[同类检查池]"), false);
        // The stage check comes before the emptiness check, so below stage 3 the same-type pool's
        // contents are never listed, whatever buildSameTypePool returned.
        if (stage < 3) {
            source.m_288197_(() -> Component.m_237113_("  §7达到阶段 3 后启用"), false);
        } else if (samePool.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("  §7（空）"), false);
        } else {
            // Uses the same line format as the regular pool above, so the two lists line up when
            // read in chat.
            for (var type : samePool) {
                var name = type.m_20676_();
                var key = ForgeRegistries.ENTITY_TYPES.getKey(type);
                String id = key != null ? key.toString() : "unknown";
                String line = "  §7- §f" + name.getString() + " §8(" + id + ")";
                source.m_288197_(() -> Component.m_237113_(line), false);
            }
        }

        // Success depends only on the two early checks above, not on how many types were listed.
        return 1;
    }

    private static int executeNeonErosionSetStage(CommandContext<CommandSourceStack> context, int stage) {
        // Debug setter for the erosion stage. It refuses to run while erosion is disabled, and it
        // refuses stages above the configured total.
        CommandSourceStack source = context.getSource();
        // The server object is needed both for NeonErosionManager.setStage and for the extra
        // message sent below.
        var server = source.m_81377_();

        if (!NeonErosionConfig.INSTANCE.isEnabled) {
            source.m_81352_(Component.m_237113_("§c霓虹侵蚀阶段未启用，无法设置阶段。"));
            return 0;
        }

        // The argument already limits stage to 0..255, and this check narrows it to the configured
        // total. With a total of 5, stage 5 is accepted and stage 6 is rejected. Stage 0 is always
        // accepted.
        int total = NeonErosionConfig.INSTANCE.getTotalStages();
        if (stage > total) {
            source.m_81352_(Component.m_237113_("§c阶段数不能超过总阶段数 " + total + "（0 表示尚未进入任何阶段）"));
            return 0;
        }

        // This is the only state change in the handler; the feedback text after it describes the
        // result that setStage is expected to produce.
        NeonErosionManager.setStage(server, stage);

        // A final copy of the stage, captured by the lambdas below.
        int s = stage;
        source.m_288197_(() -> Component.m_237113_("§a已将霓虹侵蚀阶段设置为 §e" + s + "§a，进度已重置为 §e0"), true);

        // Setting stage 0 stays silent beyond the command feedback. Only stages 1 and above also
        // send the purple debug line through server.m_6846_().
        if (s >= 1) {
            server.m_6846_().m_240416_(
                    Component.m_237113_("§d[调试] 霓虹侵蚀阶段被设置为 " + s)
                            .m_130940_(ChatFormatting.LIGHT_PURPLE),
                    false
            );
        }

        return 1;
    }

    // ================== 时间锁命令执行 ==================

    /**
     * 执行设置时间锁
     */
    private static int executeSetTimeLock(CommandContext<CommandSourceStack> context, int time) {
        // Sets the locked time of day for the source's level. The level must be
        // ModDimensions.UNIVERSE_41; from anywhere else the command fails with 0 and changes
        // nothing.
        CommandSourceStack source = context.getSource();
        // The level comes from the command source, not from a player, so the dimension check below
        // follows the source's level.
        ServerLevel level = source.m_81372_();

        // The dimension key is compared with != on references, not with equals. The same gate
        // appears in all three time-lock handlers.
        if (level.m_46472_() != ModDimensions.UNIVERSE_41) {
            source.m_81352_(Component.m_237113_("该命令只能在41号维度使用"));
            return 0;
        }

        // time is always within 0..23999: either the argument bounds allow it, or it is one of the
        // fixed values 6000 and 16000. setLockedTime is not asked to handle values outside one
        // day.
        TimeLockManager.setLockedTime(level, time);
        source.m_288197_(
                () -> Component.m_237113_(String.format("§a已设置锁定时间为: §e%d", time)),
                false
        );
        // Only sets the locked value. Whether the lock is enabled is left to the toggle
        // subcommand.
        return 1;
    }

    /**
     * 执行切换时间锁
     */
    private static int executeToggleTimeLock(CommandContext<CommandSourceStack> context) {
        // Flips the time-lock flag for the UNIVERSE_41 level and reports the new state. It leaves
        // the locked time untouched.
        CommandSourceStack source = context.getSource();
        ServerLevel level = source.m_81372_();

        if (level.m_46472_() != ModDimensions.UNIVERSE_41) {
            source.m_81352_(Component.m_237113_("该命令只能在41号维度使用"));
            return 0;
        }

        // Reads the stored flag and writes its inverse: a lock that was enabled becomes disabled,
        // and the reverse. Running the command twice returns the lock to where it started.
        boolean current = TimeLockManager.isTimeLockEnabled(level);
        boolean newState = !current;
        TimeLockManager.setTimeLockEnabled(level, newState);

        // The colour code and word are chosen from the new state, so the message describes the
        // state after the toggle.
        source.m_288197_(
                () -> Component.m_237113_(String.format("%s41号维度时间锁定",
                        newState ? "§e开启" : "§c关闭")),
                false
        );
        return 1;
    }

    /**
     * 执行查看时间锁状态
     */
    private static int executeTimeLockStatus(CommandContext<CommandSourceStack> context) {
        // Reports the lock flag, the stored locked time and the level's current time of day, and
        // changes nothing. It is gated to UNIVERSE_41 like the other time-lock handlers.
        CommandSourceStack source = context.getSource();
        ServerLevel level = source.m_81372_();

        if (level.m_46472_() != ModDimensions.UNIVERSE_41) {
            source.m_81352_(Component.m_237113_("该命令只能在41号维度使用"));
            return 0;
        }

        // Both values are read from TimeLockManager before the message is built, so they describe
        // the state at the moment the command runs.
        long lockedTime = TimeLockManager.getLockedTime(level);
        boolean enabled = TimeLockManager.isTimeLockEnabled(level);

        // The level's time from m_46468_() is reduced modulo 24000 so it reads on the same
        // 0..23999 scale as the locked time; for example, 30000 shows as 6000. All three lines are
        // sent as one component separated by \n.
        source.m_288197_(
                () -> Component.m_237113_(String.format(
                        "§741号维度时间锁定状态: %s\n§7锁定时间: §e%d\n§7当前时间: §e%d",
                        enabled ? "§a已启用" : "§c已禁用",
                        lockedTime,
                        level.m_46468_() % 24000L
                )),
                false
        );
        return 1;
    }

    /**
     * 执行打开对话场景
     */
    private static int executeOpenDialogue(CommandContext<CommandSourceStack> context, String sceneName) {
        // Sends an OpenDialoguePacket carrying the scene name to the executing player only.
        // Non-player sources get a failure message and a result of 0.
        CommandSourceStack source = context.getSource();

        // The pattern match on m_81373_() both tests the source entity and binds it, so the packet
        // target is the same ServerPlayer that passed the check.
        if (source.m_81373_() instanceof ServerPlayer player) {
            // PacketDistributor.PLAYER limits delivery to this one connection. The scene name is
            // sent as typed, with no lookup here, and the word() argument means it cannot contain
            // spaces.
            NetworkHandler.INSTANCE.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new OpenDialoguePacket(sceneName)
            );
            source.m_288197_(() -> Component.m_237113_("打开对话场景: " + sceneName), false);
            return 1;
        }

        // Reached for any source whose entity is not a ServerPlayer.
        source.m_81352_(Component.m_237113_("该命令只能由玩家执行"));
        return 0;
    }

    /**
     * 执行查看恐怖生物状态
     */
    private static int executeHorrorStatus(CommandContext<CommandSourceStack> context) {
        // Shows the status text that HorrorSpawnManager builds for the executing player. It
        // returns 1 for a player and 0 otherwise.
        CommandSourceStack source = context.getSource();

        // A null result from m_230896_ is handled as a non-player source, which takes the failure
        // path below.
        ServerPlayer player = source.m_230896_();
        if (player != null) {
            // The manager is fetched from the level returned by player.f_8924_.m_129783_().
            // executeNeonCradleStatus instead uses player.m_284548_().
            HorrorSpawnManager manager = HorrorSpawnManager.get(player.f_8924_.m_129783_());
            // The status string is built entirely by the manager and shown as-is, in a single
            // message.
            String status = manager.getSpawnStatus(player);
            source.m_288197_(() -> Component.m_237113_(status), false);
            return 1;
        }

        source.m_81352_(Component.m_237113_("该命令只能由玩家执行"));
        return 0;
    }

    /**
     * 执行查看霓虹摇篮状态
     */
    private static int executeNeonCradleStatus(CommandContext<CommandSourceStack> context) {
        // Shows the NeonCradleManager status for the level reached through player.m_284548_(). The
        // output therefore depends on which level that call returns for the executing player.
        CommandSourceStack source = context.getSource();

        ServerPlayer player = source.m_230896_();
        if (player != null) {
            // 获取玩家当前维度
            ServerLevel currentLevel = player.m_284548_();
            // The manager is fetched and queried with the same level, so getSpawnStatus reports on
            // the level the manager belongs to.
            NeonCradleManager manager = NeonCradleManager.get(currentLevel);
            String status = manager.getSpawnStatus(currentLevel);
            source.m_288197_(() -> Component.m_237113_(status), false);
            return 1;
        }

        source.m_81352_(Component.m_237113_("该命令只能由玩家执行"));
        return 0;
    }

    private static int setNeonAffinityLevel(CommandContext<CommandSourceStack> context,
            Collection<? extends Entity> entities,
            int level) {
        // Writes a neon affinity value to each living target that has the attribute, and reports
        // each target separately. The return value is the number of targets updated, so 0 means
        // none were.
        CommandSourceStack source = context.getSource();

        // Counts only the targets whose attribute was written. For example, two players with the
        // attribute plus one item entity gives 2.
        int successCount = 0;
        for (Entity entity : entities) {
            // Entities that are not LivingEntity cannot carry the attribute. They are skipped with
            // a message rather than aborting the loop, so the remaining targets are still
            // processed.
            if (entity instanceof LivingEntity livingEntity) {
                AttributeInstance attribute = livingEntity
                        .m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
                // A living entity without an instance of this attribute returns null from
                // m_21051_. It is reported and not counted.
                if (attribute != null) {
                    // The level comes from the -255..255 argument. It is passed to m_22100_ as an
                    // int widened to the method's parameter type.
                    attribute.m_22100_(level);
                    // 创建final副本用于lambda
                    final String displayName = entity.m_5446_().getString();
                    source.m_288197_(() -> Component.m_237113_("设置 " + displayName + " 的霓虹亲和等级为: " + level), true);
                    successCount++;
                } else {
                    source.m_81352_(Component.m_237113_("无法为 " + entity.m_5446_().getString() + " 设置霓虹亲和属性"));
                }
            } else {
                source.m_81352_(Component.m_237113_("目标 " + entity.m_5446_().getString() + " 不是活体实体，跳过"));
            }
        }

        // 创建final副本用于lambda
        final int finalLevel = level;
        final int finalSuccessCount = successCount;
        // The summary line appears only when at least one target was updated. A run where every
        // target failed ends with per-target messages only.
        if (successCount > 0) {
            source.m_288197_(() -> Component.m_237113_("已成功为 " + finalSuccessCount + " 个实体设置霓虹亲和等级为 " + finalLevel), true);
        }
        return successCount;
    }

    /**
     * 查看霓虹亲和等级
     */
    private static int getNeonAffinityLevel(CommandContext<CommandSourceStack> context, Entity entity) {
        // Reads one entity's neon affinity and returns it as the command result. Non-living
        // targets, and living targets without the attribute, both return 0.
        CommandSourceStack source = context.getSource();

        if (entity instanceof LivingEntity livingEntity) {
            AttributeInstance attribute = livingEntity
                    .m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
            if (attribute != null) {
                // The value from m_22135_() is a double and is shown in full in the message.
                double level = attribute.m_22135_();
                source.m_288197_(() -> Component.m_237113_(entity.m_5446_().getString() + " 的霓虹亲和等级: " + level), false);
                // The cast truncates toward zero, so a value of 2.7 gives a result of 2 and -2.7
                // gives -2, while the message still shows the decimal.
                return (int) level;
            }
            // A living entity without the attribute returns 0 with no message. Its result cannot
            // be told apart from a real affinity of 0.
            return 0;
        } else {
            source.m_81352_(Component.m_237113_("目标不是活体实体"));
            return 0;
        }
    }

    /**
     * 设置秘藏佩戴上限
     */
    private static int setSecretCacheLimit(CommandContext<CommandSourceStack> context,
            Collection<ServerPlayer> players,
            int value) {
        // Sets the secret-cache limit for each selected player through SecretCache.setMax. It
        // returns the number of players handled.
        CommandSourceStack source = context.getSource();

        int successCount = 0;
        // There is no failure branch, so every player in the collection is counted. The result
        // equals the number of players the selector matched.
        for (ServerPlayer player : players) {
            // value is already limited to 1..100 by the argument. No further bounds check happens
            // here.
            SecretCache.setMax(player, value);
            // 创建final副本用于lambda
            final String displayName = player.m_5446_().getString();
            source.m_288197_(() -> Component.m_237113_("设置 " + displayName + " 的秘藏佩戴上限为: " + value), true);
            successCount++;
        }

        return successCount;
    }

    /**
     * 设置自己的秘藏佩戴上限
     */
    private static int setSecretCacheLimitSelf(CommandContext<CommandSourceStack> context, int value) {
        // Bare-value form of secretcache set, which applies to the executing player.
        CommandSourceStack source = context.getSource();

        // A null result means a non-player source. The error message points to the targets form
        // instead.
        ServerPlayer player = source.m_230896_();
        if (player == null) {
            source.m_81352_(Component.m_237113_("该命令只能由玩家执行，或使用 /lwwww secretcache set <targets> <value>"));
            return 0;
        }

        // Calls the same SecretCache.setMax as the multi-target handler, with the same 1..100
        // value range.
        SecretCache.setMax(player, value);
        source.m_288197_(() -> Component.m_237113_("秘藏佩戴上限已设置为: " + value), true);
        return 1;
    }

    /**
     * 增加自己的秘藏佩戴上限
     */
    private static int addSecretCacheLimitSelf(CommandContext<CommandSourceStack> context, int amount) {
        // Raises the executing player's limit by amount. It returns the new limit reported by
        // SecretCache.addMax, not 1 or a count.
        CommandSourceStack source = context.getSource();

        ServerPlayer player = source.m_230896_();
        if (player == null) {
            source.m_81352_(Component.m_237113_("该命令只能由玩家执行，或使用 /lwwww secretcache add <targets> <value>"));
            return 0;
        }

        // The limit shown and returned is whatever addMax reports after the addition. For example,
        // a limit of 3 and an amount of 2 yields 5 if addMax applies no cap.
        int limit = SecretCache.addMax(player, amount);
        source.m_288197_(() -> Component.m_237113_("秘藏佩戴上限增加 " + amount + "，当前为: " + limit), true);
        // Unlike the multi-target add, the result here is the limit value, so command-result
        // consumers see the new limit.
        return limit;
    }

    /**
     * 增加指定玩家的秘藏佩戴上限
     */
    private static int addSecretCacheLimit(CommandContext<CommandSourceStack> context,
            Collection<ServerPlayer> players,
            int amount) {
        // Raises each selected player's limit by amount and reports each new limit. It returns the
        // number of players handled, not any limit.
        CommandSourceStack source = context.getSource();

        int successCount = 0;
        for (ServerPlayer player : players) {
            // Each player gets a separate addMax call, and the message reports that player's own
            // resulting limit.
            int limit = SecretCache.addMax(player, amount);
            // 创建final副本用于lambda
            final String displayName = player.m_5446_().getString();
            source.m_288197_(() -> Component.m_237113_("已为 " + displayName + " 增加 " + amount + " 点秘藏佩戴上限，当前为: " + limit), true);
            successCount++;
        }

        // Equals the number of players matched, since no player can fail inside the loop.
        return successCount;
    }

    /**
     * 获取自己的秘藏佩戴上限
     */
    private static int getSecretCacheLimitSelf(CommandContext<CommandSourceStack> context) {
        // Reports the executing player's secret-cache limit and returns that limit as the command
        // result. Non-player sources get 0.
        CommandSourceStack source = context.getSource();

        ServerPlayer player = source.m_230896_();
        if (player == null) {
            source.m_81352_(Component.m_237113_("该命令只能由玩家执行，或使用 /lwwww secretcache get <target>"));
            return 0;
        }

        // Read with the same getMax used by the targeted form, so both forms report the same value
        // for the same player.
        int limit = SecretCache.getMax(player);
        source.m_288197_(() -> Component.m_237113_("当前可佩戴秘藏数量: " + limit), false);
        return limit;
    }

    /**
     * 获取其他玩家的秘藏佩戴上限
     */
    private static int getSecretCacheLimit(CommandContext<CommandSourceStack> context, ServerPlayer target) {
        // Reports the given player's limit and returns it. The entity argument guarantees target
        // is a player, so no type or null check is made.
        CommandSourceStack source = context.getSource();

        int limit = SecretCache.getMax(target);
        // 创建final副本用于lambda
        final String displayName = target.m_5446_().getString();
        source.m_288197_(() -> Component.m_237113_(displayName + " 当前可佩戴秘藏数量: " + limit), false);
        return limit;
    }

    /**
     * 完整自定义文字粒子
     */
    private static int spawnTextParticleFull(CommandContext<CommandSourceStack> context,
            Vec3 pos, float scale, int color, String text) {
        // Spawns one TextParticleOptions particle 0.5 blocks above pos in the source's level. Both
        // the custom and preset textparticle branches call this; an empty text fails with 0.
        CommandSourceStack source = context.getSource();
        // The particle goes into the source's level, not necessarily the level of any player.
        ServerLevel level = source.m_81372_();

        // StringArgumentType.string() accepts a quoted empty string "", so emptiness is checked
        // here. null is also covered.
        if (text == null || text.isEmpty()) {
            source.m_81352_(Component.m_237113_("文本不能为空！"));
            return 0;
        }

        // 创建文字粒子选项
        ParticleOptions particle = new TextParticleOptions(text, color, scale);

        // 发送粒子（每个粒子只发送一个）
        level.m_8767_(
                particle,
                pos.f_82479_,
                pos.f_82480_ + 0.5,
                pos.f_82481_,
                1, // 数量
                0.0, 0.0, 0.0, // 扩散（固定位置）
                0.0 // 速度（静止）
        );
        // The message formats the colour as six hex digits, so 0xFF5555 prints as #FF5555. It
        // reports the requested y, not the y + 0.5 where the particle was placed.
        source.m_288197_(
                () -> Component.m_237113_(String.format(
                        "生成文字粒子: \"%s\" 颜色:#%06X 缩放:%.1f 位置:(%.1f,%.1f,%.1f)",
                        text, color, scale, pos.f_82479_, pos.f_82480_, pos.f_82481_)),
                false);
        return 1;
    }

    /**
     * 完整自定义简单文字粒子
     */
    private static int spawnSimpleTextParticleFull(CommandContext<CommandSourceStack> context,
            Vec3 pos, float scale, int color, String text) {
        // Same flow as spawnTextParticleFull, but it builds SimpleTextParticleOptions instead.
        // That constructor call is the only difference between the two helpers.
        CommandSourceStack source = context.getSource();
        // Uses the source's level, the same as the non-simple helper.
        ServerLevel level = source.m_81372_();

        // The same empty-text guard, needed for the same reason: a quoted "" passes the string
        // argument.
        if (text == null || text.isEmpty()) {
            source.m_81352_(Component.m_237113_("文本不能为空！"));
            return 0;
        }

        // 创建简单文字粒子选项
        ParticleOptions particle = new SimpleTextParticleOptions(text, color, scale);

        // 发送粒子（每个粒子只发送一个）
        level.m_8767_(
                particle,
                pos.f_82479_,
                pos.f_82480_ + 0.5,
                pos.f_82481_,
                1, // 数量
                0.0, 0.0, 0.0, // 扩散（固定位置）
                0.0); // 速度（静止）

        // Reports the requested position rather than the raised spawn point, like the non-simple
        // helper.
        source.m_288197_(
                () -> Component.m_237113_(String.format(
                        "生成简单文字粒子: \"%s\" 颜色:#%06X 缩放:%.1f 位置:(%.1f,%.1f,%.1f)",
                        text, color, scale, pos.f_82479_, pos.f_82480_, pos.f_82481_)),
                false);
        return 1;
    }

    // ================== 语言键文字粒子（/lwwww textparticle lang ...）==================

    /**
     * 构造 lang 子树节点，供 textparticle / simpletextparticle 挂载。
     * executes 分支发生在 pos + langKey 之后即可（不需要完整自定义 + text）。
     *
     * @param simple 是否为简单文字粒子（决定调用 ofLangKey 的目标类型）
     */
    private static LiteralArgumentBuilder<CommandSourceStack> langTextParticleNode(boolean simple) {
        // Builds a fresh lang node on each call, and the two particle branches each take one. The
        // chain pos, langKey, fallback, scale, color can stop after langKey, fallback or scale;
        // missing values default to null fallback, SCALE_NORMAL and COLOR_WHITE. A typed scale is
        // divided by 10.0f, so 25 becomes 2.5f. A colour can only be given after both fallback and
        // scale.
        LiteralArgumentBuilder<CommandSourceStack> langNode = Commands.m_82127_("lang")
                .then(Commands.m_82129_("pos", Vec3Argument.m_120841_())
                        .then(Commands.m_82129_("langKey", StringArgumentType.string())
                                // 仅 langKey
                                .executes(ctx -> spawnLangTextParticle(
                                        ctx, simple,
                                        Vec3Argument.m_120844_(ctx, "pos"),
                                        StringArgumentType.getString(ctx, "langKey"),
                                        null,
                                        SCALE_NORMAL,
                                        COLOR_WHITE))
                                // + fallback
                                .then(Commands.m_82129_("fallback", StringArgumentType.string())
                                        .executes(ctx -> spawnLangTextParticle(
                                                ctx, simple,
                                                Vec3Argument.m_120844_(ctx, "pos"),
                                                StringArgumentType.getString(ctx, "langKey"),
                                                StringArgumentType.getString(ctx, "fallback"),
                                                SCALE_NORMAL,
                                                COLOR_WHITE))
                                        // + scale
                                        .then(Commands.m_82129_("scale", IntegerArgumentType.integer(1, 50))
                                                .executes(ctx -> spawnLangTextParticle(
                                                        ctx, simple,
                                                        Vec3Argument.m_120844_(ctx, "pos"),
                                                        StringArgumentType.getString(ctx, "langKey"),
                                                        StringArgumentType.getString(ctx, "fallback"),
                                                        IntegerArgumentType.getInteger(ctx, "scale") / 10.0f,
                                                        COLOR_WHITE))
                                                // + color
                                                .then(Commands.m_82129_("color", IntegerArgumentType.integer(0, 0xFFFFFF))
                                                        .executes(ctx -> spawnLangTextParticle(
                                                                ctx, simple,
                                                                Vec3Argument.m_120844_(ctx, "pos"),
                                                                StringArgumentType.getString(ctx, "langKey"),
                                                                StringArgumentType.getString(ctx, "fallback"),
                                                                IntegerArgumentType.getInteger(ctx, "scale") / 10.0f,
                                                                IntegerArgumentType.getInteger(ctx, "color"))))))));

        // 预设子命令
        langNode.then(Commands.m_82127_("preset")
                .then(Commands.m_82127_("warning").then(langPresetLeaf(simple, SCALE_HUGE, COLOR_RED)))
                .then(Commands.m_82127_("success").then(langPresetLeaf(simple, SCALE_NORMAL, COLOR_GREEN)))
                .then(Commands.m_82127_("info").then(langPresetLeaf(simple, SCALE_LARGE, COLOR_GOLD)))
                .then(Commands.m_82127_("note").then(langPresetLeaf(simple, SCALE_SMALL, COLOR_CYAN)))
                .then(Commands.m_82127_("magic").then(langPresetLeaf(simple, SCALE_NORMAL, COLOR_PURPLE)))
                .then(Commands.m_82127_("normal").then(langPresetLeaf(simple, SCALE_NORMAL, COLOR_YELLOW)))
                .then(Commands.m_82127_("cute").then(langPresetLeaf(simple, SCALE_LARGE, COLOR_PINK)))
                .then(Commands.m_82127_("clear").then(langPresetLeaf(simple, SCALE_NORMAL, COLOR_WHITE)))
                .then(Commands.m_82127_("hot").then(langPresetLeaf(simple, SCALE_LARGE, COLOR_ORANGE)))
                .then(Commands.m_82127_("hint").then(langPresetLeaf(simple, SCALE_SMALL, COLOR_CYAN))));

        // The returned builder already holds both the custom chain and the ten presets, all bound
        // to the simple flag given here.
        return langNode;
    }

    /**
     * 语言键预设叶子：pos + langKey [ + fallback ]
     */
    private static ArgumentBuilder<CommandSourceStack, ?> langPresetLeaf(boolean simple, float scale, int color) {
        // Creates a new pos, then langKey, then optional fallback chain, with the preset scale and
        // colour captured in the lambdas. langTextParticleNode calls it once per preset, so each
        // preset gets its own child nodes.
        return Commands.m_82129_("pos", Vec3Argument.m_120841_())
                .then(Commands.m_82129_("langKey", StringArgumentType.string())
                        .executes(ctx -> spawnLangTextParticle(
                                ctx, simple,
                                Vec3Argument.m_120844_(ctx, "pos"),
                                StringArgumentType.getString(ctx, "langKey"),
                                null,
                                scale,
                                color))
                        .then(Commands.m_82129_("fallback", StringArgumentType.string())
                                .executes(ctx -> spawnLangTextParticle(
                                        ctx, simple,
                                        Vec3Argument.m_120844_(ctx, "pos"),
                                        StringArgumentType.getString(ctx, "langKey"),
                                        StringArgumentType.getString(ctx, "fallback"),
                                        scale,
                                        color))));
    }

    /**
     * 统一执行：将 langKey 透传给 TextParticleOptions / SimpleTextParticleOptions
     */
    private static int spawnLangTextParticle(CommandContext<CommandSourceStack> context,
            boolean simple, Vec3 pos, String rawKey,
            String fallback, float scale, int color) {
        // Validates the key, then spawns one lang-key particle 0.5 blocks above pos. The simple
        // flag chooses between SimpleTextParticleOptions and TextParticleOptions, and the colour,
        // scale and fallback are passed through. It returns 1 on success and 0 when the key is
        // rejected.
        CommandSourceStack source = context.getSource();
        // The particle goes into the source's level, as in the other spawn helpers.
        ServerLevel level = source.m_81372_();

        // Surrounding whitespace is trimmed before validation, so a key typed as " a.b " is used
        // as "a.b". A null key becomes empty and takes the rejection below.
        String langKey = rawKey == null ? "" : rawKey.trim();
        if (langKey.isEmpty()) {
            source.m_81352_(Component.m_237113_("语言键不能为空！"));
            return 0;
        }
        // The format check from TranslatedText.looksLikeLangKey runs only on non-empty keys. A
        // rejected key stops here, before any particle options are built.
        if (!TranslatedText.looksLikeLangKey(langKey)) {
            source.m_81352_(Component.m_237113_("语言键格式非法: " + langKey
                    + "（应形如 lwwwwmod.text.reaction.boiling）"));
            return 0;
        }

        // Only the options type depends on simple. Both factories take the same arguments, in the
        // order key, fallback, colour, scale.
        ParticleOptions particle = simple
                ? SimpleTextParticleOptions.ofLangKey(langKey, fallback, color, scale)
                : TextParticleOptions.ofLangKey(langKey, fallback, color, scale);

        // Same placement as the other helpers: a count of 1, zero spread and zero speed, at y +
        // 0.5.
        level.m_8767_(particle, pos.f_82479_, pos.f_82480_ + 0.5, pos.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);

        // A null fallback is reported with a placeholder note instead of the text "null". The
        // position shown is the requested one, without the 0.5 offset.
        source.m_288197_(
                () -> Component.m_237113_(String.format(
                        "生成语言键文字粒子: key=%s 兜底=\"%s\" 颜色:#%06X 缩放:%.1f 位置:(%.1f,%.1f,%.1f)",
                        langKey,
                        fallback == null ? "(无，解析失败显示键名)" : fallback,
                        color,
                        scale,
                        pos.f_82479_,
                        pos.f_82480_,
                        pos.f_82481_)),
                false);
        return 1;
    }

}
