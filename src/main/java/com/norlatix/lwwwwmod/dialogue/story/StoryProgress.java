/*
 * Keeps story progress inside an item's NBT under story_progress and feeds it to the StoryLines
 * rules. markRead records scenes. refresh uses those read flags plus the player's server-side
 * advancements to recompute which lines still have a reachable stage: it stores them as unlocked,
 * chooses a texture level as lit, and prunes read flags whose scene is in no line. hasRead,
 * litState, pendingLines and unlockedLines only read, returning defaults when the root is absent;
 * markRead and refresh create the root and stamp its version.
 */
package com.norlatix.lwwwwmod.dialogue.story;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.advancements.Advancement;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * 故事进度（保存在物品 NBT 中）。
 *
 * <p>各支线的定义（节点表、解锁逻辑）统一放在 {@link StoryLines}，本类只负责读写进度。</p>
 *
 * <pre>
 * story_progress: {
 *   read:     { &lt;sceneId&gt;: 1, ... },     // 已读的剧情 scene
 *   unlocked: [ &lt;lineId&gt;, ... ],         // 当前可到达的支线 id（由 refresh 重算）
 *   lit: (int),                            // 当前应使用的纹理档位（0/1/2/3）
 *   version: 1
 * }
 * </pre>
 *
 * <p>重算见 {@link #refresh}，读档见 {@link #readChecker(CompoundTag)}，成就见 {@link #hasAchievement}。</p>
 */
public final class StoryProgress {

    public static final String TAG_ROOT = "story_progress";
    private static final String TAG_VERSION = "version";
    private static final String TAG_READ = "read";
    private static final String TAG_UNLOCKED = "unlocked";
    private static final String TAG_LIT = "lit";

    private static final int VERSION = 1;

    private StoryProgress() {
    }

    // ======================================================================
    //  NBT 读写
    // ======================================================================

    private static CompoundTag root(CompoundTag itemTag) {
        // A missing or non-compound story_progress entry is replaced by an empty compound, and the
        // version is written only when absent, so an existing value is kept.
        if (!itemTag.m_128425_(TAG_ROOT, 10)) {
            itemTag.m_128365_(TAG_ROOT, new CompoundTag());
        }
        CompoundTag p = itemTag.m_128469_(TAG_ROOT);
        if (!p.m_128441_(TAG_VERSION)) {
            p.m_128405_(TAG_VERSION, VERSION);
        }
        return p;
    }

    /**
     * Same create-on-demand pattern for the read map, so callers can write straight into the
     * returned compound.
     */
    private static CompoundTag readMap(CompoundTag itemTag) {
        CompoundTag p = root(itemTag);
        if (!p.m_128425_(TAG_READ, 10)) {
            p.m_128365_(TAG_READ, new CompoundTag());
        }
        return p.m_128469_(TAG_READ);
    }

    // ======================================================================
    //  进度查询（读档 / 解锁）
    // ======================================================================

    /** 查询 scene 是否已读。 */
    public static boolean hasRead(CompoundTag itemTag, String sceneId) {
        if (itemTag == null || sceneId == null) {
            return false;
        }
        if (!itemTag.m_128425_(TAG_ROOT, 10)) {
            return false;
        }
        // Unlike readMap, this never creates tags. A missing read map reads as empty and a missing
        // scene as false, so a query leaves the item tag unchanged.
        CompoundTag read = itemTag.m_128469_(TAG_ROOT).m_128469_(TAG_READ);
        return read.m_128471_(sceneId);
    }

    /** 返回支线所需的读档回调；用它来驱动 {@link StoryLines} 的判定逻辑。 */
    public static StoryLines.ReadChecker readChecker(CompoundTag itemTag) {
        // The lambda holds the tag and reads it on every call, so it sees scenes marked after the
        // checker is created.
        return sceneId -> StoryProgress.hasRead(itemTag, sceneId);
    }

    /** 标记某 scene 为已读（幂等）。 */
    public static void markRead(CompoundTag itemTag, String sceneId) {
        if (itemTag == null || sceneId == null) {
            return;
        }
        // Stores true under the scene id, creating the root and read map if needed; marking twice
        // leaves the same single entry.
        readMap(itemTag).m_128379_(sceneId, true);
    }

    // ======================================================================
    //  解锁重算
    // ======================================================================

    /** 当前应显示的纹理档（0 = 默认，1-3 = 支线对应的档位）。 */
    public static int litState(CompoundTag itemTag) {
        if (itemTag == null || !itemTag.m_128425_(TAG_ROOT, 10)) {
            return 0;
        }
        // A root without lit reads as 0, the default level.
        return itemTag.m_128469_(TAG_ROOT).m_128451_(TAG_LIT);
    }

    /**
     * 重算「可到达」的支线。
     *
     * <p>对每条支线求可到达位置（即 {@link StoryLines.StoryLine#reachableIndex reachableIndex}），
     * 到得了的支线记入 {@code unlocked}，并更新 {@code lit}。读档来自本档 NBT，成就来自玩家。
     * 最后清掉不属于任何支线的已读条目。</p>
     */
    public static void refresh(CompoundTag itemTag, ServerPlayer player) {
        if (itemTag == null || player == null) {
            return;
        }
        CompoundTag p = root(itemTag);
        StoryLines.ReadChecker reads = readChecker(itemTag);
        // Achievement checks go straight to the player; titleKeyOf and displayNameOf keep their
        // empty defaults here.
        StoryLines.AchievementChecker achieves = id -> StoryProgress.hasAchievement(player, id);

        Set<String> can = new HashSet<>();
        for (StoryLines.StoryLine line : StoryLines.ALL) {
            // A line counts when reachableIndex is below stageCount, meaning some unread stage is
            // enterable. A fully read line, or one blocked by locks, achievements or placeholders,
            // drops out.
            if (line.reachableIndex(reads, achieves) < line.stageCount()) {
                can.add(line.id());
            }
        }
        ListTag unlocked = new ListTag();
        // This second pass writes ids in ALL order rather than HashSet order, and the whole list
        // is replaced on each call.
        for (StoryLines.StoryLine line : StoryLines.ALL) {
            if (can.contains(line.id())) {
                unlocked.add(StringTag.m_129297_(line.id()));
            }
        }
        p.m_128365_(TAG_UNLOCKED, unlocked);

        // 从后往前覆盖，最终取 ALL 中最靠前的可到达支线的档位
        int lit = 0;
        // With XIAO_KE and KOHARU reachable, KOHARU at index 2 sets 2, then XIAO_KE at index 1
        // overwrites it with 3, so lit is 3. With none reachable it stays 0.
        for (int i = StoryLines.ALL.size() - 1; i >= 0; i--) {
            StoryLines.StoryLine line = StoryLines.ALL.get(i);
            if (line.reachableIndex(reads, achieves) < line.stageCount()) {
                lit = textureStateOf(line.id());
            }
        }
        p.m_128405_(TAG_LIT, lit);

        // 清掉不属于任何支线的旧 scene 条目
        Set<String> validScenes = new HashSet<>();
        for (StoryLines.StoryLine line : StoryLines.ALL) {
            for (int i = 0; i < line.stageCount(); i++) {
                validScenes.add(line.stage(i).scene());
            }
        }
        CompoundTag read = readMap(itemTag);
        // Keys are copied first, so removal does not happen while the compound's own key set is
        // being iterated.
        for (String key : new HashSet<>(read.m_128431_())) {
            if (!validScenes.contains(key)) {
                read.m_128473_(key);
            }
        }
    }

    /** 支线 -> 纹理档位。 */
    public static int textureStateOf(String lineId) {
        // Levels do not follow ALL order: EXIS is 1, KOHARU 2, XIAO_KE 3 and any other id 0.
        if (StoryLines.EXIS.id().equals(lineId)) {
            return 1;
        }
        if (StoryLines.KOHARU.id().equals(lineId)) {
            return 2;
        }
        if (StoryLines.XIAO_KE.id().equals(lineId)) {
            return 3;
        }
        return 0;
    }

    /** 待识读的支线。 */
    public static Set<String> pendingLines(CompoundTag itemTag) {
        // Returns the list stored by the last refresh rather than recomputing it; a missing root
        // or list gives an empty set.
        Set<String> out = new HashSet<>();
        if (itemTag == null || !itemTag.m_128425_(TAG_ROOT, 10)) {
            return out;
        }
        if (!itemTag.m_128469_(TAG_ROOT).m_128425_(TAG_UNLOCKED, 9)) {
            return out;
        }
        ListTag list = itemTag.m_128469_(TAG_ROOT).m_128437_(TAG_UNLOCKED, 8);
        for (int i = 0; i < list.size(); i++) {
            out.add(list.m_128778_(i));
        }
        return out;
    }

    /**
     * Reads the same stored list as pendingLines, but keeps stored order and any duplicates.
     */
    public static List<String> unlockedLines(CompoundTag itemTag) {
        List<String> out = new ArrayList<>();
        if (itemTag == null || !itemTag.m_128425_(TAG_ROOT, 10)) {
            return out;
        }
        if (!itemTag.m_128469_(TAG_ROOT).m_128425_(TAG_UNLOCKED, 9)) {
            return out;
        }
        ListTag list = itemTag.m_128469_(TAG_ROOT).m_128437_(TAG_UNLOCKED, 8);
        for (int i = 0; i < list.size(); i++) {
            out.add(list.m_128778_(i));
        }
        return out;
    }

    // ======================================================================
    //  成就：对接原版进度
    // ======================================================================

    /**
     * 判断玩家是否已达成指定 advancementId 成就。
     *
     * <p>使用服务端进度管理查询；advancementId 为空/非法时返回 false。</p>
     */
    public static boolean hasAchievement(ServerPlayer player, String advancementId) {
        if (player == null || advancementId == null || advancementId.trim().isEmpty()) {
            return false;
        }
        try {
            Advancement adv = findAdvancement(player, advancementId);
            // Any exception, including an id the ResourceLocation constructor rejects, becomes
            // false.
            return adv != null && player.m_8960_().m_135996_(adv).m_8193_();
        } catch (Exception ignored) {
            return false;
        }
    }

    /** 取成就的标题文本；无法获取返回空串。 */
    public static String achievementTitleKey(ServerPlayer player, String advancementId) {
        if (player == null || advancementId == null) {
            return "";
        }
        try {
            Advancement adv = findAdvancement(player, advancementId);
            // An advancement without display info yields an empty string; otherwise this returns
            // the string form of its display title component.
            if (adv == null || adv.m_138320_() == null) {
                return "";
            }
            return adv.m_138320_().m_14977_().getString();
        } catch (Exception ignored) {
        }
        return "";
    }

    /** 取成就的展示名；无法获取返回 ID 字符串。 */
    public static String achievementDisplayName(ServerPlayer player, String advancementId) {
        // Falls back to the raw id, such as "lwwwwmod:exis", when no title text is found.
        String titleKey = achievementTitleKey(player, advancementId);
        if (!titleKey.isEmpty()) {
            return titleKey;
        }
        return advancementId == null ? "" : advancementId;
    }

    private static Advancement findAdvancement(ServerPlayer player, String advancementId) {
        // Without a server there is nothing to search, so this returns null before parsing the id;
        // a malformed id throws here and the callers catch it.
        if (player.m_20194_() == null) {
            return null;
        }
        ResourceLocation rl = new ResourceLocation(advancementId);
        return player.m_20194_().m_129889_().m_136041_(rl);
    }

}
