/*
 * Runs a branching dialogue screen. The constructor and loadNode copy one DialogueScene node into
 * currentNode and reset its per-node state. Each m_86600_ call then reveals the text one character
 * per charDelay calls and plays matching voice clips. Once the text is complete, option buttons
 * appear; an option is chosen on mouse release, and completeTransition loads its target node or
 * starts closing. Two layouts read this same state: a full-screen one with images and a bottom
 * gradient, and a world variant with a bordered panel, square portrait and nameplate. A history
 * overlay, a skip-to-choice button, a skip-all confirm dialog and server replies for
 * achievement-gated options (handleAchievementCheck) all modify this state between calls.
 */
package com.norlatix.lwwwwmod.client.gui;

import com.norlatix.lwwwwmod.LwwwwMod;
import com.norlatix.lwwwwmod.config.DialogueVoiceConfig;
import com.norlatix.lwwwwmod.dialogue.DialogueNodeData;
import com.norlatix.lwwwwmod.dialogue.DialogueOptionData;
import com.norlatix.lwwwwmod.dialogue.DialogueScene;
import com.norlatix.lwwwwmod.dialogue.VoicePresetAssets;
import com.norlatix.lwwwwmod.dialogue.voice.Bibibobo;
import com.norlatix.lwwwwmod.dialogue.voice.BibiboboPlayer;
import com.norlatix.lwwwwmod.dialogue.voice.DialogueVoices;
import com.norlatix.lwwwwmod.dialogue.voice.Voice;
import com.norlatix.lwwwwmod.dialogue.voice.VoiceLine;
import com.norlatix.lwwwwmod.network.AchievementCheckRequestPacket;
import com.norlatix.lwwwwmod.network.DialogueEventPacket;
import com.norlatix.lwwwwmod.network.handler.NetworkHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;

public class DialogueScreen extends Screen {
    /**
     * Server answers for achievement-gated options, keyed by node index and then option index. The
     * map is static, so answers outlive this screen instance. findNextNodeWithOptions reads it for
     * nodes that are not loaded yet. The keys carry only node indices, with no scene identity.
     */
    private static final Map<Integer, Map<Integer, Boolean>> achievementVisibilityCache = new HashMap<>();
    private static int lastCheckedNodeIndex = -1;
    /**
     * Visibility of each option of the current node, by option index. loadNode writes true for
     * plain options and false for gated ones, and server replies overwrite entries through putAll.
     * A missing key counts as visible everywhere (getOrDefault(i, true)). The map is never
     * cleared, so keys left over from a node with more options stay in it, but every lookup stops
     * at currentNode.options.size().
     */
    private Map<Integer, Boolean> optionVisibility = new HashMap<>();

    /**
     * One row of the history overlay. nodeIndex is where its jump button leads, and -1 means the
     * row gets no jump button. Rows with isPlayerChoice set also get no jump button, whatever
     * their nodeIndex.
     */
    private static class DialogueEntry {
        final String speaker;
        final String text;
        final boolean isPlayerChoice;
        final int nodeIndex;

        DialogueEntry(String speaker, String text, boolean isPlayerChoice, int nodeIndex) {
            this.speaker = speaker;
            this.text = text;
            this.isPlayerChoice = isPlayerChoice;
            this.nodeIndex = nodeIndex;
        }
    }

    /**
     * Oldest entry first. addHistoryEntry caps the list at 200 entries, but skipToNextNode adds to
     * it directly and jumpToNode truncates it.
     */
    private final List<DialogueEntry> dialogueHistory = new ArrayList<>();
    private boolean historyVisible = false;
    /**
     * Pixels of history content scrolled past the top. Every writer clamps it to the range 0 to
     * the maximum computed from the current entries.
     */
    private int historyScrollOffset = 0;
    private boolean isDraggingHistory = false;
    /**
     * Cursor Y and scroll offset captured when a drag begins. m_7979_ measures the whole drag from
     * these values rather than adding up small steps.
     */
    private double dragStartY = 0;
    private int dragStartScrollOffset = 0;
    private int hoveredHistoryEntryIndex = -1;
    private boolean skipConfirmVisible = false;
    /**
     * Shared by the confirm-dialog drawing code and both hit tests, so the clickable areas match
     * the drawn buttons.
     */
    private int confirmButtonWidth = 80;
    private int confirmButtonHeight = 20;
    private CustomFunctionButton historyButton;
    private CustomFunctionButton skipNodeButton;
    private CustomFunctionButton skipAllButton;
    /**
     * The function button that received the press, so that the release is routed back to it even
     * after the cursor has moved off.
     */
    private CustomFunctionButton pressedFunctionButton = null;


