/*
 * Defines the story lines as fixed data with no progress of their own, plus the rules that decide
 * which stage of a line can be opened. A StoryLine is an ordered list of Stage records. Every
 * unlock query takes a ReadChecker for read scenes and an AchievementChecker for advancements, so
 * the same rules run against any progress source. A stage is enterable only when it is
 * implemented, has no lock label, holds its achievement if it names one, and its effective
 * prerequisite (its own, or the nearest earlier non-null one) prefixes the title of some earlier
 * read stage. groupIndexes reuses those effective prerequisites to lay the stages out as rows of
 * sibling branches.
 */
package com.norlatix.lwwwwmod.dialogue.story;

import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * 支线注册表（纯逻辑）。
 *
 * <p>支线只是一条线的<b>定义</b>：有哪些节点（剧情）、各节点的成就 / 前置条件。
 * 它本身不携带任何进度。进度由 {@link StoryProgress}（物品 NBT）单独保存。</p>
 *
 * <h3>前置条件</h3>
 * <p>{@link Stage#prerequisite()} 记为「前置阶段 title」（存的是稳定字面量，如 "1. 初次联系"）。</p>
 * <ul>
 *   <li>{@code prerequisite(i) == null} → 沿用前一个节点的有效前置；首个节点无前置。</li>
 *   <li>{@code prerequisite(i) == "X"} → 同一支线中排在它之前、title 以 "X" 开头的<b>任一</b>节点已读即满足；
 *       因此同一阶段下的分支（A / B）会同时解锁。</li>
 * </ul>
 */
public final class StoryLines {

    /** 埃克西斯相关的成就 ID。 */
    public static final String ACH_EXIS = "lwwwwmod:exis";
    /** 小柯支线的成就 ID。 */
    public static final String ACH_VISIT_DIMENSION = "lwwwwmod:visit_dimension";
    /** 小春支线的成就 ID。 */
    public static final String ACH_MEMORY_INFLUX = "lwwwwmod:get_memory_influx";
    /** 埃克西斯分支 B 的成就 ID。 */
    public static final String ACH_NEON_HEAD = "lwwwwmod:neon_head";
    /** 埃克西斯分支 A 的成就 ID。 */
    public static final String ACH_BROKEN_LOG = "lwwwwmod:obtain_broken_log";

    private StoryLines() {
    }

    // ======================================================================
    //  数据结构
    // ======================================================================

    /**
     * 读档回调接口：判断某个 scene id 是否已被读过（由 {@link StoryProgress#readChecker} 产出）。
     */
    @FunctionalInterface
    public interface ReadChecker {
        /**
         * Called repeatedly while scanning stages in prerequisiteDone, currentIndex and
         * reachableIndex, each time with a Stage.scene value.
         */
        boolean hasRead(String sceneId);
    }

    /**
     * 成就回调接口：判断玩家是否已达成某个 advancementId。
     */
    @FunctionalInterface
    public interface AchievementChecker {
        /**
         * Only this method is abstract, so a lambda is enough; the two text methods then default
         * to empty strings, which missingRequirement embeds as empty fields.
         */
        boolean hasAchievement(String advancementId);

        default String titleKeyOf(String advancementId) {
            return "";
        }

        default String displayNameOf(String advancementId) {
            return "";
        }
    }

    /**
     * 支线中的一个节点（对应一个剧情 scene）。
     *
     * @param scene        剧情 sceneId（如 {@code story_exis_1_first_contact}）
     * @param titleKey     卡片标题多语言键（GUI 显示用）
     * @param title        卡片标题「字面量」（稳定，不随语言变）
     *                     —— 其他节点的 {@code prerequisite} 字段存的就是这个字面量
     * @param prerequisite 前置阶段 title 前缀：
     *                     {@code null} = 沿用前一个节点的有效前置；非 null = 以此开头的任一节点已读即可
     * @param achievement  达成该节点才成立的成就 ID；{@code null} = 无需成就
     * @param lockLabel    硬锁说明（非 null 时该节点始终锁定）；{@code null} = 无硬锁
     * @param implemented 对应的剧情内容是否已实际实现（未实现 = 占位，不可进入）
     */
    public record Stage(
            String scene,
            String titleKey,
            String title,
            String prerequisite,
            String achievement,
            String lockLabel,
            boolean implemented
    ) {

        /** 简写工厂：{@code Stage.nextTo(...)}，字段含义同构造函数。 */
        public static Stage nextTo(
                String scene,
                String titleKey,
                String title,
                String prerequisite,
                String achievement,
                String lockLabel,
                boolean implemented
        ) {
            // Plain pass-through to the canonical constructor; no field is checked or defaulted,
            // so nulls are stored as given.
            return new Stage(scene, titleKey, title, prerequisite, achievement, lockLabel, implemented);
        }

        /** 卡片展示用标题：优先多语言键，其次「字面量」字段。 */
        public String displayTitle() {
            // A key counts as translated only when the resolved string differs from the key; an
            // unresolved key comes back unchanged, so the literal title is used instead.
            if (titleKey != null && !titleKey.isEmpty()) {
                String translated = Component.m_237115_(titleKey).getString();
                if (!translated.equals(titleKey)) {
                    return translated;
                }
            }
            // A null title gives an empty string, so this never returns null.
            return title == null ? "" : title;
        }
    }

    /**
     * 一条支线。
     *
     * @param id     支线 ID
     * @param label  支线名（GUI 显示用）
     * @param stages 支线的节点表（按定义顺序）
     */
    public record StoryLine(
            String id,
            String label,
            List<Stage> stages
    ) {

        static StoryLine of(String id, String label, Stage[] stages) {
            // List.of yields an unmodifiable list and throws on a null element, so every stage in
            // the array must be non-null.
            return new StoryLine(id, label, List.of(stages));
        }

        /** 节点（阶段）总数。 */
        public int stageCount() {
            return stages.size();
        }

        /** 按定义顺序取第 {@code index} 个节点；越界返回 {@code null}。 */
        public Stage stage(int index) {
            // isUnlocked, achievementMet and missingRequirement rely on this null to treat an
            // out-of-range index as locked or as having nothing to report.
            if (index < 0 || index >= stages.size()) {
                return null;
            }
            return stages.get(index);
        }

        // ------------------------------------------------------------------
        //  GUI 分支树布局
        // ------------------------------------------------------------------

        /**
         * 把节点按前置条件排版为「主链 + 缩进分支组」的树形布局。
         *
         * <p>对每个节点算出一个显示组号：</p>
         * <ul>
         *   <li>和左邻<b>有效前置相同</b>（同一阶段下的 A / B 分支）→ 同组；</li>
         *   <li>否则 → 开新组。</li>
         * </ul>
         *
         * @return 长度为 {@link #stageCount()} 的数组；元素为节点的显示组号（从 0 起递增）
         */
        public int[] groupIndexes() {
            // Bumps the group number whenever a stage does not share its left neighbour's
            // effective prerequisite. For EXIS the effective prerequisites are [null, "1. 初次联系",
            // "1. 初次联系", "2. 分支"], giving [0, 1, 1, 2], so the two branches share row 1. An empty
            // line gives an empty array.
            int[] out = new int[stages.size()];
            int group = 0;
            for (int i = 0; i < stages.size(); i++) {
                if (i > 0 && !sameGroup(i - 1, i)) {
                    group++;
                }
                out[i] = group;
            }
            return out;
        }

        /**
         * 两个<b>相邻</b>节点是否归同一显示组（= 同一阶段下的分支）。
         *
         * <p>判定依据：<b>有效前置</b>相同且非空（见 {@link #effectivePrerequisite}）。</p>
         */
        private boolean sameGroup(int a, int b) {
            String pa = effectivePrerequisite(a);
            String pb = effectivePrerequisite(b);
            // A null first value never matches, so a stage without an effective prerequisite
            // always starts a new group, even beside another such stage. XIAO_KE therefore gives
            // [0, 1].
            return pa != null && pa.equals(pb);
        }

        /**
         * 取节点的<b>有效前置</b>：自身前置非空则用自身，否则向前<b>继承</b>第一个非空前置。
         *
         * <p>例：{@code [1, 2a(pre=1), 2b, 3(pre=2a)]} 的有效前置为
         * {@code [null, 1, 1, 2a]} → 2a、2b 同组（一行缩进），3 换行。</p>
         */
        private String effectivePrerequisite(int index) {
            String own = stages.get(index).prerequisite();
            if (own != null) {
                return own;
            }
            // Walks left one stage per call until it finds a non-null prerequisite, so the
            // recursion depth grows with each run of null prerequisites. Reaching index 0 without
            // one gives null, meaning no prerequisite.
            return index > 0 ? effectivePrerequisite(index - 1) : null;
        }

        // ------------------------------------------------------------------
        //  解锁判定
        // ------------------------------------------------------------------

        /**
         * 前置阶段是否已读（用字面量 title 前缀匹配；是否已读由 {@link ReadChecker} 给出）。
         *
         * <p><b>同组分支语义为「或」</b>：排在该节点之前、title 以有效前置开头的<b>任一</b>节点
         * 被读过即满足。</p>
         */
        public boolean prerequisiteDone(int index, ReadChecker readChecker) {
            Stage stage = stage(index);
            if (stage == null) {
                return false;
            }
            // Uses the inherited value, so a stage with a null prerequisite placed after a gated
            // stage carries the same gate.
            String pre = effectivePrerequisite(index);
            // 有效前置为空 = 无需前置
            if (pre == null) {
                return true;
            }
            for (int i = 0; i < index; i++) {
                // Only stages before index are scanned, and titles match by prefix, so "2. 分支" is
                // satisfied by reading either "2. 分支A" or "2. 分支B". A stage never satisfies its
                // own prerequisite.
                if (stages.get(i).title().startsWith(pre) && readChecker.hasRead(stages.get(i).scene())) {
                    return true;
                }
            }
            return false;
        }

        /** 成就条件是否已满足（无成就要求视为已满足；有硬锁视为未满足）。 */
        public boolean achievementMet(int index, AchievementChecker achievementChecker) {
            Stage stage = stage(index);
            if (stage == null) {
                return false;
            }
            // 有硬锁 → 始终未满足
            if (stage.lockLabel() != null) {
                return false;
            }
            // 若有成就要求，需显式满足
            if (stage.achievement() == null) {
                return true;
            }
            // The checker is consulted only when an achievement is named; locked and
            // achievement-free stages never reach it.
            return achievementChecker.hasAchievement(stage.achievement());
        }

        /** 该阶段是否已完全解锁（前置 + 成就）。 */
        public boolean isUnlocked(int index, ReadChecker readChecker, AchievementChecker achievementChecker) {
            // Unlocking ignores implemented, and isEnterable adds that test. So a placeholder can
            // be unlocked but not enterable, as EXIS stage 3 is once either branch has been read.
            return stage(index) != null
                    && prerequisiteDone(index, readChecker)
                    && achievementMet(index, achievementChecker);
        }

        /** 该阶段是否可「阅读」（已实现 + 已解锁；占位节点即使解锁也不可读）。 */
        public boolean isEnterable(int index, ReadChecker readChecker, AchievementChecker achievementChecker) {
            Stage stage = stage(index);
            return stage != null && stage.implemented() && isUnlocked(index, readChecker, achievementChecker);
        }

        /** 当前应读节点（第一个未读）；全读完返回 {@code stageCount()}。 */
        public int currentIndex(ReadChecker readChecker) {
            // Unlike reachableIndex, this ignores unlock state and returns the first unread stage
            // even when it is locked or a placeholder.
            for (int i = 0; i < stages.size(); i++) {
                if (!readChecker.hasRead(stages.get(i).scene())) {
                    return i;
                }
            }
            return stages.size();
        }

        /** 当前「可到达」节点：第一个未读且可进入的节点；没有则返回 {@code stageCount()}。 */
        public int reachableIndex(ReadChecker readChecker, AchievementChecker achievementChecker) {
            // Read stages are skipped, so a line whose remaining stages are all locked or
            // placeholders reports stageCount(). For EXIS with nothing read this returns 0. After
            // reading stage 0 without either branch achievement, stages 1 and 2 fail
            // achievementMet and stage 3 fails its prerequisite, so it returns 4.
            for (int i = 0; i < stages.size(); i++) {
                if (readChecker.hasRead(stages.get(i).scene())) {
                    continue;
                }
                if (isEnterable(i, readChecker, achievementChecker)) {
                    return i;
                }
            }
            return stages.size();
        }

        /**
         * 返回节点缺失的解锁条件描述（给 GUI 展示用）。
         * <p>缺失类型：前置未读 / 成就未达成 / 硬锁说明。全满足返回 {@code null}。</p>
         */
        public String missingRequirement(int index, ReadChecker readChecker, AchievementChecker achievementChecker) {
            // Reports at most one reason, checked in this order: out-of-range index (null), lock
            // label, achievement, prerequisite. implemented is not consulted, so an unlocked
            // placeholder returns null.
            Stage stage = stage(index);
            if (stage == null) {
                return null;
            }
            // 硬锁优先暴露，方便 GUI 直接展示
            if (stage.lockLabel() != null) {
                return stage.lockLabel();
            }
            if (!achievementMet(index, achievementChecker)) {
                if (stage.achievement() == null) {
                    return missingPrerequisiteText(index);
                }
                // Encoded as "achievement:<id>;<titleKeyOf>;<displayNameOf>". With the default
                // text methods this becomes "achievement:lwwwwmod:neon_head;;", and the id itself
                // contains a colon.
                return "achievement:" + stage.achievement()
                        + ";" + achievementChecker.titleKeyOf(stage.achievement())
                        + ";" + achievementChecker.displayNameOf(stage.achievement());
            }
            // Reached only once the achievement side passes, so a stage failing both checks
            // reports the achievement first.
            if (!prerequisiteDone(index, readChecker)) {
                return missingPrerequisiteText(index);
            }
            return null;
        }

        /** 缺失前置时，直接把序列化 title 字段应用于文案。 */
        private String missingPrerequisiteText(int index) {
            // Yields "title:" plus the effective prefix, such as "title:2. 分支" for EXIS stage 3,
            // or the bare word "prerequisite" when no prefix applies.
            String pre = effectivePrerequisite(index);
            if (pre == null) {
                return "prerequisite";
            }
            return "title:" + pre;
        }
    }

    // ======================================================================
    //  支线注册表
    // ======================================================================

    /** 埃克西斯支线：入口 → 同阶段分支 A / B → 未实现的后续阶段。 */
    public static final StoryLine EXIS = StoryLine.of("exis", "埃克西斯", new Stage[] {
            // 第一个阶段（支线入口）
            Stage.nextTo(
                    "story_exis_1_first_contact",
                    "gui.lwwwwmod.story.exis.1",
                    "1. 初次联系",
                    null,                                                    // prerequisite=null → 支线入口
                    null,                                                    // 无需成就
                    null,                       // 无硬锁
                    true                      // 已实现
            ),
            // 分支 A：读完 1 且达成 broken_log 成就后解锁
            Stage.nextTo(
                    "story_exis_2a",
                    "gui.lwwwwmod.story.exis.2a",
                    "2. 分支A",
                    "1. 初次联系",                                           // 同阶段分支（读完 1 后解锁）
                    ACH_BROKEN_LOG,
                    null,                       // 无硬锁
                    true                                                    // 已实现
            ),
            // 分支 B：读完 1 且达成 neon_head 成就后解锁，与 A 同组
            Stage.nextTo(
                    "story_exis_2b",
                    "gui.lwwwwmod.story.exis.2b",
                    "2. 分支B",
                    "1. 初次联系",
                    ACH_NEON_HEAD,
                    null,                       // 无硬锁
                    true                      // 已实现
            ),
            // 后续（占位）
            Stage.nextTo(
                    "story_exis_3",
                    "gui.lwwwwmod.story.exis.3",
                    "3. 后续",
                    "2. 分支",                                             // 任一分支读完后满足前置
                    null,
                    null,                       // 无硬锁
                    false                     // 占位，即使解锁也不可识读
            )
    });

    /** 小柯支线：1 → 2。 */
    public static final StoryLine XIAO_KE = StoryLine.of("xiaoke", "小柯", new Stage[] {
            // 入口
            Stage.nextTo(
                    "story_xiaoke_1_first_contact",
                    "gui.lwwwwmod.story.xiaoke.1",
                    "1. 初次联系",
                    null,                                                    // 支线入口
                    ACH_VISIT_DIMENSION,                                   // 达成成就后解锁
                    null,                       // 无硬锁
                    true                      // 已实现
            ),
            // 后续
            Stage.nextTo(
                    "story_xiaoke_2",
                    "gui.lwwwwmod.story.xiaoke.2",
                    "2. 后续",
                    "1. 初次联系",                                           // 读完 1 解锁
                    null,                                                    // 无额外成就
                    null,                       // 无硬锁
                    false                     // 占位，即使解锁也不可识读
            )
    });

    /** 小春支线：1 → 2。 */
    public static final StoryLine KOHARU = StoryLine.of("koharu", "神山小春", new Stage[] {
            // 入口
            Stage.nextTo(
                    "story_koharu_1_first_contact",
                    "gui.lwwwwmod.story.koharu.1",
                    "1. 初次联系",
                    null,                                                    // 支线入口
                    ACH_MEMORY_INFLUX,                                 // 达成成就后解锁
                    null,                       // 无硬锁
                    true                      // 已实现
            ),
            // 后续
            Stage.nextTo(
                    "story_koharu_2",
                    "gui.lwwwwmod.story.koharu.2",
                    "2. 后续",
                    "1. 初次联系",                                           // 读完 1 解锁
                    null,                                                    // 无额外成就
                    null,                       // 无硬锁
                    false                     // 占位，即使解锁也不可识读
            )
    });

    /** 全部支线（GUI 导航顺序）。 */
    public static final java.util.List<StoryLine> ALL = java.util.List.of(EXIS, XIAO_KE, KOHARU);

    /** 按 ID 查支线；不存在返回 {@code null}。 */
    public static StoryLine byId(String id) {
        // Linear search over ALL by exact, case-sensitive id; null and unknown ids both give null.
        if (id == null) {
            return null;
        }
        for (StoryLine line : ALL) {
            if (line.id().equals(id)) {
                return line;
            }
        }
        return null;
    }

    /** 把显示组号格式化为可读字符串。 */
    public static String describeGroups(StoryLine line) {
        // Renders groupIndexes as index->group pairs: EXIS gives "0->g0 1->g1 2->g1 3->g2", and
        // trim removes the trailing space.
        int[] groups = line.groupIndexes();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < groups.length; i++) {
            sb.append(i).append("->g").append(groups[i]).append(' ');
        }
        return sb.toString().trim();
    }

}