    /**
     * Falls back to the fixed label when the client player reference is null.
     */
    private String getPlayerName() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            return mc.f_91074_.m_7755_().getString();
        }
        return "玩家";
    }

    /**
     * A button that acts on release rather than on press. It runs the action only if a press began
     * on this button and the release lands inside its bounds. Its base press handler is an empty
     * lambda, so the action is its only behaviour.
     */
    private class CustomFunctionButton extends Button {
        private Runnable action;
        private boolean wasPressed = false;

        public CustomFunctionButton(int x, int y, int width, int height, Component message, Runnable action) {
            super(x, y, width, height, message, button -> {}, Button.f_252438_);
            this.action = action;
        }

        @Override
        public void m_5716_(double mouseX, double mouseY) {
            wasPressed = true;
        }

        @Override
        public void m_7691_(double mouseX, double mouseY) {
            // Clearing wasPressed after every release means a release without a matching press
            // does nothing, even over the button.
            if (wasPressed && m_5953_(mouseX, mouseY) && action != null) {
                action.run();
            }
            wasPressed = false;
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            // A press counts only when both f_93623_ and f_93624_ are true. rebuildOptions sets
            // f_93624_ false on the two skip buttons while history is open, so presses on those
            // buttons leave wasPressed false.
            if (f_93623_ && f_93624_ && m_5953_(mouseX, mouseY)) {
                m_5716_(mouseX, mouseY);
                return true;
            }
            return false;
        }

        /**
         * Always consumes the release. Whether the action runs is decided in m_7691_.
         */
        @Override
        public boolean m_6348_(double mouseX, double mouseY, int button) {
            m_7691_(mouseX, mouseY);
            return true;
        }

        public void resetPressedState() {
            wasPressed = false;
        }
    }

    private DialogueNode currentNode;
    /**
     * Snapshot of one scene node for drawing. The options already hold resolved target indices, so
     * this class needs no further scene lookups.
     */
    private static class DialogueNode {
        final String text;
        final List<Option> options;
        final String npcName;
        final String faction;
        final String portrait;

        DialogueNode(String text, List<Option> options, String npcName, String faction, String portrait) {
            this.text = text;
            this.options = options;
            this.npcName = npcName;
            this.faction = faction;
            this.portrait = portrait;
        }
    }

    /**
     * nextNodeIndex comes from scene.getNextNodeIndex. completeTransition closes the screen when
     * that index falls outside the node list.
     */
    private static class Option {
        final String text;
        final int nextNodeIndex;

        Option(String text, int nextNodeIndex) {
            this.text = text;
            this.nextNodeIndex = nextNodeIndex;
        }
    }

    /** Computed layout for the world-space dialogue box (render-time). */
    private static class WorldLayout {
        /**
         * All coordinates are absolute screen pixels. Right and bottom edges are exclusive fill
         * bounds. contentTop is the Y of the first text line, and textLeft reserves room for the
         * portrait whether or not one exists.
         */
        final int panelX;
        final int panelTop;
        final int panelRight;
        final int panelBottom;
        final int textLeft;
        final int textWidth;
        final int lineHeight;
        final int contentTop;
        final boolean hasName;
        final boolean hasPortrait;

        WorldLayout(int panelX, int panelTop, int panelRight, int panelBottom,
                    int textLeft, int textWidth, int lineHeight, int contentTop,
                    boolean hasName, boolean hasPortrait) {
            this.panelX = panelX;
            this.panelTop = panelTop;
            this.panelRight = panelRight;
            this.panelBottom = panelBottom;
            this.textLeft = textLeft;
            this.textWidth = textWidth;
            this.lineHeight = lineHeight;
            this.contentTop = contentTop;
            this.hasName = hasName;
            this.hasPortrait = hasPortrait;
        }
    }

    private final DialogueScene scene;
    /**
     * Fixed at construction. It selects the world or standard branch in loading, option building,
     * selection and rendering.
     */
    private final boolean worldVariant;
    private int currentNodeIndex = 0;
    private String fullText;
    private String displayedText = "";
    /**
     * Number of characters of fullText already revealed. displayedText is always the prefix of
     * fullText of this length.
     */
    private int textCharIndex = 0;
    private int textTickCounter = 0;
    private static final int CHAR_DELAY = 2;
    /**
     * Calls to m_86600_ per revealed character, taken from the node's text speed. For example,
     * with charDelay 2 a ten-character line finishes after 20 calls.
     */
    private int charDelay = CHAR_DELAY;
    private boolean textComplete = false;
    /**
     * A one-shot request, set by a click, for m_86600_ to reveal the rest of the text at once.
     */
    private boolean skipAnimation = false;
    /**
     * Ensures each load of a node adds its text to history at most once, whichever path finishes
     * the text.
     */
    private boolean currentNodeHistoryRecorded = false;
    private VoiceLine voiceLine;
    /**
     * Index of the next unprocessed event in voiceLine. It only moves forward until prepareVoice
     * resets it for the next node.
     */
    private int voiceCursor;
    /**
     * Once set, no more clips play for this node. prepareVoice clears it on the next load.
     */
    private boolean voiceSilenced;
    private List<OptionButton> optionButtons = new ArrayList<>();
    private boolean optionsVisible = false;
    private boolean optionSelected = false;
    private int selectedOptionIndex = -1;
    /**
     * Counts down from FADE_OUT_DURATION while transitioning. When it reaches zero, m_86600_ calls
     * completeTransition.
     */
    private int fadeOutTimer = 0;
    private static final int FADE_OUT_DURATION = 20;
    private boolean transitioning = false;

    // ===== 关闭动画相关 =====
    private boolean closingWithImageAnimation = false;
    /**
     * Calls left before the screen closes while the image exit animation plays.
     */
    private int closeAnimationTimer = 0;
    private static final int CLOSE_ANIMATION_TICKS = 25;

    private int fadeInTimer = 0;
    private static final int FADE_IN_DURATION = 15;
    /**
     * The option button that took the last press. m_6348_ reads it and clears it to decide the
     * selection on release.
     */
    private OptionButton pressedOptionButton = null;

    private static final int TEXT_MARGIN = 20;
    /**
     * Plain RGB values without alpha. The option buttons and standard text OR in a computed alpha
     * byte when they draw.
     */
    private static final int BUTTON_BG_COLOR = 0x87CEEB;
    private static final int BUTTON_BORDER_COLOR = 0xADD8E6;
    private static final int BUTTON_TEXT_COLOR = 0x000000;
    private static final int DIALOGUE_TEXT_COLOR = 0xFFFFFF;
    private static final int NPC_NAME_COLOR = 0xFFAA00;
    private static final int FACTION_COLOR = 0xAAAAAA;

    // 历史记录相关常量
    private static final int HISTORY_BG_COLOR = 0xCC000000;
    private static final int HISTORY_TEXT_COLOR = 0xFFFFFF;
    private static final int HISTORY_PLAYER_COLOR = 0x55FF55;
    private static final int HISTORY_NPC_COLOR = 0xFFAA00;
    private static final int HISTORY_BORDER_COLOR = 0x444444;

    // 确认对话框常量
    private static final int CONFIRM_BG_COLOR = 0xDD222222;
    /**
     * Unlike the button colours above, these values include their alpha byte and are passed
     * straight to fills.
     */
    private static final int CONFIRM_BORDER_COLOR = 0xFFFFAA00;
    private static final int CONFIRM_TITLE_COLOR = 0xFFFFAA00;
    private static final int CONFIRM_TEXT_COLOR = 0xCCCCCC;
    private static final int CONFIRM_BUTTON_BG = 0x44FFAA00;
    private static final int CONFIRM_BUTTON_HOVER = 0x88FFAA00;
    private static final int CONFIRM_BUTTON_BORDER = 0xFFFFAA00;

    // 跳转按钮样式常量
    private static final int JUMP_BUTTON_BG = 0x4433AAFF;
    private static final int JUMP_BUTTON_HOVER = 0x8833AAFF;
    private static final int JUMP_BUTTON_BORDER = 0xFF33AAFF;
    private static final int JUMP_BUTTON_TEXT_COLOR = 0xFFFFFF;

    // 图片渲染器
    private final DialogueImageRenderer imageRenderer = new DialogueImageRenderer();

    /**
     * An option button with its own alpha and a press-scale animation. m_5691_ is overridden to do
     * nothing, so base click handling never selects an option; the screen selects on release
     * through wasPressed and onOptionSelected. The constructor keeps the original bounds so that
     * scaling shrinks the button around its centre.
     */
    private class OptionButton extends Button {
        private float alpha = 1.0f;
        private float scale = 1.0f;
        private float targetScale = 1.0f;
        private final int optionIndex;
        private final int nextNodeIndex;
        private boolean isPressed = false;
        private boolean wasPressed = false;
        private final int originalX;
        private final int originalY;
        private final int originalWidth;
        private final int originalHeight;

        public OptionButton(int x, int y, int width, int height, Component message,
                            int optionIndex, int nextNodeIndex, Button.OnPress onPress) {
            super(x, y, width, height, message, onPress, Button.f_252438_);
            this.optionIndex = optionIndex;
            this.nextNodeIndex = nextNodeIndex;
            this.originalX = x;
            this.originalY = y;
            this.originalWidth = width;
            this.originalHeight = height;
        }

        /**
         * Clamped to the range 0 to 1, because render turns it into a byte with (int)(alpha *
         * 255).
         */
        public void m_93650_(float alpha) {
            this.alpha = Mth.m_14036_(alpha, 0f, 1f);
        }

        public float getAlpha() {
            return this.alpha;
        }

        public void setScale(float scale) {
            this.scale = Mth.m_14036_(scale, 0.8f, 1.0f);
            updatePositionAndSize();
        }

        /**
         * Shrinks the button about its centre. For example, width 200 at scale 0.9 gives 180, and
         * x moves right by (200 - 180) / 2 = 10.
         */
        private void updatePositionAndSize() {
            int scaledWidth = (int)(originalWidth * scale);
            int scaledHeight = (int)(originalHeight * scale);
            int scaledX = originalX + (originalWidth - scaledWidth) / 2;
            int scaledY = originalY + (originalHeight - scaledHeight) / 2;
            m_252865_(scaledX);
            m_253211_(scaledY);
            f_93618_ = scaledWidth;
            f_93619_ = scaledHeight;
        }

        @Override
        public void m_5691_() {
            // 不做任何处理
        }

        /**
         * Calls the base m_5691_ directly, running whatever press handler the button was built
         * with. The override above blocks that call on every other path.
         */
        public void triggerPress() {
            super.m_5691_();
        }

        @Override
        public void m_5716_(double mouseX, double mouseY) {
            super.m_5716_(mouseX, mouseY);
            this.isPressed = true;
            this.wasPressed = true;
            // Registering with the screen here lets m_6348_ find this button on release without
            // searching the list.
            this.targetScale = 0.9f;
            pressedOptionButton = this;
        }

        @Override
        public void m_7691_(double mouseX, double mouseY) {
            super.m_7691_(mouseX, mouseY);
            this.isPressed = false;
            this.targetScale = 1.0f;
        }

        public void tick() {
            // Eases 30% of the remaining gap per call. From 1.0 toward 0.9 the scale goes 0.97,
            // 0.949, 0.934 and so on, and stops near 0.908 after seven calls, once the gap is 0.01
            // or less.
            if (Math.abs(scale - targetScale) > 0.01f) {
                scale += (targetScale - scale) * 0.3f;
                updatePositionAndSize();
            }
        }

        @Override
        public boolean m_5953_(double mouseX, double mouseY) {
            // Hit test on the current, possibly shrunken bounds, with a half-open right and bottom
            // edge.
            return mouseX >= this.m_252754_() && mouseY >= this.m_252907_() &&
                    mouseX < this.m_252754_() + this.f_93618_ && mouseY < this.m_252907_() + this.f_93619_;
        }

        public boolean wasPressed() {
            return wasPressed;
        }

        public void resetPressedState() {
            wasPressed = false;
        }

        @Override
        public void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            // Hidden under the history and confirm overlays, even though the widgets stay
            // registered.
            if (historyVisible || skipConfirmVisible) {
                return;
            }

            guiGraphics.m_280168_().m_85836_();
            // Z offset 100 draws the button above the gradient, which the standard layout pushes
            // to 75.
            guiGraphics.m_280168_().m_252880_(0.0f, 0.0f, 100.0f);

            // The pose is popped before the early return, so the push and pop stay balanced.
            if (alpha <= 0.01f) {
                guiGraphics.m_280168_().m_85849_();
                return;
            }

            // Turns alpha into the top byte of the colour. For example, alpha 0.5 gives 127, so
            // the background becomes 0x7F87CEEB.
            int alphaInt = (int)(alpha * 255);
            int bgColor = (alphaInt << 24) | BUTTON_BG_COLOR;
            guiGraphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, bgColor);

            // 绘制边框
            int borderColor = (alphaInt << 24) | BUTTON_BORDER_COLOR;
            guiGraphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + 1, borderColor);
            guiGraphics.m_280509_(this.m_252754_(), this.m_252907_() + this.f_93619_ - 1, this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, borderColor);
            guiGraphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + 1, this.m_252907_() + this.f_93619_, borderColor);
            guiGraphics.m_280509_(this.m_252754_() + this.f_93618_ - 1, this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, borderColor);

            // 绘制文字
            int textColor = (alphaInt << 24) | BUTTON_TEXT_COLOR;
            // The label is centred horizontally by its measured width and vertically with a fixed
            // 8-pixel allowance. A 20-pixel-high button puts the text 6 pixels down.
            guiGraphics.m_280614_(DialogueScreen.this.f_96547_, this.m_6035_(),
                    this.m_252754_() + (this.f_93618_ - DialogueScreen.this.f_96547_.m_92852_(this.m_6035_())) / 2,
                    this.m_252907_() + (this.f_93619_ - 8) / 2, textColor, false);

            guiGraphics.m_280168_().m_85849_();
        }
    }

    /**
     * worldVariant is read before loadNode because loadNode branches on it. A scene with no nodes
     * leaves currentNode null, and m_7856_ then closes the screen.
     */
    public DialogueScreen(DialogueScene scene) {
        super(Component.m_237113_("Dialogue"));
        this.scene = scene;
        this.worldVariant = scene != null && scene.isWorldVariant();
        VoicePresetAssets.ensureLoaded();
        if (!scene.getNodes().isEmpty()) {
            loadNode(0);
        }
    }

    /**
     * An out-of-range index closes the screen through m_7379_, so callers may pass a next index or
     * an end marker without checking. The node event fires first. The achievement request comes
     * last, after currentNodeIndex is set, so a reply can be matched to this node.
     */
    private void loadNode(int index) {
        if (index < 0 || index >= scene.getNodes().size()) {
            this.m_7379_();
            return;
        }

        currentNodeIndex = index;
        DialogueNodeData data = scene.getNodes().get(index);

        // Fires on every load of the node, including history jumps back to it and linear advances.
        if (data.hasEvent()) {
            triggerNodeEvent(data.getEvent(), data.getEventData() != null ? data.getEventData() : "");
        }

        List<Option> options = new ArrayList<>();
        List<Integer> achievementCheckIndices = new ArrayList<>();
        if (data.getOptions() != null) {
            for (int i = 0; i < data.getOptions().size(); i++) {
                DialogueOptionData opt = data.getOptions().get(i);
                int nextNodeIndex = scene.getNextNodeIndex(opt);
                options.add(new Option(opt.getText(), nextNodeIndex));

                // Gated options start hidden and appear only after handleAchievementCheck reports
                // them visible.
                if (opt.requiresAchievement()) {
                    achievementCheckIndices.add(i);
                    optionVisibility.put(i, false);
                } else {
                    optionVisibility.put(i, true);
                }
            }
        }

        currentNode = new DialogueNode(data.getText(), options,
                data.getNpcName(), data.getFaction(), data.getPortrait());
        // Null text becomes empty. For empty text, m_86600_ marks it complete after charDelay
        // calls without revealing anything.
        fullText = currentNode.text != null ? currentNode.text : "";
        // Read before prepareVoice, which scales the voice step from this value.
        charDelay = data.textSpeedOrDefault();
        displayedText = "";
        textCharIndex = 0;
        textTickCounter = 0;
        textComplete = false;
        skipAnimation = false;
        currentNodeHistoryRecorded = false;
        optionsVisible = false;
        optionSelected = false;
        selectedOptionIndex = -1;
        fadeOutTimer = 0;
        transitioning = false;
        fadeInTimer = 0;
        pressedOptionButton = null;
        // Clears only the button list. The widgets stay registered until rebuildOptions runs,
        // which the callers of loadNode do next.
        optionButtons.clear();

        // The world variant shows one portrait instead of the image set, so the image renderer is
        // emptied before the portrait loads.
        if (worldVariant) {
            imageRenderer.clear();
            loadCurrentPortrait(data.getPortrait());
        } else {
            imageRenderer.updateImages(data.getImages());
        }
        prepareVoice(data);

        // A request goes out only when at least one option is gated.
        if (!achievementCheckIndices.isEmpty()) {
            requestAchievementCheck(currentNodeIndex, achievementCheckIndices, data.getOptions());
        }
    }

    /**
     * Pixel sizes for the world-variant panel, portrait frame and option column. The nameplate and
     * option builder read the same option-column values, so the two do not overlap.
     */
    private static final int WORLD_MARGIN = 16;
    private static final int WORLD_PORTRAIT_SIZE = 56;
    private static final int WORLD_PORTRAIT_FRAME_GAP = 4;
    private static final int WORLD_PORTRAIT_FRAME_THICKNESS = 2;
    private static final int WORLD_OPTION_WIDTH = 150;
    private static final int WORLD_OPTION_HEIGHT = 18;
    private static final int WORLD_OPTION_GAP = 4;
    private static final int WORLD_OPTION_RIGHT_MARGIN = 16;

    private static final int WORLD_PANEL_BG = 0x0E141C;
    private static final int WORLD_PANEL_BORDER = 0x55AACC;

    private ResourceLocation currentPortraitTexture;
    private int currentPortraitTextureWidth;
    private int currentPortraitTextureHeight;

    /**
     * Fields are reset first, so a failed or partial load leaves the question-mark placeholder.
     * The size is kept only when the texture loaded and both dimensions are positive.
     */
    private void loadCurrentPortrait(String path) {
        this.currentPortraitTexture = null;
        this.currentPortraitTextureWidth = 0;
        this.currentPortraitTextureHeight = 0;
        if (path == null || path.isBlank()) {
            return;
        }
        this.currentPortraitTexture = DialogueImageManager.loadTextureWithSize(path);
        int[] size = DialogueImageManager.getTextureSize(path);
        if (this.currentPortraitTexture != null && size != null && size[0] > 0 && size[1] > 0) {
            this.currentPortraitTextureWidth = size[0];
            this.currentPortraitTextureHeight = size[1];
        }
    }

    /**
     * Any clip still playing is stopped before the state resets. A line is built only when voice
     * is enabled in config, the text is not blank and a voice resolves for this node.
     */
    private void prepareVoice(DialogueNodeData data) {
        stopVoice();
        voiceLine = null;
        voiceCursor = 0;
        voiceSilenced = false;
        if (!DialogueVoiceConfig.enabled() || data == null
                || data.getText() == null || data.getText().isBlank()) {
            return;
        }
        Voice voice = DialogueVoices.resolveForNode(scene, data);
        if (voice == null) {
            return;
        }
        // Slower text gives a longer voice step. For example, charDelay 4 against CHAR_DELAY 2
        // gives 2.0, which doubles voice.step.
        double speedScale = charDelay / (double) CHAR_DELAY;
        voiceLine = Bibibobo.buildLine(data.getText(), voice, voice.step * speedScale, 44100);
    }

    /**
     * Consumes every event up to the revealed index but plays only the event at exactly that
     * index. Events for indices that were passed over are dropped silently. The loop expects
     * events in ascending charIndex order. For example, with events at 0, 3 and 5 and the cursor
     * at 1, revealing index 3 plays that clip and leaves the cursor at 2.
     */
    private void playVoiceForCharacter(int charIndex) {
        if (voiceLine == null || voiceSilenced) {
            return;
        }
        List<VoiceLine.Event> events = voiceLine.events();
        while (voiceCursor < events.size() && events.get(voiceCursor).charIndex() <= charIndex) {
            VoiceLine.Event event = events.get(voiceCursor);
            if (event.charIndex() == charIndex) {
                BibiboboPlayer.shared().play(event.pcm(), voiceVolume());
            }
            voiceCursor++;
        }
    }

    /**
     * Config volume times the master sound level, using 1.0 when f_91066_ is null. For example,
     * 0.8 × 0.5 gives 0.4.
     */
    private float voiceVolume() {
        Minecraft minecraft = Minecraft.m_91087_();
        float master = minecraft.f_91066_ == null ? 1.0f : minecraft.f_91066_.m_92147_(SoundSource.MASTER);
        return (float) (DialogueVoiceConfig.volume() * master);
    }

    private void stopVoice() {
        BibiboboPlayer.shared().stop();
    }

    /**
     * Unlike stopVoice, this also blocks later characters of the same node from starting new
     * clips.
     */
    private void silenceVoice() {
        voiceSilenced = true;
        stopVoice();
    }

    /**
     * Names that are null or blank send nothing. Otherwise the name and data go to the server
     * unchanged.
     */
    private void triggerNodeEvent(String eventName, String eventData) {
        if (eventName == null || eventName.trim().isEmpty()) return;
        LwwwwMod.LOGGER.debug("触发节点事件: {} (data: {})", eventName, eventData);
        NetworkHandler.INSTANCE.sendToServer(new DialogueEventPacket(eventName, eventData));
    }

    /**
     * Indices beyond the option list and empty achievement ids are left out of the request. The
     * packet is sent even if the map ends up empty.
     */
    private void requestAchievementCheck(int nodeIndex, List<Integer> optionIndices,
                                         List<DialogueOptionData> options) {
        Map<Integer, String> achievementRequests = new HashMap<>();
        for (int idx : optionIndices) {
            if (idx < options.size()) {
                String achievement = options.get(idx).getRequireAchievement();
                if (achievement != null && !achievement.isEmpty()) {
                    achievementRequests.put(idx, achievement);
                }
            }
        }
        NetworkHandler.INSTANCE.sendToServer(new AchievementCheckRequestPacket(nodeIndex, achievementRequests));
        LwwwwMod.LOGGER.debug("Requested achievement check for node {}: {}", nodeIndex, achievementRequests);
    }

    /**
     * Called with the server's answer. The cache is always updated, but the visible buttons change
     * only if the open screen is a DialogueScreen still on that node. A late reply for a node
     * already left only refreshes the cache.
     */
    public static void handleAchievementCheck(int nodeIndex, Map<Integer, Boolean> visibility) {
        achievementVisibilityCache.put(nodeIndex, visibility);
        lastCheckedNodeIndex = nodeIndex;
        LwwwwMod.LOGGER.debug("Received achievement check result for node {}: {}", nodeIndex, visibility);
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof DialogueScreen) {
            DialogueScreen screen = (DialogueScreen) mc.f_91080_;
            if (screen.currentNodeIndex == nodeIndex) {
                screen.updateOptionVisibility(visibility);
            }
        }
    }

    /**
     * If the options are not shown yet, the merged values take effect when m_86600_ first shows
     * them.
     */
    private void updateOptionVisibility(Map<Integer, Boolean> visibility) {
        optionVisibility.putAll(visibility);
        if (optionsVisible) {
            rebuildOptions();
        }
        LwwwwMod.LOGGER.debug("Updated option visibility: {}", visibility);
    }

    /**
     * Closes at once when no node is loaded. The three function buttons made here are rebuilt by
     * rebuildOptions at the end, which starts with m_169413_.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        if (currentNode == null) {
            this.m_7379_();
            return;
        }

        // Three 60×16 buttons in a row at y 8, placed at x 8, 72 and 136.
        int buttonWidth = 60;
        int buttonHeight = 16;
        int buttonSpacing = 4;
        int startY = 8;
        int startX = 8;

        historyButton = new CustomFunctionButton(startX, startY, buttonWidth, buttonHeight,
                Component.m_237113_("📜 记录"), () -> {
            toggleHistory();
        });
        this.m_142416_(historyButton);

        skipNodeButton = new CustomFunctionButton(startX + buttonWidth + buttonSpacing, startY, buttonWidth, buttonHeight,
                Component.m_237113_("跳到下个选择"), () -> {
            skipToNextNode();
        });
        this.m_142416_(skipNodeButton);

        skipAllButton = new CustomFunctionButton(startX + 2 * (buttonWidth + buttonSpacing), startY, buttonWidth, buttonHeight,
                Component.m_237113_("⏩ 跳过"), () -> {
            showSkipConfirm();
        });
        this.m_142416_(skipAllButton);

        rebuildOptions();
    }

    /**
     * Blocked while history is open. Option widgets stay registered but stop drawing because their
     * render checks skipConfirmVisible.
     */
    private void showSkipConfirm() {
        if (historyVisible) {
            return;
        }
        skipConfirmVisible = true;
        LwwwwMod.LOGGER.debug("显示跳过确认对话框");
    }

    /**
     * The confirm button in the skip dialog leads here, and closing goes through the image fade
     * rather than straight to m_7379_.
     */
    private void performSkipAllDialogue() {
        if (historyVisible) {
            return;
        }
        beginCloseWithImageAnimation();
    }

    /**
     * 启动图片淡出动画，动画播放完毕后统一关闭界面；没有图片时直接关闭。
     */
    private void beginCloseWithImageAnimation() {
        // Repeat calls while the fade runs are ignored, so the timer is not restarted.
        if (closingWithImageAnimation) {
            return; // 已在关闭过程中
        }
        // Voice stops first, so no clip overlaps the exit.
        silenceVoice();

        // With no images to animate, the screen closes at once. Otherwise m_86600_ counts
        // CLOSE_ANIMATION_TICKS calls before closing.
        boolean hasImages = imageRenderer.startAllDisappear();
        if (!hasImages) {
            this.m_7379_();
            return;
        }

        closingWithImageAnimation = true;
        closeAnimationTimer = CLOSE_ANIMATION_TICKS;
        skipConfirmVisible = false;
        LwwwwMod.LOGGER.debug("图片出场动画播放中，延迟关闭对话界面");
    }

    /**
     * Opening history jumps the scroll to the newest entries. rebuildOptions then relabels the
     * history button, hides the skip buttons and leaves out option buttons while the overlay is
     * open.
     */
    private void toggleHistory() {
        historyVisible = !historyVisible;
        if (historyVisible) {
            // 打开历史记录时，自动滚动到最新记录
            historyScrollOffset = calculateMaxScrollOffset();
            isDraggingHistory = false;
        }
        rebuildOptions();
    }

    /**
     * 计算历史记录的最大滚动偏移量
     */
    private int calculateMaxScrollOffset() {
        // Uses the same layout numbers as renderHistory: content from y 52 to height - 20, and
        // line height f_92710_ + 4. For example, on a 240-high screen the view is 168 pixels.
        // Twenty one-line entries with a line height of 13 total 260 pixels, giving a maximum of
        // 92.
        if (dialogueHistory.isEmpty()) {
            return 0;
        }
        // 按渲染时的布局计算总高度
        int jumpButtonWidth = 30;
        int jumpButtonX = this.f_96543_ - 20 - jumpButtonWidth;
        int maxTextWidth = jumpButtonX - 30;
        int lineHeight = this.f_96547_.f_92710_ + 4;

        int totalHeight = 0;
        for (DialogueEntry entry : dialogueHistory) {
            int lines = calculateEntryLines(entry, maxTextWidth);
            totalHeight += lines * lineHeight;
        }

        // 视窗高度
        int titleY = 30;
        int lineY = titleY + 14;
        int contentStartY = lineY + 8;
        int contentEndY = this.f_96544_ - 20;
        int contentHeight = contentEndY - contentStartY;
        int maxScroll = Math.max(0, totalHeight - contentHeight);
        return maxScroll;
    }

    /**
     * 跳转到下一个有按钮的节点
     * 如果找不到有按钮的节点，则跳到最后一个节点
     */
    private void skipToNextNode() {
        // Fires the events of skipped nodes, writes their text to history with a skip prefix, then
        // lands on the target node with its text fully shown.
        if (historyVisible) return;

        // 检查当前节点是否有可见按钮，如果有则按钮功能禁用
        if (hasVisibleOptions()) {
            // Only nodes with no visible option can be skipped from.
            return;  // 当前节点有可见按钮，禁用跳选功能
        }

        // 查找下一个有按钮的节点
        int targetIndex = findNextNodeWithOptions(currentNodeIndex + 1);

        // 如果找不到有按钮的节点，则跳到最后一个节点
        if (targetIndex == -1) {
            // With no later node that offers choices, the target is the last node.
            targetIndex = scene.getNodes().size() - 1;
        }

        // Covers being on the last node already. For example, current 5 of 6 nodes gives target 5,
        // so nothing happens.
        if (targetIndex <= currentNodeIndex) {
            return;  // 已经无法再跳了
        }

        // 记录当前节点到历史
        recordCurrentNodeHistory();

        // 收集中间节点信息（无论是否有选项都记录）
        int skippedCount = 0;
        // Only the nodes strictly between current and target are handled here. The target's own
        // event fires inside loadNode. These entries bypass the 200-entry cap in addHistoryEntry.
        for (int i = currentNodeIndex + 1; i < targetIndex; i++) {
            DialogueNodeData nodeData = scene.getNodes().get(i);
            // 触发中间节点的事件
            if (nodeData.hasEvent()) {
                triggerNodeEvent(nodeData.getEvent(),
                        nodeData.getEventData() != null ? nodeData.getEventData() : "");
            }
            // 记录中间节点到历史（忽略空文本）
            if (nodeData.getText() != null && !nodeData.getText().isEmpty()) {
                String speaker = nodeData.getNpcName() != null && !nodeData.getNpcName().isEmpty()
                        ? nodeData.getNpcName() : "NPC";
                dialogueHistory.add(new DialogueEntry(speaker, "[跳过] " + nodeData.getText(), false, i));
                skippedCount++;
            }
        }

        // 添加跳过提示
        if (skippedCount > 0) {
            // The summary row uses nodeIndex -1 and isPlayerChoice true, so it never gets a jump
            // button.
            String skipInfo = "⏭ 跳过了 " + skippedCount + " 段对话";
            dialogueHistory.add(new DialogueEntry(getPlayerName(), skipInfo, true, -1));
        }

        LwwwwMod.LOGGER.debug("Skipping from node {} to node {}, skipped {} dialogues",
                currentNodeIndex, targetIndex, skippedCount);

        // 加载目标节点
        loadNode(targetIndex);
        // loadNode has just reset the reveal state, so the text is forced complete here. Because
        // textComplete is already true, m_86600_ reveals nothing, and no clip from the freshly
        // prepared voice line plays.
        skipAnimation = true;
        textComplete = true;
        displayedText = fullText;
        textCharIndex = fullText.length();

        // 目标节点也记录到历史
        recordCurrentNodeHistory();

        // 显示按钮
        if (!currentNode.options.isEmpty()) {
            // Options are shown at full alpha immediately. Only indices missing from
            // optionVisibility are filled in as visible, so gated options that loadNode set false
            // stay hidden.
            optionsVisible = true;
            for (int i = 0; i < currentNode.options.size(); i++) {
                if (!optionVisibility.containsKey(i)) {
                    optionVisibility.put(i, true);
                }
            }
            rebuildOptions();
            for (OptionButton button : optionButtons) {
                button.m_93650_(1.0f);
            }
            // The builder has just set alpha 0 and restarted the fade-in. Zeroing the timer after
            // the loop above keeps the full alpha.
            fadeInTimer = 0;
        }
    }

    /**
     * 检查当前节点是否有可见按钮
     */
    private boolean hasVisibleOptions() {
        // A missing visibility entry counts as visible, matching visibleOptionIndices.
        if (currentNode == null || currentNode.options.isEmpty()) {
            return false;
        }

        for (int i = 0; i < currentNode.options.size(); i++) {
            boolean isVisible = optionVisibility.getOrDefault(i, true);
            if (isVisible) {
                return true;
            }
        }

        return false;
    }

    /**
     * 查找下一个有可见按钮的节点索引
     */
    private int findNextNodeWithOptions(int startIndex) {
        // For nodes that are not loaded, visibility comes from the static cache. A gated option
        // counts as visible when no answer is cached for that node, or when the cached map lacks
        // that option index.
        for (int i = startIndex; i < scene.getNodes().size(); i++) {
            DialogueNodeData nodeData = scene.getNodes().get(i);

            // 检查该节点是否有可见的按钮
            if (nodeData.getOptions() != null && !nodeData.getOptions().isEmpty()) {
                // 检查是否有可见的按钮
                for (int j = 0; j < nodeData.getOptions().size(); j++) {
                    DialogueOptionData opt = nodeData.getOptions().get(j);
                    Map<Integer, Boolean> cached = achievementVisibilityCache.get(i);
                    boolean isVisible = !opt.requiresAchievement() || cached == null || cached.getOrDefault(j, true);
                    if (isVisible) {
                        return i;
                    }
                }
            }
        }
        return -1;  // 没有找到有按钮的节点
    }

    /**
     * 添加对话历史记录
     */
    private void addHistoryEntry(String speaker, String text, boolean isPlayerChoice, int nodeIndex) {
        // When the list passes 200 entries, the oldest is dropped, which shifts the index of every
        // remaining entry down by one.
        dialogueHistory.add(new DialogueEntry(speaker, text, isPlayerChoice, nodeIndex));
        if (dialogueHistory.size() > 200) {
            dialogueHistory.remove(0);
        }
    }

    /**
     * 重载方法 - 使用当前节点索引
     */
    private void addHistoryEntry(String speaker, String text, boolean isPlayerChoice) {
        addHistoryEntry(speaker, text, isPlayerChoice, currentNodeIndex);
    }

    /**
     * 记录当前节点对话到历史，每个节点只记录一次。
     */
    private void recordCurrentNodeHistory() {
        // The flag is set before the null check, so a node with nothing to record is still never
        // retried. The full text is recorded, not the revealed part.
        if (currentNodeHistoryRecorded) return;
        currentNodeHistoryRecorded = true;

        if (currentNode == null) return;
        String text = fullText != null ? fullText : "";
        String speaker = (currentNode.npcName != null && !currentNode.npcName.isEmpty())
                ? currentNode.npcName : "NPC";
        addHistoryEntry(speaker, text, false);
    }

    /**
     * 跳转到指定节点
     * @param entryIndex 历史记录条目索引（该条目将被删除，且之后的所有条目都删除）
     * @param targetNodeIndex 目标节点索引
     */
    private void jumpToNode(int entryIndex, int targetNodeIndex) {
        // Removes the chosen entry and everything after it, walking backwards so each removal
        // leaves the lower indices unchanged. For example, with 10 entries and entryIndex 6,
        // entries 0 to 5 remain. The node is loaded fresh, so its event fires again, and its text
        // is recorded again once it completes.
        if (targetNodeIndex < 0 || targetNodeIndex >= scene.getNodes().size()) {
            LwwwwMod.LOGGER.warn("Invalid node index for jump: {}", targetNodeIndex);
            return;
        }

        // 获取要跳转的目标条目
        DialogueEntry entry = dialogueHistory.get(entryIndex);
        entry.text.startsWith("[跳过]");

        // 删除该条目及其之后的所有条目
        int removeStartIndex = entryIndex;
        for (int i = dialogueHistory.size() - 1; i >= removeStartIndex; i--) {
            dialogueHistory.remove(i);
        }

        // 跳转到目标节点
        loadNode(targetNodeIndex);

        historyVisible = false;
        rebuildOptions();

        LwwwwMod.LOGGER.debug("Jumped to node {} from history entry {}", targetNodeIndex, entryIndex);
    }

    /**
     * Always recreates the three function buttons so the history label can switch. Option buttons
     * are added only when no overlay is open, the node has options and the text has finished. Each
     * build restarts the option fade-in from alpha 0.
     */
    private void rebuildOptions() {
        this.m_169413_();
        optionButtons.clear();

        int buttonWidth = 60;
        int buttonHeight = 16;
        int buttonSpacing = 4;
        int startY = 8;
        int startX = 8;

        historyButton = new CustomFunctionButton(startX, startY, buttonWidth, buttonHeight,
                Component.m_237113_(historyVisible ? "✕ 关闭" : "📜 记录"), () -> {
            toggleHistory();
        });
        this.m_142416_(historyButton);

        skipNodeButton = new CustomFunctionButton(startX + buttonWidth + buttonSpacing, startY, buttonWidth, buttonHeight,
                Component.m_237113_("跳到下个选择"), () -> {
            skipToNextNode();
        });
        skipNodeButton.f_93624_ = !historyVisible;
        this.m_142416_(skipNodeButton);

        skipAllButton = new CustomFunctionButton(startX + 2 * (buttonWidth + buttonSpacing), startY, buttonWidth, buttonHeight,
                Component.m_237113_("⏩ 跳过"), () -> {
            showSkipConfirm();
        });
        skipAllButton.f_93624_ = !historyVisible;
        this.m_142416_(skipAllButton);

        if (historyVisible || skipConfirmVisible) {
            return;
        }

        if (currentNode.options.isEmpty()) {
            return;
        }

        if (!optionsVisible) {
            return;
        }

        if (worldVariant) {
            buildWorldOptionButtons();
        } else {
            buildStandardOptionButtons();
        }
    }

    /**
     * The buttons are centred as a block of 24-pixel rows. For example, three options on a
     * 240-high screen give startY = 120 - 36 = 84, with buttons at 84, 108 and 132.
     */
    private void buildStandardOptionButtons() {
        int optionButtonWidth = 200;
        int optionButtonHeight = 20;

        List<Integer> visibleOptionIndices = visibleOptionIndices();
        if (visibleOptionIndices.isEmpty()) {
            LwwwwMod.LOGGER.debug("No visible options for node {}", currentNodeIndex);
            return;
        }

        int startYOptions = this.f_96544_ / 2 - visibleOptionIndices.size() * (optionButtonHeight + 4) / 2;
        fadeInTimer = FADE_IN_DURATION;

        for (int pos = 0; pos < visibleOptionIndices.size(); pos++) {
            int optionIndex = visibleOptionIndices.get(pos);
            Option option = currentNode.options.get(optionIndex);
            int y = startYOptions + pos * (optionButtonHeight + 4);

            OptionButton button = new OptionButton(this.f_96543_ / 2 - optionButtonWidth / 2, y,
                    optionButtonWidth, optionButtonHeight, Component.m_237113_(option.text),
                    optionIndex, option.nextNodeIndex, btn -> {});
            button.m_93650_(0.0f);
            this.m_142416_(button);
            optionButtons.add(button);
        }
    }

    /**
     * 世界变体的选项按钮：竖排于对话框上方、屏幕右侧，
     * 淡入淡出复用 {@link OptionButton} 的 alpha 通道。
     */
    private void buildWorldOptionButtons() {
        // With three options the column is 3 × 18 + 2 × 4 = 62 pixels, starting at panelTop - 72
        // but no higher than y 8. On a 400-wide screen x is 400 - 16 - 150 = 234. Labels are
        // shortened to 138 pixels.
        List<Integer> visibleOptionIndices = visibleOptionIndices();
        if (visibleOptionIndices.isEmpty()) {
            LwwwwMod.LOGGER.debug("No visible options for node {}", currentNodeIndex);
            return;
        }

        WorldLayout layout = computeWorldLayout();
        int totalHeight = visibleOptionIndices.size() * WORLD_OPTION_HEIGHT
                + (visibleOptionIndices.size() - 1) * WORLD_OPTION_GAP;
        // 选项列位于对话框正上方；选项过多时顶部不超出屏幕上沿 8 像素
        int startYOptions = layout.panelTop - 10 - totalHeight;
        startYOptions = Math.max(8, startYOptions);

        int x = this.f_96543_ - WORLD_OPTION_RIGHT_MARGIN - WORLD_OPTION_WIDTH;
        fadeInTimer = FADE_IN_DURATION;

        for (int pos = 0; pos < visibleOptionIndices.size(); pos++) {
            int optionIndex = visibleOptionIndices.get(pos);
            Option option = currentNode.options.get(optionIndex);
            int y = startYOptions + pos * (WORLD_OPTION_HEIGHT + WORLD_OPTION_GAP);

            String label = ellipsize(option.text, WORLD_OPTION_WIDTH - 12);
            OptionButton button = new OptionButton(x, y, WORLD_OPTION_WIDTH, WORLD_OPTION_HEIGHT,
                    Component.m_237113_(label), optionIndex, option.nextNodeIndex, btn -> {});
            button.m_93650_(0.0f);
            this.m_142416_(button);
            optionButtons.add(button);
        }
    }

    /**
     * Returns original option indices, so each button still maps to its own option when earlier
     * ones are hidden. For example, with option 1 hidden out of 0 to 2, the result is [0, 2].
     */
    private List<Integer> visibleOptionIndices() {
        List<Integer> visible = new ArrayList<>();
        for (int i = 0; i < currentNode.options.size(); i++) {
            if (optionVisibility.getOrDefault(i, true)) {
                visible.add(i);
            }
        }
        return visible;
    }

    /**
     * Does nothing unless a selection is in progress with a valid index. A target outside the node
     * list, such as -1, starts the closing fade instead of loading.
     */
    private void completeTransition() {
        if (!transitioning || selectedOptionIndex < 0 || selectedOptionIndex >= currentNode.options.size()) {
            return;
        }
        Option selected = currentNode.options.get(selectedOptionIndex);
        if (selected.nextNodeIndex >= 0 && selected.nextNodeIndex < scene.getNodes().size()) {
            loadNode(selected.nextNodeIndex);
            rebuildOptions();
        } else {
            beginCloseWithImageAnimation();
        }
    }

    /**
     * The guard stops a second selection during the fade. The index is checked against the scene's
     * option list before the choice is recorded as a player history row and its event, if
     * non-null, is sent.
     */
    private void onOptionSelected(OptionButton button) {
        if (optionSelected || transitioning) return;

        DialogueNodeData currentNodeData = scene.getNodes().get(currentNodeIndex);

        if (button.optionIndex >= currentNodeData.getOptions().size()) {
            LwwwwMod.LOGGER.warn("Option index {} out of bounds", button.optionIndex);
            return;
        }

        DialogueOptionData optionData = currentNodeData.getOptions().get(button.optionIndex);
        addHistoryEntry(getPlayerName(), "→ " + optionData.getText(), true);

        if (optionData.getEvent() != null) {
            NetworkHandler.INSTANCE.sendToServer(
                    new DialogueEventPacket(optionData.getEvent(),
                            optionData.getEventData() != null ? optionData.getEventData() : "")
            );
        }

        optionSelected = true;
        selectedOptionIndex = button.optionIndex;
        button.triggerPress();

        // The world variant loads the next node at once. The standard variant lets m_86600_ fade
        // the other buttons out over FADE_OUT_DURATION calls before calling completeTransition.
        if (worldVariant) {
            // 世界式对话框即刻翻到下一节点，不播放淡出
            transitioning = true;
            fadeOutTimer = 0;
            completeTransition();
        } else {
            fadeOutTimer = FADE_OUT_DURATION;
            transitioning = true;
        }
    }

    @Override
    public void m_86600_() {
        // Order matters: the close animation runs alone, overlays pause everything, then come the
        // text reveal, showing options, fade-in, scale easing, fade-out and finally the image
        // tick.
        super.m_86600_();

        // ===== 关闭动画 tick =====
        if (closingWithImageAnimation) {
            // The screen closes when the timer ends or the renderer runs out of images, whichever
            // comes first.
            closeAnimationTimer--;
            imageRenderer.tick();

            if (closeAnimationTimer <= 0 || !imageRenderer.hasImages()) {
                closingWithImageAnimation = false;
                this.m_7379_();
            }
            return;
        }

        if (historyVisible || skipConfirmVisible) {
            return;
        }

        if (!textComplete && !skipAnimation) {
            textTickCounter++;
            // One character per charDelay calls. With charDelay 2, characters appear on the 2nd,
            // 4th, 6th call and so on.
            if (textTickCounter >= charDelay) {
                textTickCounter = 0;
                if (textCharIndex < fullText.length()) {
                    textCharIndex++;
                    displayedText = fullText.substring(0, textCharIndex);
                    // Passes the zero-based index of the character just revealed, matching the
                    // event indices in the voice line.
                    playVoiceForCharacter(textCharIndex - 1);
                }
                // This is a separate check, so empty text is marked complete on its first step
                // without revealing anything.
                if (textCharIndex >= fullText.length()) {
                    textComplete = true;
                    recordCurrentNodeHistory();
                }
            }
        } else if (skipAnimation && !textComplete) {
            textCharIndex = fullText.length();
            displayedText = fullText;
            textComplete = true;
            skipAnimation = false;
            silenceVoice();
            recordCurrentNodeHistory();
        }

        // Options appear on the first call after the text completes, whichever way it completed.
        if (textComplete && !optionsVisible && !currentNode.options.isEmpty()) {
            optionsVisible = true;
            rebuildOptions();
        }

        // Alpha rises linearly. Timer 15 gives 1/15 ≈ 0.067 on the first call and reaches 1.0
        // after 15 calls.
        if (optionsVisible && fadeInTimer > 0) {
            fadeInTimer--;
            float alpha = 1.0f - (fadeInTimer / (float) FADE_IN_DURATION);
            for (OptionButton button : optionButtons) {
                button.m_93650_(alpha);
            }
        }

        for (OptionButton button : optionButtons) {
            button.tick();
        }

        // The chosen button stays opaque while the others fade as timer / 20. For example, timer
        // 10 gives 0.5. In the world variant, completeTransition has already loaded a node and
        // loadNode cleared transitioning, so this block is skipped there.
        if (transitioning) {
            fadeOutTimer--;
            for (OptionButton button : optionButtons) {
                if (button.optionIndex == selectedOptionIndex) {
                    button.m_93650_(1.0f);
                } else {
                    float alpha = fadeOutTimer / (float) FADE_OUT_DURATION;
                    button.m_93650_(alpha);
                }
            }
            if (fadeOutTimer <= 0) {
                completeTransition();
            }
        }

        // 图片 tick
        imageRenderer.tick();
    }

    /**
     * The world variant skips m_280273_ so the world stays visible behind it. While an overlay is
     * open, only the overlay and the widgets are drawn.
     */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // 世界变体由游戏世界场景承载，绝不覆盖世界背景
        if (!worldVariant) {
            this.m_280273_(guiGraphics);
        }

        if (historyVisible) {
            renderHistory(guiGraphics, mouseX, mouseY);
            super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
            return;
        }

        if (skipConfirmVisible) {
            renderSkipConfirmDialog(guiGraphics);
            super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
            return;
        }

        if (worldVariant) {
            // 世界场景：不画任何全屏/底部遮罩，只在屏幕底部绘制半透明的对话框。
            renderWorldDialogue(guiGraphics);
            super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
            return;
        }

        // 渲染图片
        imageRenderer.render(guiGraphics);

        // Text fades in step with the option buttons. For example, fadeOutTimer 10 gives (10 / 20)
        // × 255 = 127.
        int dialogueAlpha = 255;
        if (transitioning) {
            dialogueAlpha = (int) ((fadeOutTimer / (float) FADE_OUT_DURATION) * 255);
            dialogueAlpha = Mth.m_14045_(dialogueAlpha, 0, 255);
        }

        guiGraphics.m_280168_().m_85836_();
        // Z 75 keeps the gradient below the text and buttons, which both draw at z 100.
        guiGraphics.m_280168_().m_252880_(0.0f, 0.0f, 75.0f);

        int gradientStartY = this.f_96544_ / 2;
        int gradientEndY = this.f_96544_;
        int gradientStartX = 0;
        int gradientEndX = this.f_96543_;
        int startColor = 0x00000000;
        int endColor = 0xB4000000;
        guiGraphics.m_280024_(gradientStartX, gradientStartY, gradientEndX, gradientEndY, startColor, endColor);

        guiGraphics.m_280168_().m_85849_();

        int textX = TEXT_MARGIN;

        int textY = this.f_96544_ - 40;
        List<String> lines = new ArrayList<>();
        StringBuilder currentLine = new StringBuilder();
        int maxWidth = this.f_96543_ - TEXT_MARGIN * 2;

        // Wraps by measured pixel width only, one char at a time. Unlike wrapText in the world
        // variant, this loop does not treat line breaks in the text as paragraph breaks.
        for (char c : displayedText.toCharArray()) {
            String testLine = currentLine.toString() + c;
            if (this.f_96547_.m_92895_(testLine) <= maxWidth) {
                currentLine.append(c);
            } else {
                lines.add(currentLine.toString());
                currentLine = new StringBuilder().append(c);
            }
        }
        if (currentLine.length() > 0) {
            lines.add(currentLine.toString());
        }

        int lineHeight = this.f_96547_.f_92710_ + 2;
        // For example, three lines with a line height of 11 on a 240-high screen give startYText =
        // 200 - 22 = 178.
        int startYText = textY - (lines.size() - 1) * lineHeight;

        // The last text line is fixed at height - 40, and extra lines push the block upward. The
        // name sits 20 pixels above the first text line.
        int nameY = startYText - 20;

        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(0.0f, 0.0f, 100.0f);

        if (currentNode.npcName != null && !currentNode.npcName.isEmpty()) {
            int nameColor = (dialogueAlpha << 24) | NPC_NAME_COLOR;
            guiGraphics.m_280056_(this.f_96547_, currentNode.npcName, textX, nameY, nameColor, false);

            // The faction tag is drawn only when a name is drawn. It starts right after the name's
            // measured width.
            if (currentNode.faction != null && !currentNode.faction.isEmpty()) {
                String factionText = " [" + currentNode.faction + "]";
                int factionX = textX + this.f_96547_.m_92895_(currentNode.npcName);
                int factionColor = (dialogueAlpha << 24) | FACTION_COLOR;
                guiGraphics.m_280056_(this.f_96547_, factionText, factionX, nameY, factionColor, false);
            }
        }

        for (int i = 0; i < lines.size(); i++) {
            int textColor = (dialogueAlpha << 24) | DIALOGUE_TEXT_COLOR;
            guiGraphics.m_280056_(this.f_96547_, lines.get(i), textX, startYText + i * lineHeight, textColor, false);
        }

        guiGraphics.m_280168_().m_85849_();

        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    // ===================== 世界式对话框渲染 =====================

    /** 由渲染时的屏幕尺寸现算世界对话框布局。 */
    private WorldLayout computeWorldLayout() {
        // The panel's height is based on the full text rather than the revealed prefix, so it does
        // not grow while typing. For example, on a 400×240 screen: panelRight 384, panelBottom
        // 224, textLeft 16 + 12 + 56 + 14 = 98, and textWidth 384 - 16 - 98 = 270.
        int panelX = WORLD_MARGIN;
        int panelRight = Math.max(panelX + 160, this.f_96543_ - WORLD_MARGIN);
        int panelBottom = this.f_96544_ - WORLD_MARGIN;

        boolean hasPortrait = currentNode != null && currentNode.portrait != null && !currentNode.portrait.isBlank();
        // 无论是否有立绘，文本都为立绘位留出空间
        int textLeft = panelX + 12 + WORLD_PORTRAIT_SIZE + 14;
        int textWidth = Math.max(48, panelRight - 16 - textLeft);

        List<String> fullLines = wrapText(fullText, textWidth);
        int lineHeight = this.f_96547_.f_92710_ + 2;
        boolean hasName = currentNode != null && currentNode.npcName != null && !currentNode.npcName.isEmpty();

        // An empty text still reserves one line. For example, three lines of height 11 give
        // contentHeight 33 and panelHeight 49, so panelTop is 175 on that screen.
        int contentHeight = Math.max(1, fullLines.size()) * lineHeight;
        int panelHeight = contentHeight + 16;
        int panelTop = panelBottom - panelHeight;
        if (panelTop < 8) {
            panelTop = 8; // 文本很多时向上生长，绝不跑出屏幕
        }
        // Centres the text block, with at least 8 pixels of top padding. In the example, (49 - 33)
        // / 2 = 8, so contentTop is 183. When panelTop is clamped to 8, the text can run past the
        // bottom and is cut off by the clip region in renderWorldDialogue.
        int contentTop = panelTop + Math.max(8, (panelBottom - panelTop - contentHeight) / 2);

        return new WorldLayout(panelX, panelTop, panelRight, panelBottom,
                textLeft, textWidth, lineHeight, contentTop, hasName, hasPortrait);
    }

    /**
     * The layout is recomputed every frame, so a resize takes effect at once. Drawing order is
     * shadow, background, border, highlight, portrait, nameplate and finally the clipped text.
     */
    private void renderWorldDialogue(GuiGraphics guiGraphics) {
        if (currentNode == null) {
            return;
        }

        WorldLayout layout = computeWorldLayout();

        // The panel, portrait and nameplate share one alpha, which falls with fadeOutTimer like
        // the standard layout.
        int alpha = 255;
        if (transitioning) {
            alpha = Mth.m_14045_((int) ((fadeOutTimer / (float) FADE_OUT_DURATION) * 255), 0, 255);
        }

        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(0.0f, 0.0f, 90.0f);

        // 对话框：投影阴影 → 深色半透明底 → 描边框 + 顶部高光
        guiGraphics.m_280509_(layout.panelX + 3, layout.panelTop + 3,
                layout.panelRight + 3, layout.panelBottom + 3, withAlpha(0x000000, (int) (alpha * 0.35f)));
        // Each layer scales the shared alpha. At 255 the background gets 234 and the shadow gets
        // 89.
        guiGraphics.m_280509_(layout.panelX, layout.panelTop, layout.panelRight, layout.panelBottom,
                withAlpha(WORLD_PANEL_BG, (int) (alpha * 0.92f)));
        int border = withAlpha(WORLD_PANEL_BORDER, alpha);
        guiGraphics.m_280509_(layout.panelX, layout.panelTop, layout.panelRight, layout.panelTop + 1, border);
        guiGraphics.m_280509_(layout.panelX, layout.panelBottom - 1, layout.panelRight, layout.panelBottom, border);
        guiGraphics.m_280509_(layout.panelX, layout.panelTop, layout.panelX + 1, layout.panelBottom, border);
        guiGraphics.m_280509_(layout.panelRight - 1, layout.panelTop, layout.panelRight, layout.panelBottom, border);
        // 顶部淡淡的高光条
        guiGraphics.m_280509_(layout.panelX + 1, layout.panelTop + 1,
                layout.panelRight - 1, layout.panelTop + 2, withAlpha(0xFFFFFF, (int) (alpha * 0.08f)));

        // 方形立绘（居中裁切）位于文本左侧
        if (layout.hasPortrait) {
            int portraitX = layout.panelX + 12;
            int panelHeight = layout.panelBottom - layout.panelTop;
            int frameExtent = WORLD_PORTRAIT_FRAME_GAP + WORLD_PORTRAIT_FRAME_THICKNESS;
            int frameHeight = WORLD_PORTRAIT_SIZE + frameExtent * 2;
            // The frame is 56 + 2 × 6 = 68 pixels tall. Panels at least that tall centre the
            // portrait. Shorter panels anchor it 64 pixels above the bottom, so the frame rises
            // above the panel's top edge.
            int portraitY = panelHeight >= frameHeight
                    ? layout.panelTop + (panelHeight - WORLD_PORTRAIT_SIZE) / 2
                    : layout.panelBottom - 2 - WORLD_PORTRAIT_SIZE - frameExtent;
            renderWorldPortrait(guiGraphics, portraitX, portraitY, alpha);
        }

        // 说话人标签，悬浮在框体左上方
        renderWorldNameplate(guiGraphics, layout, alpha);

        // 文本（裁进面板内，逐字打字机显出）
        guiGraphics.m_280588_(layout.panelX + 1, layout.panelTop + 1,
                layout.panelRight - 1, layout.panelBottom - 1);
        int textX = layout.textLeft;
        int textY = layout.contentTop;
        // The revealed prefix is wrapped at the same width as the full text. Each break depends
        // only on the characters before it, so lines do not reflow as more characters appear.
        List<String> lines = wrapText(displayedText, layout.textWidth);
        int textColor = withAlpha(DIALOGUE_TEXT_COLOR, alpha);
        for (int i = 0; i < lines.size(); i++) {
            guiGraphics.m_280056_(this.f_96547_, lines.get(i), textX, textY + i * layout.lineHeight, textColor, false);
        }
        guiGraphics.m_280618_();

        guiGraphics.m_280168_().m_85849_();
    }

    /**
     * The frame extends gap + thickness = 6 pixels beyond the portrait on every side, with a
     * further 2-pixel shadow.
     */
    private void renderWorldPortrait(GuiGraphics guiGraphics, int x, int y, int alpha) {
        int size = WORLD_PORTRAIT_SIZE;
        int gap = WORLD_PORTRAIT_FRAME_GAP;
        int thickness = WORLD_PORTRAIT_FRAME_THICKNESS;
        int frameX = x - gap - thickness;
        int frameY = y - gap - thickness;
        int frameRight = x + size + gap + thickness;
        int frameBottom = y + size + gap + thickness;

        // 描边框（比立绘更宽一圈）：阴影 + 底板 + 边框
        guiGraphics.m_280509_(frameX - 2, frameY - 2, frameRight + 2, frameBottom + 2,
                withAlpha(0x000000, (int) (alpha * 0.5f)));
        guiGraphics.m_280509_(frameX, frameY, frameRight, frameBottom, withAlpha(WORLD_PANEL_BG, (int) (alpha * 0.96f)));
        int frameColor = withAlpha(WORLD_PANEL_BORDER, alpha);
        guiGraphics.m_280509_(frameX, frameY, frameRight, frameY + thickness, frameColor);
        guiGraphics.m_280509_(frameX, frameBottom - thickness, frameRight, frameBottom, frameColor);
        guiGraphics.m_280509_(frameX, frameY, frameX + thickness, frameBottom, frameColor);
        guiGraphics.m_280509_(frameRight - thickness, frameY, frameRight, frameBottom, frameColor);

        ResourceLocation texture = currentPortraitTexture;
        int texW = currentPortraitTextureWidth;
        int texH = currentPortraitTextureHeight;
        if (texture != null && texW > 0 && texH > 0) {
            // Centre-crops the texture to a square. For example, a 64×96 texture uses sourceSize
            // 64, u 0 and v 16.
            int sourceSize = Math.min(texW, texH);
            int u = (texW - sourceSize) / 2;
            int v = (texH - sourceSize) / 2;
            // The colour is tinted for the fade and reset to opaque white right after, so later
            // draws are not tinted.
            guiGraphics.m_280246_(1f, 1f, 1f, alpha / 255f);
            guiGraphics.m_280411_(texture, x, y, size, size, u, v, sourceSize, sourceSize, texW, texH);
            guiGraphics.m_280246_(1f, 1f, 1f, 1f);
        } else {
            // 无立绘时给一个带问号的占位方块
            guiGraphics.m_280509_(x, y, x + size, y + size, withAlpha(0x220A10, alpha));
            String mark = "?";
            guiGraphics.m_280056_(this.f_96547_, mark, x + (size - this.f_96547_.m_92895_(mark)) / 2,
                    y + (size - 8) / 2, withAlpha(0xFF7777, alpha), false);
        }
    }

    private void renderWorldNameplate(GuiGraphics guiGraphics, WorldLayout layout, int alpha) {
        // Returns unless the layout saw a name and the current node still has a non-empty npcName.
        if (!layout.hasName || currentNode.npcName == null || currentNode.npcName.isEmpty()) {
            return;
        }
        String factionText = currentNode.faction != null && !currentNode.faction.isEmpty()
                ? " [" + currentNode.faction + "]" : "";
        int padding = 6;
        int nameWidth = this.f_96547_.m_92895_(currentNode.npcName);
        int factionWidth = this.f_96547_.m_92895_(factionText);
        int desiredWidth = padding * 2 + nameWidth + factionWidth;
        // 标签宽度不得越过右侧的选项列，避免与按钮重叠
        int optionsLeft = this.f_96543_ - WORLD_OPTION_RIGHT_MARGIN - WORLD_OPTION_WIDTH;
        // Keeps the label left of the option column. On a 400-wide screen, optionsLeft is 234 and
        // maxRight is min(376, 228) = 228. From x 98 that leaves 130 pixels, and the box is never
        // narrower than 40.
        int maxRight = Math.min(layout.panelRight - 8, optionsLeft - 6);
        int x = layout.textLeft;
        int boxWidth = Math.max(40, Math.min(desiredWidth, Math.max(40, maxRight - x)));
        int boxHeight = 18;
        // Sits 4 pixels above the panel, but never above y 4 when the panel is tall.
        int y = layout.panelTop - 4 - boxHeight;
        if (y < 4) {
            y = 4;
        }

        guiGraphics.m_280509_(x + 2, y + 2, x + boxWidth + 2, y + boxHeight + 2,
                withAlpha(0x000000, (int) (alpha * 0.35f)));
        guiGraphics.m_280509_(x, y, x + boxWidth, y + boxHeight, withAlpha(WORLD_PANEL_BG, (int) (alpha * 0.92f)));
        int border = withAlpha(WORLD_PANEL_BORDER, alpha);
        guiGraphics.m_280509_(x, y, x + boxWidth, y + 1, border);
        guiGraphics.m_280509_(x, y + boxHeight - 1, x + boxWidth, y + boxHeight, border);
        guiGraphics.m_280509_(x, y, x + 1, y + boxHeight, border);
        guiGraphics.m_280509_(x + boxWidth - 1, y, x + boxWidth, y + boxHeight, border);

        int textX = x + padding;
        int textY = y + (boxHeight - 8) / 2;
        // 名字放不下时以省略号收尾
        int available = boxWidth - padding * 2;
        // When name and faction both fit, they are drawn in their own colours. Otherwise the
        // combined string is shortened and drawn entirely in the name colour.
        if (nameWidth + factionWidth <= available) {
            guiGraphics.m_280056_(this.f_96547_, currentNode.npcName, textX, textY,
                    withAlpha(NPC_NAME_COLOR, alpha), false);
            if (!factionText.isEmpty()) {
                guiGraphics.m_280056_(this.f_96547_, factionText, textX + nameWidth, textY,
                        withAlpha(FACTION_COLOR, alpha), false);
            }
        } else {
            guiGraphics.m_280056_(this.f_96547_,
                    ellipsize(currentNode.npcName + factionText, available),
                    textX, textY, withAlpha(NPC_NAME_COLOR, alpha), false);
        }
    }

    /**
     * Clamps alpha and strips any alpha already in rgb. For example, withAlpha(0x55AACC, 300)
     * gives 0xFF55AACC.
     */
    private static int withAlpha(int rgb, int alpha) {
        return (Mth.m_14045_(alpha, 0, 255) << 24) | (rgb & 0xFFFFFF);
    }

    private List<String> wrapText(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        if (text == null) {
            lines.add("");
            return lines;
        }

        // 将 \r\n / \r / \n 都规整成 \n，然后按 \n 拆成段落，段落内部再按 maxWidth 折行。
        // Java 的 String.split 默认会丢弃末尾所有空字符串（limit=0），
        // 这会让“段落结尾就是换行符”这种常规写法把“段落后留下的空行”一并吞掉，
        // 视觉上看起来换行符被吃掉。limit=-1 保留所有空字符串。
        String normalized = text.replace("\r\n", "\n").replace('\r', '\n');
        // For example, "a\n" gives the paragraphs "a" and "", which become the lines "a" and an
        // empty line.
        String[] paragraphs = normalized.split("\n", -1);

        for (String paragraph : paragraphs) {
            if (paragraph.isEmpty()) {
                // 空段落（连续 \n 或开头/结尾的 \n）保留一行空行
                lines.add("");
                continue;
            }

            StringBuilder line = new StringBuilder();
            // Steps by code point so surrogate pairs stay together. A line always takes at least
            // one code point, so a glyph wider than maxWidth gets a line of its own.
            for (int i = 0; i < paragraph.length(); i += Character.charCount(paragraph.codePointAt(i))) {
                int codePoint = paragraph.codePointAt(i);
                String ch = new String(Character.toChars(codePoint));
                if (line.length() > 0 && this.f_96547_.m_92895_(line.toString() + ch) > maxWidth) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                line.append(ch);
            }
            lines.add(line.toString());
        }

        if (lines.isEmpty()) {
            lines.add("");
        }

        return lines;
    }

    /**
     * Null gives "". If not even one character fits beside the ellipsis, only the ellipsis is
     * returned.
     */
    private String ellipsize(String text, int maxWidth) {
        if (text == null) {
            return "";
        }
        if (this.f_96547_.m_92895_(text) <= maxWidth) {
            return text;
        }
        String ellipsis = "…";
        int available = Math.max(0, maxWidth - this.f_96547_.m_92895_(ellipsis));
        String cut = this.f_96547_.m_92834_(text, available);
        return cut.isEmpty() ? ellipsis : cut + ellipsis;
    }

    /**
     * The same geometry is recomputed in both hit-test handlers. For example, on a 400×240 screen
     * the dialog is at (80, 65), the buttons sit at y 143, confirm at x 110 and cancel at x 210.
     */
    private void renderSkipConfirmDialog(GuiGraphics guiGraphics) {
        guiGraphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, HISTORY_BG_COLOR);

        int dialogWidth = 240;
        int dialogHeight = 110;
        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;
        int x = centerX - dialogWidth / 2;
        int y = centerY - dialogHeight / 2;

        guiGraphics.m_280509_(x, y, x + dialogWidth, y + dialogHeight, CONFIRM_BG_COLOR);
        guiGraphics.m_280509_(x, y, x + dialogWidth, y + 2, CONFIRM_BORDER_COLOR);
        guiGraphics.m_280509_(x, y + dialogHeight - 2, x + dialogWidth, y + dialogHeight, CONFIRM_BORDER_COLOR);
        guiGraphics.m_280509_(x, y, x + 2, y + dialogHeight, CONFIRM_BORDER_COLOR);
        guiGraphics.m_280509_(x + dialogWidth - 2, y, x + dialogWidth, y + dialogHeight, CONFIRM_BORDER_COLOR);

        String title = "⚠ 跳过对话";
        guiGraphics.m_280056_(this.f_96547_, title,
                centerX - this.f_96547_.m_92895_(title) / 2, y + 14, CONFIRM_TITLE_COLOR, false);

        int lineY = y + 32;
        guiGraphics.m_280509_(x + 20, lineY, x + dialogWidth - 20, lineY + 1, CONFIRM_BORDER_COLOR);

        String prompt = "确定要跳过当前对话吗？";
        guiGraphics.m_280056_(this.f_96547_, prompt,
                centerX - this.f_96547_.m_92895_(prompt) / 2, y + 44, CONFIRM_TEXT_COLOR, false);

        int buttonSpacing = 20;
        int btnX1 = centerX - confirmButtonWidth - buttonSpacing / 2;
        int btnX2 = centerX + buttonSpacing / 2;
        int btnY = y + dialogHeight - confirmButtonHeight - 12;

        drawConfirmButton(guiGraphics, btnX1, btnY, confirmButtonWidth, confirmButtonHeight,
                "确认跳过", CONFIRM_BUTTON_BORDER, true);
        drawConfirmButton(guiGraphics, btnX2, btnY, confirmButtonWidth, confirmButtonHeight,
                "取消", 0xFF888888, false);
    }

    private void drawConfirmButton(GuiGraphics guiGraphics, int x, int y, int width, int height,
                                   String text, int borderColor, boolean isConfirm) {
        // render passes no mouse position here, so it is read from the client and scaled by the
        // ratio of two window dimensions, m_85445_ over m_85443_ horizontally and m_85446_ over
        // m_85444_ vertically. Edges are inclusive, matching the click tests.
        int mouseX = (int) (Minecraft.m_91087_().f_91067_.m_91589_() *
                Minecraft.m_91087_().m_91268_().m_85445_() /
                Minecraft.m_91087_().m_91268_().m_85443_());
        int mouseY = (int) (Minecraft.m_91087_().f_91067_.m_91594_() *
                Minecraft.m_91087_().m_91268_().m_85446_() /
                Minecraft.m_91087_().m_91268_().m_85444_());

        boolean hovered = mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
        int bgColor = hovered ? CONFIRM_BUTTON_HOVER : CONFIRM_BUTTON_BG;
        guiGraphics.m_280509_(x, y, x + width, y + height, bgColor);

        int border = hovered ? 0xFFFFFFAA : borderColor;
        guiGraphics.m_280509_(x, y, x + width, y + 1, border);
        guiGraphics.m_280509_(x, y + height - 1, x + width, y + height, border);
        guiGraphics.m_280509_(x, y, x + 1, y + height, border);
        guiGraphics.m_280509_(x + width - 1, y, x + width, y + height, border);

        int textColor = hovered ? 0xFFFFFF : 0xCCCCCC;
        guiGraphics.m_280056_(this.f_96547_, text,
                x + (width - this.f_96547_.m_92895_(text)) / 2,
                y + (height - 8) / 2, textColor, false);
    }

    /**
     * A press on a dialog button stores which button was hit. The release handler acts only if the
     * release lands on that same button.
     */
    private boolean confirmButtonPressed = false;
    private boolean isConfirmButton = false;

    /**
     * A press on confirm or cancel only stores the choice. Clicks elsewhere inside the dialog are
     * swallowed, and a click outside it dismisses the dialog. The method always returns true, so
     * nothing underneath receives the click.
     */
    private boolean handleConfirmDialogMouseClicked(double mouseX, double mouseY) {
        int dialogWidth = 240;
        int dialogHeight = 110;
        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;
        int x = centerX - dialogWidth / 2;
        int y = centerY - dialogHeight / 2;

        int buttonSpacing = 20;
        int btnX1 = centerX - confirmButtonWidth - buttonSpacing / 2;
        int btnX2 = centerX + buttonSpacing / 2;
        int btnY = y + dialogHeight - confirmButtonHeight - 12;

        if (mouseX >= btnX1 && mouseX <= btnX1 + confirmButtonWidth &&
                mouseY >= btnY && mouseY <= btnY + confirmButtonHeight) {
            confirmButtonPressed = true;
            isConfirmButton = true;
            return true;
        }

        if (mouseX >= btnX2 && mouseX <= btnX2 + confirmButtonWidth &&
                mouseY >= btnY && mouseY <= btnY + confirmButtonHeight) {
            confirmButtonPressed = true;
            isConfirmButton = false;
            return true;
        }

        if (mouseX >= x && mouseX <= x + dialogWidth &&
                mouseY >= y && mouseY <= y + dialogHeight) {
            return true;
        }

        skipConfirmVisible = false;
        confirmButtonPressed = false;
        return true;
    }

    /**
     * A release that follows no press, or that moves off the pressed button, only clears the
     * pressed state.
     */
    private boolean handleConfirmDialogMouseReleased(double mouseX, double mouseY) {
        if (!confirmButtonPressed) {
            return true;
        }

        int dialogWidth = 240;
        int dialogHeight = 110;
        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;
        int x = centerX - dialogWidth / 2;
        int y = centerY - dialogHeight / 2;

        int buttonSpacing = 20;
        int btnX1 = centerX - confirmButtonWidth - buttonSpacing / 2;
        int btnX2 = centerX + buttonSpacing / 2;
        int btnY = y + dialogHeight - confirmButtonHeight - 12;

        if (isConfirmButton) {
            if (mouseX >= btnX1 && mouseX <= btnX1 + confirmButtonWidth &&
                    mouseY >= btnY && mouseY <= btnY + confirmButtonHeight) {
                skipConfirmVisible = false;
                confirmButtonPressed = false;
                performSkipAllDialogue();
                return true;
            }
        } else {
            if (mouseX >= btnX2 && mouseX <= btnX2 + confirmButtonWidth &&
                    mouseY >= btnY && mouseY <= btnY + confirmButtonHeight) {
                skipConfirmVisible = false;
                confirmButtonPressed = false;
                return true;
            }
        }

        confirmButtonPressed = false;
        return true;
    }

    /**
     * Works in two passes. The first counts wrapped lines per entry and clamps the scroll. The
     * second draws only the entries within 10 pixels of the visible band, while still advancing y
     * past the hidden ones. Jump-button positions here must match the hit tests, which rebuild
     * them with calculateEntryLines.
     */
    private void renderHistory(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, HISTORY_BG_COLOR);

        int titleY = 30;
        guiGraphics.m_280056_(this.f_96547_, "📜 对话记录",
                this.f_96543_ / 2 - this.f_96547_.m_92895_("📜 对话记录") / 2,
                titleY, HISTORY_TEXT_COLOR, false);

        // 分隔线
        int lineY = titleY + 14;
        guiGraphics.m_280509_(20, lineY, this.f_96543_ - 20, lineY + 1, HISTORY_BORDER_COLOR);

        int contentStartY = lineY + 8;
        int contentEndY = this.f_96544_ - 20;
        int contentHeight = contentEndY - contentStartY;

        int jumpButtonWidth = 30;
        int jumpButtonHeight = 14;
        int jumpButtonX = this.f_96543_ - 20 - jumpButtonWidth;
        int maxTextWidth = jumpButtonX - 30;

        List<Integer> entryLineCounts = new ArrayList<>();
        int totalEntriesHeight = 0;
        int lineHeight = this.f_96547_.f_92710_ + 4;
        for (DialogueEntry entry : dialogueHistory) {
            String speakerText = (entry.isPlayerChoice ? "▶ " : "  ") + entry.speaker + ":";
            int nameWidth = this.f_96547_.m_92895_(speakerText);
            // The text wraps in the space right of the speaker label, and continuation lines are
            // indented to that same column.
            int availableWidth = maxTextWidth - nameWidth - 6;

            String text = entry.text;
            int lines = 1;
            if (this.f_96547_.m_92895_(text) > availableWidth) {
                String remaining = text;
                while (!remaining.isEmpty()) {
                    int cutIndex = this.f_96547_.m_92834_(remaining, availableWidth).length();
                    if (cutIndex >= remaining.length()) break;

                    // Breaks just after the last space at or before the pixel cut, so words stay
                    // whole. For example, "hello world" cut at "hello wo" breaks after the space
                    // into "hello " and "world". With no usable space, the cut stays at the pixel
                    // limit.
                    int spaceIndex = remaining.lastIndexOf(' ', cutIndex);
                    if (spaceIndex > 0 && spaceIndex < remaining.length() - 1) {
                        cutIndex = spaceIndex + 1;
                    } else {
                        int prevSpace = remaining.lastIndexOf(' ', cutIndex);
                        if (prevSpace > 0) {
                            cutIndex = prevSpace + 1;
                        }
                    }
                    remaining = remaining.substring(cutIndex);
                    lines++;
                }
            }
            entryLineCounts.add(lines);
            totalEntriesHeight += lines * lineHeight;
        }

        // When everything fits, the offset is forced to 0, so no stale scroll remains after
        // entries are removed.
        int maxScroll = Math.max(0, totalEntriesHeight - contentHeight);
        if (totalEntriesHeight > contentHeight) {
            historyScrollOffset = Mth.m_14045_(historyScrollOffset, 0, maxScroll);
        } else {
            historyScrollOffset = 0;
        }

        int yOffset = contentStartY - historyScrollOffset;
        hoveredHistoryEntryIndex = -1;

        for (int entryIdx = 0; entryIdx < dialogueHistory.size(); entryIdx++) {
            DialogueEntry entry = dialogueHistory.get(entryIdx);
            int entryLines = entryLineCounts.get(entryIdx);
            int entryHeight = entryLines * lineHeight;

            // Entries outside the band plus a 10-pixel margin are skipped, but their height still
            // moves yOffset.
            if (yOffset + entryHeight < contentStartY - 10 || yOffset > contentEndY + 10) {
                yOffset += entryHeight;
                continue;
            }

            String speakerText = (entry.isPlayerChoice ? "▶ " : "  ") + entry.speaker + ":";
            int nameColor = entry.isPlayerChoice ? HISTORY_PLAYER_COLOR : HISTORY_NPC_COLOR;

            int nameWidth = this.f_96547_.m_92895_(speakerText);
            int availableWidth = maxTextWidth - nameWidth - 6;

            String text = entry.text;
            List<String> textLines = new ArrayList<>();

            if (this.f_96547_.m_92895_(text) > availableWidth) {
                String remaining = text;
                while (!remaining.isEmpty()) {
                    int cutIndex = this.f_96547_.m_92834_(remaining, availableWidth).length();
                    if (cutIndex >= remaining.length()) {
                        textLines.add(remaining);
                        break;
                    }

                    int spaceIndex = remaining.lastIndexOf(' ', cutIndex);
                    if (spaceIndex > 0 && spaceIndex < remaining.length() - 1) {
                        cutIndex = spaceIndex + 1;
                    } else {
                        int prevSpace = remaining.lastIndexOf(' ', cutIndex);
                        if (prevSpace > 0) {
                            cutIndex = prevSpace + 1;
                        }
                    }
                    String line = remaining.substring(0, Math.min(cutIndex, remaining.length()));
                    textLines.add(line);
                    remaining = remaining.substring(Math.min(cutIndex, remaining.length()));
                }
            } else {
                textLines.add(text);
            }

            for (int lineIdx = 0; lineIdx < textLines.size(); lineIdx++) {
                String lineText = textLines.get(lineIdx);
                int currentY = yOffset + lineIdx * lineHeight;

                if (lineIdx == 0) {
                    int nameX = 20;
                    guiGraphics.m_280056_(this.f_96547_, speakerText, nameX, currentY, nameColor, false);
                    int textX = nameX + nameWidth + 6;
                    int textColor = entry.isPlayerChoice ? 0xAADDAA : HISTORY_TEXT_COLOR;
                    guiGraphics.m_280056_(this.f_96547_, lineText, textX, currentY, textColor, false);
                } else {
                    int indentX = 20 + nameWidth + 6;
                    int textColor = entry.isPlayerChoice ? 0xAADDAA : HISTORY_TEXT_COLOR;
                    guiGraphics.m_280056_(this.f_96547_, lineText, indentX, currentY, textColor, false);
                }
            }

            // Only NPC rows that carry a node index get a jump button, centred vertically on the
            // whole entry.
            if (entry.nodeIndex >= 0 && !entry.isPlayerChoice) {
                int btnX = jumpButtonX;
                int btnY = yOffset + (entryHeight - jumpButtonHeight) / 2;

                boolean hovered = mouseX >= btnX && mouseX <= btnX + jumpButtonWidth &&
                        mouseY >= btnY && mouseY <= btnY + jumpButtonHeight;

                if (hovered) {
                    hoveredHistoryEntryIndex = entryIdx;
                }

                int bgColor = hovered ? JUMP_BUTTON_HOVER : JUMP_BUTTON_BG;
                guiGraphics.m_280509_(btnX, btnY, btnX + jumpButtonWidth, btnY + jumpButtonHeight, bgColor);

                int borderColor = hovered ? 0xFFFFFFFF : JUMP_BUTTON_BORDER;
                guiGraphics.m_280509_(btnX, btnY, btnX + jumpButtonWidth, btnY + 1, borderColor);
                guiGraphics.m_280509_(btnX, btnY + jumpButtonHeight - 1, btnX + jumpButtonWidth, btnY + jumpButtonHeight, borderColor);
                guiGraphics.m_280509_(btnX, btnY, btnX + 1, btnY + jumpButtonHeight, borderColor);
                guiGraphics.m_280509_(btnX + jumpButtonWidth - 1, btnY, btnX + jumpButtonWidth, btnY + jumpButtonHeight, borderColor);

                String btnText = "跳转";
                int textColorBtn = hovered ? 0xFFFFFF : JUMP_BUTTON_TEXT_COLOR;
                guiGraphics.m_280056_(this.f_96547_, btnText,
                        btnX + (jumpButtonWidth - this.f_96547_.m_92895_(btnText)) / 2,
                        btnY + (jumpButtonHeight - 8) / 2,
                        textColorBtn, false);
            }

            yOffset += entryHeight;
        }

        if (dialogueHistory.isEmpty()) {
            guiGraphics.m_280056_(this.f_96547_, "暂无对话记录",
                    this.f_96543_ / 2 - this.f_96547_.m_92895_("暂无对话记录") / 2,
                    this.f_96544_ / 2, 0x888888, false);
        }

        String countText = "共 " + dialogueHistory.size() + " 条记录";
        guiGraphics.m_280056_(this.f_96547_, countText,
                this.f_96543_ - 20 - this.f_96547_.m_92895_(countText),
                this.f_96544_ - 12, 0x666666, false);
    }

    private int pressedJumpEntryIndex = -1;

    /**
     * 52 equals renderHistory's titleY 30 + 14 + 8. The loop recomputes each entry's height with
     * calculateEntryLines, so the hit areas match the drawn buttons. A press only records the
     * entry index; the jump waits for the release.
     */
    private boolean handleHistoryJumpButtonClick(double mouseX, double mouseY) {
        if (!historyVisible) return false;

        int contentStartY = 52;  // 分隔线下方的内容起点
        int contentEndY = this.f_96544_ - 20;
        int lineHeight = this.f_96547_.f_92710_ + 4;
        int jumpButtonWidth = 30;
        int jumpButtonHeight = 14;
        int jumpButtonX = this.f_96543_ - 20 - jumpButtonWidth;
        int maxTextWidth = jumpButtonX - 30;

        int yOffset = contentStartY - historyScrollOffset;

        for (int entryIdx = 0; entryIdx < dialogueHistory.size(); entryIdx++) {
            DialogueEntry entry = dialogueHistory.get(entryIdx);
            int entryLines = calculateEntryLines(entry, maxTextWidth);
            int entryHeight = entryLines * lineHeight;

            if (yOffset + entryHeight < contentStartY - 10 || yOffset > contentEndY + 10) {
                yOffset += entryHeight;
                continue;
            }

            if (entry.nodeIndex >= 0 && !entry.isPlayerChoice) {
                int btnX = jumpButtonX;
                int btnY = yOffset + (entryHeight - jumpButtonHeight) / 2;

                if (mouseX >= btnX && mouseX <= btnX + jumpButtonWidth &&
                        mouseY >= btnY && mouseY <= btnY + jumpButtonHeight) {
                    pressedJumpEntryIndex = entryIdx;
                    return true;
                }
            }

            yOffset += entryHeight;
        }
        return false;
    }

    /**
     * Jumps only if the release lands on the button of the same entry that was pressed. Every
     * other outcome clears the pressed index and returns false.
     */
    private boolean handleHistoryJumpButtonRelease(double mouseX, double mouseY) {
        if (!historyVisible || pressedJumpEntryIndex < 0) {
            pressedJumpEntryIndex = -1;
            return false;
        }

        int contentStartY = 52;  // 分隔线下方的内容起点
        int contentEndY = this.f_96544_ - 20;
        int lineHeight = this.f_96547_.f_92710_ + 4;
        int jumpButtonWidth = 30;
        int jumpButtonHeight = 14;
        int jumpButtonX = this.f_96543_ - 20 - jumpButtonWidth;
        int maxTextWidth = jumpButtonX - 30;

        int yOffset = contentStartY - historyScrollOffset;

        for (int entryIdx = 0; entryIdx < dialogueHistory.size(); entryIdx++) {
            DialogueEntry entry = dialogueHistory.get(entryIdx);
            int entryLines = calculateEntryLines(entry, maxTextWidth);
            int entryHeight = entryLines * lineHeight;

            if (yOffset + entryHeight < contentStartY - 10 || yOffset > contentEndY + 10) {
                yOffset += entryHeight;
                continue;
            }

            if (entryIdx == pressedJumpEntryIndex && entry.nodeIndex >= 0 && !entry.isPlayerChoice) {
                int btnX = jumpButtonX;
                int btnY = yOffset + (entryHeight - jumpButtonHeight) / 2;

                if (mouseX >= btnX && mouseX <= btnX + jumpButtonWidth &&
                        mouseY >= btnY && mouseY <= btnY + jumpButtonHeight) {
                    int targetNode = entry.nodeIndex;
                    pressedJumpEntryIndex = -1;
                    jumpToNode(entryIdx, targetNode);
                    return true;
                }
            }

            yOffset += entryHeight;
        }

        pressedJumpEntryIndex = -1;
        return false;
    }

    /**
     * Follows the same wrapping steps as renderHistory's first pass, so heights agree. Text that
     * fits, including empty text, counts as one line.
     */
    private int calculateEntryLines(DialogueEntry entry, int maxTextWidth) {
        String speakerText = (entry.isPlayerChoice ? "▶ " : "  ") + entry.speaker + ":";
        int nameWidth = this.f_96547_.m_92895_(speakerText);
        int availableWidth = maxTextWidth - nameWidth - 6;

        String text = entry.text;
        int lines = 1;
        if (this.f_96547_.m_92895_(text) > availableWidth) {
            String remaining = text;
            while (!remaining.isEmpty()) {
                int cutIndex = this.f_96547_.m_92834_(remaining, availableWidth).length();
                if (cutIndex >= remaining.length()) break;

                int spaceIndex = remaining.lastIndexOf(' ', cutIndex);
                if (spaceIndex > 0 && spaceIndex < remaining.length() - 1) {
                    cutIndex = spaceIndex + 1;
                } else {
                    int prevSpace = remaining.lastIndexOf(' ', cutIndex);
                    if (prevSpace > 0) {
                        cutIndex = prevSpace + 1;
                    }
                }
                remaining = remaining.substring(Math.min(cutIndex, remaining.length()));
                lines++;
            }
        }
        return lines;
    }

    /**
     * Checks in order: close animation, confirm dialog, function buttons, history overlay,
     * transition, unfinished text, nodes without options, then option buttons. It returns false
     * only when a click with options showing misses every option button.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (closingWithImageAnimation) {
            return true; // 关闭动画中忽略所有点击
        }

        if (skipConfirmVisible) {
            return handleConfirmDialogMouseClicked(mouseX, mouseY);
        }

        // The button is recorded as pressed even when its own m_6375_ refuses the press, as the
        // hidden skip buttons do. The release then finds wasPressed false and does nothing, but
        // the click is still consumed.
        if (historyButton != null && historyButton.m_5953_(mouseX, mouseY)) {
            historyButton.m_6375_(mouseX, mouseY, button);
            pressedFunctionButton = historyButton;
            return true;
        }
        if (skipNodeButton != null && skipNodeButton.m_5953_(mouseX, mouseY)) {
            skipNodeButton.m_6375_(mouseX, mouseY, button);
            pressedFunctionButton = skipNodeButton;
            return true;
        }
        if (skipAllButton != null && skipAllButton.m_5953_(mouseX, mouseY)) {
            skipAllButton.m_6375_(mouseX, mouseY, button);
            pressedFunctionButton = skipAllButton;
            return true;
        }

        if (historyVisible) {
            if (handleHistoryJumpButtonClick(mouseX, mouseY)) {
                return true;
            }
            int contentStartY = 52;  // 分隔线下方的内容起点
            int contentEndY = this.f_96544_ - 20;
            // Dragging can start only inside the content band. Clicks elsewhere on the overlay are
            // still swallowed.
            if (mouseY >= contentStartY && mouseY <= contentEndY) {
                isDraggingHistory = true;
                dragStartY = mouseY;
                dragStartScrollOffset = historyScrollOffset;
                return true;
            }
            return true;
        }

        // A click during the fade-out finishes the transition at once instead of waiting for the
        // timer.
        if (transitioning) {
            completeTransition();
            return true;
        }

        // The first click while text is typing only requests the skip. The next m_86600_ call
        // applies it.
        if (!textComplete) {
            skipAnimation = true;
            return true;
        }

        // Nodes without options advance to the next index in order, and a click on the last node
        // starts the closing fade.
        if (currentNode.options.isEmpty()) {
            if (currentNodeIndex + 1 < scene.getNodes().size()) {
                loadNode(currentNodeIndex + 1);
                rebuildOptions();
            } else {
                // 已经是最后一节点，启动关闭动画
                beginCloseWithImageAnimation();
            }
            return true;
        }

        // Covers the gap between the text completing and the next m_86600_ call that shows the
        // options.
        if (!optionsVisible) return true;

        for (OptionButton optionButton : optionButtons) {
            if (optionButton.m_5953_(mouseX, mouseY)) {
                // A press only arms the button and shrinks it. The choice happens on release in
                // m_6348_.
                optionButton.m_5716_(mouseX, mouseY);
                return true;
            }
        }
        return false;
    }

    /**
     * Mirrors the press order. Each pending press is resolved by the handler that stored it, so a
     * release is never handled twice.
     */
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (skipConfirmVisible) {
            return handleConfirmDialogMouseReleased(mouseX, mouseY);
        }

        if (isDraggingHistory) {
            isDraggingHistory = false;
            return true;
        }

        if (pressedFunctionButton != null) {
            pressedFunctionButton.m_6348_(mouseX, mouseY, button);
            pressedFunctionButton = null;
            return true;
        }

        if (historyVisible) {
            return handleHistoryJumpButtonRelease(mouseX, mouseY);
        }

        if (pressedOptionButton != null) {
            OptionButton releasedOption = pressedOptionButton;
            pressedOptionButton = null;
            // The option is selected only if the release lands on the pressed button. Either way,
            // its scale target is restored and the pressed flag cleared.
            if (releasedOption.wasPressed() && releasedOption.m_5953_(mouseX, mouseY)) {
                onOptionSelected(releasedOption);
            }
            releasedOption.m_7691_(mouseX, mouseY);
            releasedOption.resetPressedState();
            return true;
        }

        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // The offset comes from the whole drag. For example, dragging 30 pixels down from offset
        // 100 gives 70, which shows earlier entries.
        if (historyVisible && isDraggingHistory) {
            double deltaY = mouseY - dragStartY;
            historyScrollOffset = (int)(dragStartScrollOffset - deltaY);
            int maxScroll = calculateMaxScrollOffset();
            historyScrollOffset = Mth.m_14045_(historyScrollOffset, 0, maxScroll);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (historyVisible) {
            // 20 pixels per scroll unit. A positive delta lowers the offset toward the top. When
            // history is closed, the scroll goes to the image renderer first.
            historyScrollOffset = (int)(historyScrollOffset - delta * 20.0);
            // 防止滚过头
            int maxScroll = calculateMaxScrollOffset();
            historyScrollOffset = Mth.m_14045_(historyScrollOffset, 0, maxScroll);
            return true;
        }
        if (imageRenderer.handleMouseScroll(delta, mouseX, mouseY)) {
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (closingWithImageAnimation) {
            return true; // 关闭动画中忽略所有输入
        }

        // Key code 72 toggles history. Key code 256 first closes history, then dismisses the
        // confirm dialog, and otherwise opens it, so that key never reaches super here.
        if (keyCode == 72) {
            toggleHistory();
            return true;
        }

        if (keyCode == 256) {
            if (historyVisible) {
                toggleHistory();
                return true;
            }
            if (skipConfirmVisible) {
                skipConfirmVisible = false;
                confirmButtonPressed = false;
                return true;
            }
            showSkipConfirm();
            return true;
        }

        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * 界面被移除时立即静音，防止界面离开后还在继续播语音。
     */
    @Override
    public void m_7861_() {
        // Stops the voice after super runs and drops the line, so no clip outlives the screen.
        super.m_7861_();
        stopVoice();
        voiceLine = null;
    }

    @Override
    public void m_7379_() {
        // loadNode, the close animation and the no-image close path all end here. Voice stops
        // before super. After super, the overlay, press and drag state is reset, so later input
        // finds nothing left over.
        stopVoice();
        voiceLine = null;
        // 重置所有状态，确保下次打开时正常
        super.m_7379_();
        closeAnimationTimer = 0;
        closingWithImageAnimation = false;
        imageRenderer.clear();
        skipConfirmVisible = false;
        historyVisible = false;
        confirmButtonPressed = false;
        pressedFunctionButton = null;
        pressedOptionButton = null;
        pressedJumpEntryIndex = -1;
        isDraggingHistory = false;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
