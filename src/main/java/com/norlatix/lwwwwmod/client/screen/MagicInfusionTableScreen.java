/*
 * Draws and runs the client panel of the magic infusion table: three magic cards, a count row with
 * -, +, MAX and a typed box, a start button that fills with progress, a reroll toggle, and a modal
 * confirm dialog. Every frame reads its state from the menu's getters. User actions go back as
 * numbered container button clicks, except the typed count, which goes as a
 * MagicInfusionCountPacket. New feedback is detected by a changing sequence number and shown as a
 * status line for a set time. Holding - or + repeats the click from the tick loop, timed by the
 * wall clock and a live poll of the mouse button.
 */
package com.norlatix.lwwwwmod.client.screen;

import com.norlatix.lwwwwmod.magic.MagicInstance;
import com.norlatix.lwwwwmod.magic.MagicQuality;
import com.norlatix.lwwwwmod.menu.MagicInfusionTableMenu;
import com.norlatix.lwwwwmod.network.MagicInfusionCountPacket;
import com.norlatix.lwwwwmod.network.handler.NetworkHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * 魔法注入台 GUI。
 */
public class MagicInfusionTableScreen extends AbstractContainerScreen<MagicInfusionTableMenu> {
   /**
    * All layout offsets in this class are relative to the panel's top-left corner, because isOver
    * subtracts the panel origin before it compares.
    */
   private static final int IMAGE_WIDTH = 176;
   private static final int IMAGE_HEIGHT = 216;
   /** 魔法卡起点。 */
   private static final int CARD_X = 10;
   /**
    * Cards are 50 wide with a 3 px gap, so card i starts at 10 + i * 53. The third card ends at 10
    * + 106 + 50 = 166, which is the right text edge used throughout.
    */
   private static final int CARD_Y = 46;
   private static final int CARD_W = 50;
   private static final int CARD_H = 34;
   private static final int CARD_GAP = 3;
   /** 计数行。 */
   private static final int COUNT_Y = 90;
   /**
    * The count row shares y 90..104: "-" covers 10..24, the typed box 26..55, "+" 56..70 and MAX
    * 72..96. The infuse button takes 100..166 on the same row.
    */
   private static final int COUNT_BUTTON_W = 14;
   private static final int COUNT_BUTTON_H = 14;
   private static final int COUNT_DOWN_X = 10;
   private static final int COUNT_UP_X = 56;
   private static final int COUNT_MAX_X = 72;
   private static final int COUNT_MAX_W = 24;
   private static final int COUNT_INPUT_X = 26;
   private static final int COUNT_INPUT_W = 29;
   /** 开始操作按钮（与计数行同行）。 */
   private static final int INFUSE_X = 100;
   private static final int INFUSE_W = 66;
   /** 重Roll 确认弹窗区域。 */
   private static final int CONFIRM_PANEL_X = 12;
   /**
    * The dialog spans 12..164 across and 50..154 down. Its two buttons sit at y 124..140, inside
    * the panel.
    */
   private static final int CONFIRM_PANEL_Y = 50;
   private static final int CONFIRM_PANEL_W = 152;
   private static final int CONFIRM_PANEL_H = 104;
   private static final int CONFIRM_BUTTON_Y = 124;
   private static final int CONFIRM_BUTTON_W = 54;
   private static final int CONFIRM_BUTTON_H = 16;
   private static final int CONFIRM_YES_X = 30;
   private static final int CONFIRM_NO_X = 92;
   /**
    * The reroll strip covers 10..166 by 106..120, between the count row and the inventory label at
    * y 122.
    */
   private static final int TOGGLE_X = 10;
   private static final int TOGGLE_Y = 106;
   private static final int TOGGLE_W = 156;
   private static final int TOGGLE_H = 14;
   /**
    * Packed colour ints passed to the fill and text calls; the drawing code mostly repeats these
    * values as literals.
    */
   private static final int COLOR_TEXT = -1515531;
   private static final int COLOR_MUTED = -6386507;
   private static final int COLOR_GOLD = -2049958;
   private static final int COLOR_GREEN = -8592501;
   private static final int COLOR_RED = -38037;
   private static final int COLOR_PANEL = -15003607;
   private static final int COLOR_PANEL_HOVER = -14017987;
   private static final int COLOR_BORDER = -11848344;
   private static final int COLOR_SLOT = -16054766;
   private static final int COLOR_BUTTON = -12966064;
   private static final int COLOR_BUTTON_HOVER = -11454866;
   private static final int COLOR_BUTTON_DISABLED = -14411728;
   private static final int COLOR_PROGRESS = -7712816;
   private static final int COLOR_DISABLED_TEXT = -9741702;
   /**
    * Last feedback sequence seen from the menu. Any change, even one that keeps the same code,
    * triggers a new status message.
    */
   private int lastFeedbackSeq;
   /**
    * Remaining ticks for the status message. It is set to 60 and counted down once per tick call.
    */
   private int statusTicks;
   /**
    * Starts empty. renderStatusLine treats empty text as nothing to show and falls back to its
    * computed line.
    */
   private Component statusText = Component.m_237119_();
   private int statusColor = -1515531;
   /** 按住加减计数的连发：首次延迟 ms、后续间隔 ms。 */
   private static final long HOLD_DELAY_MS = 300L;
   private static final long HOLD_REPEAT_MS = 50L;
   private static final int HOLD_NONE = 0;
   /**
    * These equal the button ids sent for "-" and "+", so holdButton can go straight to sendButton.
    */
   private static final int HOLD_DOWN = 3;
   private static final int HOLD_UP = 4;
   /**
    * 0 means no hold is active.
    */
   private int holdButton = 0;
   private long holdStartMs;
   /**
    * Set equal to holdStartMs when a hold starts, so the 300 ms delay check fires before the 50 ms
    * repeat check.
    */
   private long lastRepeatMs;
   /**
    * Last known cursor position, refreshed on each render and click. tickHold uses it because the
    * tick has no mouse coordinates.
    */
   private double lastMouseX;
   private double lastMouseY;
   /**
    * Created during setup. Every use checks for null so calls made before setup do nothing.
    */
   private EditBox countInput;

   /**
    * Sets a 176 by 216 panel, puts the inventory label at (8, 122) and the title at y 7. The
    * title's x is set later because it needs the font to measure the text.
    */
   public MagicInfusionTableScreen(MagicInfusionTableMenu menu, Inventory playerInventory, Component title) {
      super(menu, playerInventory, title);
      this.f_97726_ = 176;
      this.f_97727_ = 216;
      this.f_97730_ = 8;
      this.f_97731_ = 122;
      this.f_97729_ = 7;
   }

   protected void m_7856_() {
      super.m_7856_();
      // Centres the title: for a title 60 px wide, (176 - 60) / 2 = 58.
      this.f_97728_ = (this.f_97726_ - this.f_96547_.m_92852_(this.f_96539_)) / 2;
      // Records the current sequence so feedback that came before the screen opened is not shown
      // again.
      this.lastFeedbackSeq = this.f_97732_.getFeedbackSeq();
      // The box sits 3 px below the top of the 14 px count row and is 11 px tall. Its own border
      // is turned off because the background pass draws the frame.
      this.countInput = new EditBox(this.f_96547_, this.f_97735_ + 26, this.f_97736_ + 90 + 3, 29, 11, Component.m_237119_());
      this.countInput.m_94182_(false);
      this.countInput.m_94199_(4);
      // The filter accepts only zero to four digits, so text can be empty or "0"; applyCountInput
      // clamps such values later.
      this.countInput.m_94153_((s) -> {
         return s.matches("\\d{0,4}");
      });
      // Shows at least 1 even when the menu reports a count of 0.
      this.countInput.m_94144_(String.valueOf(Math.max(1, this.f_97732_.getSelectedCount())));
      this.countInput.m_94202_(-1515531);
      this.countInput.m_94205_(-9741702);
      this.m_142416_(this.countInput);
   }

   protected void m_181908_() {
      super.m_181908_();
      // Compares the sequence, not the code, so the same result twice in a row still shows again.
      int seq = this.f_97732_.getFeedbackSeq();
      if (seq != this.lastFeedbackSeq) {
         this.lastFeedbackSeq = seq;
         this.statusText = this.feedbackText(this.f_97732_.getFeedbackCode());
         this.statusColor = this.feedbackColor(this.f_97732_.getFeedbackCode());
         // Shows the message for 60 tick calls.
         this.statusTicks = 60;
      }

      if (this.statusTicks > 0) {
         --this.statusTicks;
      }

      if (this.countInput != null) {
         // The box is editable only when the table is idle and no confirm dialog is open.
         boolean editable = !this.f_97732_.isWorking() && !this.f_97732_.isConfirmReroll();
         this.countInput.m_94186_(editable);
         this.countInput.m_94202_(editable ? -1515531 : -9741702);
         this.countInput.m_94205_(-9741702);
         // If editing becomes disabled during typing, focus is dropped so the box stops taking
         // keys.
         if (!editable && this.countInput.m_93696_()) {
            this.countInput.m_93692_(false);
            this.m_7522_(null);
         }

         // An unfocused box mirrors the menu's count, so changes from -, +, MAX or the server
         // appear. A focused box keeps what the user typed.
         if (!this.countInput.m_93696_()) {
            String current = String.valueOf(Math.max(1, this.f_97732_.getSelectedCount()));
            if (!current.equals(this.countInput.m_94155_())) {
               this.countInput.m_94144_(current);
            }
         }
      }

      this.tickHold();
   }

   /** 按住左键时按固定频率重复发送 +/-，首次延迟 300ms，间隔 50ms。 */
   private void tickHold() {
      if (this.holdButton != 0) {
         // An open dialog or a running infusion ends any hold.
         if (this.f_97732_.isConfirmReroll()) {
            this.stopHold();
         } else if (this.f_97732_.isWorking()) {
            this.stopHold();
         } else if (this.f_96541_ != null && this.f_96541_.m_91268_() != null && GLFW.glfwGetMouseButton(this.f_96541_.m_91268_().m_85439_(), 0) == 1) {
            // Picks the x of the held button so the check below knows whether the cursor is still
            // on it.
            int bx = this.holdButton == 3 ? 10 : 56;
            // Moving off the button ends the hold.
            if (!this.isOver(this.lastMouseX, this.lastMouseY, bx, 90, 14, 14)) {
               this.stopHold();
            } else {
               long now = System.currentTimeMillis();
               // Nothing repeats for the first 300 ms after the press. After that, a click goes
               // out only when 50 ms have passed since the last one, and at most one per tick
               // call.
               if (now - this.holdStartMs < 300L) {
                  return;
               }

               if (now - this.lastRepeatMs < 50L) {
                  return;
               }

               this.lastRepeatMs = now;
               // Stops at the bounds instead of sending a useless click: "-" stops at a count of
               // 1, "+" stops at the menu's maximum.
               int count = this.f_97732_.getSelectedCount();
               int max = this.f_97732_.getMaxCount();
               if (this.holdButton == 3) {
                  if (count <= 1) {
                     this.stopHold();
                  } else {
                     this.sendButton(this.holdButton);
                  }
               } else if (this.holdButton == 4) {
                  if (count >= max) {
                     this.stopHold();
                  } else {
                     this.sendButton(this.holdButton);
                  }
               }

            }
         } else {
            this.stopHold();
         }
      }
   }

   /**
    * The caller has already sent one click. This only records the start time and position for the
    * repeats.
    */
   private void startHold(int button, double mouseX, double mouseY) {
      this.holdButton = button;
      this.holdStartMs = System.currentTimeMillis();
      this.lastRepeatMs = this.holdStartMs;
      this.lastMouseX = mouseX;
      this.lastMouseY = mouseY;
   }

   private void stopHold() {
      this.holdButton = 0;
   }

   /**
    * Maps the menu's feedback code to a translated message. Unknown codes, including 0, give empty
    * text, so the status line falls back to its computed content.
    */
   private Component feedbackText(int code) {
      return switch (code) {
         case 1 -> Component.m_237115_("gui.lwwwwmod.infusion.failed");
         case 2 -> Component.m_237115_("gui.lwwwwmod.infusion.started");
         case 3 -> Component.m_237115_("gui.lwwwwmod.infusion.completed");
         case 4 -> Component.m_237115_("gui.lwwwwmod.infusion.no_crystal");
         case 5 -> Component.m_237115_("gui.lwwwwmod.infusion.no_weapon");
         case 6 -> Component.m_237115_("gui.lwwwwmod.infusion.crystal_not_enough");
         default -> Component.m_237119_();
      };
   }

   /**
    * Codes 1, 4, 5 and 6 use the red value, 2 (started) uses green, 3 (completed) uses gold, and
    * any other code uses the normal text colour.
    */
   private int feedbackColor(int code) {
      return (switch (code) {
         case 1, 4, 5, 6 -> -38037;
         case 2 -> -8592501;
         case 3 -> -2049958;
         default -> -1515531;
      });
   }

   protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
      int x = this.f_97735_;
      int y = this.f_97736_;
      // Layers from the back: a translucent outer rim 1 px wider than the panel, a solid fill, a
      // vertical gradient inset by 2 px, and thin accent lines at the top and bottom.
      graphics.m_280509_(x - 1, y - 1, x + this.f_97726_ + 1, y + this.f_97727_ + 1, 1711276032);
      graphics.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, -16120304);
      graphics.m_280024_(x + 2, y + 2, x + this.f_97726_ - 2, y + this.f_97727_ - 2, -14018496, -15594978);
      graphics.m_280509_(x + 4, y + 4, x + this.f_97726_ - 4, y + 5, 1433094698);
      graphics.m_280509_(x + 4, y + this.f_97727_ - 5, x + this.f_97726_ - 4, y + this.f_97727_ - 4, 1433094698);

      // The 18 px well starts 1 px up and left of each slot's item position, so the 16 px item
      // sits centred inside it.
      for (Slot slot : this.f_97732_.f_38839_) {
         drawSlotWell(graphics, x + slot.f_40220_ - 1, y + slot.f_40221_ - 1);
      }

      Component weaponLabel = Component.m_237115_("gui.lwwwwmod.infusion.weapon");
      Component crystalLabel = Component.m_237115_("gui.lwwwwmod.infusion.crystal");
      graphics.m_280614_(this.f_96547_, weaponLabel, x + 20, y + 14, -6386507, false);
      // The crystal label is right-aligned so it ends at x + 166.
      graphics.m_280614_(this.f_96547_, crystalLabel, x + 166 - this.f_96547_.m_92852_(crystalLabel), y + 14, -6386507, false);
      this.renderLockedWarning(graphics, x, y);
      List<MagicInstance> magics = this.f_97732_.getMagicSlots();
      MagicInstance pendingPreview = this.f_97732_.getPendingPreview();
      int selectedSlot = this.f_97732_.getSelectedSlot();

      for (int i = 0; i < 3; ++i) {
         int cardX = x + 10 + i * 53;
         int cardY = y + 46;
         boolean selected = selectedSlot == i;
         // The selected card shows the pending preview when there is one. animating (table
         // working) and previewing (idle) both display the same instance; they differ only in
         // styling.
         boolean animating = this.f_97732_.isWorking() && pendingPreview != null && selected;
         boolean previewing = pendingPreview != null && selected && !animating;
         MagicInstance display = previewing ? pendingPreview : (animating ? pendingPreview : magics.get(i));
         // isOver takes panel-relative offsets, so it is given the offsets and not cardX and
         // cardY.
         boolean hovered = this.isOver((double)mouseX, (double)mouseY, 10 + i * 53, 46, 50, 34);
         this.drawMagicCard(graphics, cardX, cardY, i, display, selected, hovered, previewing, animating);
      }

      this.renderStatusLine(graphics, x, y);
      boolean working = this.f_97732_.isWorking();
      // Count buttons are disabled while working and when the maximum is 0.
      boolean canCount = !working && this.f_97732_.getMaxCount() > 0;
      int selectedCount = this.f_97732_.getSelectedCount();
      int maxCount = this.f_97732_.getMaxCount();
      boolean hoverDown = this.isOver((double)mouseX, (double)mouseY, 10, 90, 14, 14);
      boolean hoverUp = this.isOver((double)mouseX, (double)mouseY, 56, 90, 14, 14);
      boolean hoverMax = this.isOver((double)mouseX, (double)mouseY, 72, 90, 24, 14);
      this.drawSmallButton(graphics, x + 10, y + 90, 14, 14, "-", canCount && selectedCount > 1, hoverDown);
      // The typed box has no border of its own, so this draws its slot-style frame behind it.
      graphics.m_280509_(x + 26 - 1, y + 90, x + 26 + 29 + 1, y + 90 + 14, COLOR_SLOT);
      graphics.m_280509_(x + 26 - 1, y + 90, x + 26 + 29 + 1, y + 90 + 1, -12965298);
      graphics.m_280509_(x + 26 - 1, y + 90 + 14 - 1, x + 26 + 29 + 1, y + 90 + 14, -9744502);
      this.drawSmallButton(graphics, x + 56, y + 90, 14, 14, "+", canCount && selectedCount < maxCount, hoverUp);
      // MAX is enabled under the same rule as "+": it is useful only below the maximum.
      this.drawSmallButton(graphics, x + 72, y + 90, 24, 14, "MAX", canCount && selectedCount < maxCount, hoverMax);
      this.drawInfuseButton(graphics, x + 100, y + 90, 66, 14, mouseX, mouseY);
      this.drawRerollToggle(graphics, x, y, mouseX, mouseY);
   }

   /**
    * Drawn only when the menu reports a pending result. It covers the band y 22..44 between the
    * two top labels.
    */
   private void renderLockedWarning(GuiGraphics graphics, int x, int y) {
      if (this.f_97732_.isPending()) {
         int left = x + 37;
         int right = x + 147;
         graphics.m_280509_(left, y + 22, right, y + 44, 1711276032);
         graphics.m_280509_(left, y + 22, right, y + 23, -1426107051);
         graphics.m_280509_(left, y + 43, right, y + 44, -1426107051);
         Component line1 = Component.m_237115_("gui.lwwwwmod.infusion.warning.line1");
         Component line2 = Component.m_237115_("gui.lwwwwmod.infusion.warning.line2");
         Component line3 = Component.m_237115_("gui.lwwwwmod.infusion.warning.line3");
         List<Component> lines = new ArrayList<>(3);
         lines.add(line1);
         lines.add(line2);
         // If the third line translates to an empty string it is dropped, and the two-line layout
         // below is used.
         if (!line3.getString().isEmpty()) {
            lines.add(line3);
         }

         // Starts at 1 so the scale division below never divides by zero.
         int maxWidth = 1;

         for(Component line : lines) {
            maxWidth = Math.max(maxWidth, this.f_96547_.m_92852_(line));
         }

         // Shrinks the widest line to fit 100 px and never goes above 0.68. A widest line of 200
         // px gives 100 / 200 = 0.5.
         float scale = Math.min(0.68F, 100.0F / (float)maxWidth);
         // Three lines are drawn 8 px apart from y 23 to 39; two lines are drawn 10 px apart, at
         // 23 and 33.
         if (lines.size() >= 3) {
            this.drawScaledCentered(graphics, lines.get(0), x + 88, y + 23, scale, -38037);
            this.drawScaledCentered(graphics, lines.get(1), x + 88, y + 31, scale, -38037);
            this.drawScaledCentered(graphics, lines.get(2), x + 88, y + 39, scale, -38037);
         } else {
            this.drawScaledCentered(graphics, lines.get(0), x + 88, y + 23, scale, -38037);
            this.drawScaledCentered(graphics, lines.get(1), x + 88, y + 33, scale, -38037);
         }

      }
   }

   /**
    * Pushes the pose, moves to the centre point, scales, draws text centred on the new origin and
    * pops, so centring happens in scaled space and other drawing is not affected.
    */
   private void drawScaledCentered(GuiGraphics graphics, Component text, int centerX, int topY, float scale, int color) {
      graphics.m_280168_().m_85836_();
      graphics.m_280168_().m_252880_((float)centerX, (float)topY, 0.0F);
      graphics.m_280168_().m_85841_(scale, scale, 1.0F);
      graphics.m_280653_(this.f_96547_, text, 0, 0, color);
      graphics.m_280168_().m_85849_();
   }

   /**
    * Priority order: active feedback, then nothing while working, then no weapon, no crystals, too
    * few crystals, and last the success chance with the available count.
    */
   private void renderStatusLine(GuiGraphics graphics, int x, int y) {
      if (this.statusTicks > 0 && !this.statusText.getString().isEmpty()) {
         graphics.m_280653_(this.f_96547_, this.statusText, x + this.f_97726_ / 2, y + 80, this.statusColor);
      } else if (!this.f_97732_.isWorking()) {
         if (!this.f_97732_.hasWeapon()) {
            graphics.m_280653_(this.f_96547_, Component.m_237115_("gui.lwwwwmod.infusion.no_weapon"), x + this.f_97726_ / 2, y + 80, -6386507);
         } else {
            // available is the count of the crystal stack.
            int available = this.f_97732_.getCrystalStack().m_41613_();
            int selected = this.f_97732_.getSelectedCount();
            if (available <= 0) {
               // With no crystals but a pending result, a gold locked tag goes left and a
               // right-aligned prompt asks for crystals.
               if (this.f_97732_.isPending()) {
                  graphics.m_280614_(this.f_96547_, Component.m_237115_("gui.lwwwwmod.infusion.locked"), x + 10, y + 80, -2049958, false);
                  Component right = Component.m_237115_("gui.lwwwwmod.infusion.need_crystal");
                  graphics.m_280614_(this.f_96547_, right, x + 166 - this.f_96547_.m_92852_(right), y + 80, -6386507, false);
               } else {
                  graphics.m_280653_(this.f_96547_, Component.m_237115_("gui.lwwwwmod.infusion.no_crystal"), x + this.f_97726_ / 2, y + 80, -6386507);
               }

            } else if (selected > available) {
               Component warn = Component.m_237115_("gui.lwwwwmod.infusion.crystal_not_enough");
               if (this.f_97732_.isPending()) {
                  graphics.m_280614_(this.f_96547_, Component.m_237115_("gui.lwwwwmod.infusion.locked"), x + 10, y + 80, -2049958, false);
                  graphics.m_280614_(this.f_96547_, warn, x + 166 - this.f_96547_.m_92852_(warn), y + 80, -38037, false);
               } else {
                  graphics.m_280614_(this.f_96547_, warn, x + 10, y + 80, -38037, false);
                  Component right = Component.m_237110_("gui.lwwwwmod.infusion.crystal_available", new Object[]{available});
                  graphics.m_280614_(this.f_96547_, right, x + 166 - this.f_96547_.m_92852_(right), y + 80, -6386507, false);
               }

            } else {
               // In the overflow state the chance text turns red and is followed by a "!" 2 px
               // after it.
               boolean overflow = this.f_97732_.isSuccessOverflow();
               String chance = formatPermille(this.f_97732_.getSuccessPermille());
               Component chanceText = Component.m_237110_("gui.lwwwwmod.infusion.chance", new Object[]{chance});
               graphics.m_280614_(this.f_96547_, chanceText, x + 10, y + 80, overflow ? -38037 : -1515531, false);
               if (overflow) {
                  graphics.m_280056_(this.f_96547_, "!", x + 12 + this.f_96547_.m_92852_(chanceText), y + 80, -38037, false);
               }

               if (this.f_97732_.isPending()) {
                  // Moves the locked tag past the "!" when there is one: 20 px after the text with
                  // it, 4 px without. The tag is drawn at 0.8 scale 1 px lower.
                  int lockX = x + 10 + this.f_96547_.m_92852_(chanceText) + (overflow ? 20 : 4);
                  graphics.m_280168_().m_85836_();
                  graphics.m_280168_().m_252880_((float)lockX, (float)(y + 81), 0.0F);
                  graphics.m_280168_().m_85841_(0.8F, 0.8F, 1.0F);
                  graphics.m_280614_(this.f_96547_, Component.m_237115_("gui.lwwwwmod.infusion.locked"), 0, 0, -2049958, false);
                  graphics.m_280168_().m_85849_();
               }

               // The available count shows on the right only when there is no locked tag.
               if (!this.f_97732_.isPending()) {
                  Component right = Component.m_237110_("gui.lwwwwmod.infusion.crystal_available", new Object[]{available});
                  graphics.m_280614_(this.f_96547_, right, x + 166 - this.f_96547_.m_92852_(right), y + 80, -6386507, false);
               }

            }
         }
      }
   }

   /**
    * Background priority is animating, then preview, then hovered. Border priority is animating,
    * then selected, then hovered, so a selected card keeps its gold border when hovered.
    */
   private void drawMagicCard(GuiGraphics graphics, int x, int y, int index, @Nullable MagicInstance magic, boolean selected, boolean hovered, boolean preview, boolean animating) {
      int bg = animating ? -14992854 : (preview ? -13821376 : (hovered ? -14017987 : -15003607));
      graphics.m_280509_(x, y, x + 50, y + 34, bg);
      int border = animating ? -8592501 : (selected ? -2049958 : (hovered ? -7705936 : -11848344));
      // Four 1 px fills make the outline, because each fill call draws a solid rectangle.
      graphics.m_280509_(x, y, x + 50, y + 1, border);
      graphics.m_280509_(x, y + 34 - 1, x + 50, y + 34, border);
      graphics.m_280509_(x, y, x + 1, y + 34, border);
      graphics.m_280509_(x + 50 - 1, y, x + 50, y + 34, border);
      // An empty slot shows a 1-based slot number and an "empty" label centred in the card.
      if (magic == null) {
         graphics.m_280614_(this.f_96547_, Component.m_237110_("gui.lwwwwmod.infusion.slot", new Object[]{index + 1}), x + 4, y + 4, -6386507, false);
         graphics.m_280653_(this.f_96547_, Component.m_237115_("gui.lwwwwmod.infusion.empty"), x + 25, y + 17, -9741702);
      } else {
         MagicQuality quality = magic.quality();
         boolean exclusive = magic.type().isExclusive();
         int qColor = quality.getRgb();
         // In preview the rune box border, name and value are greyed out, and a cross replaces the
         // rune glyph.
         int runeBorder = preview ? -7697782 : qColor;
         int nameColor = preview ? -6645094 : -1515531;
         int effectColor = preview ? -6645094 : -8592501;
         int ix = x + 4;
         int iy = y + 4;
         graphics.m_280509_(ix, iy, ix + 10, iy + 10, -15857642);
         graphics.m_280509_(ix, iy, ix + 10, iy + 1, runeBorder);
         graphics.m_280509_(ix, iy + 10 - 1, ix + 10, iy + 10, runeBorder);
         graphics.m_280509_(ix, iy, ix + 1, iy + 10, runeBorder);
         graphics.m_280509_(ix + 10 - 1, iy, ix + 10, iy + 10, runeBorder);
         graphics.m_280137_(this.f_96547_, preview ? "×" : magic.type().getRune(), ix + 5, iy + 1, preview ? -43691 : qColor);
         Component qualityText = preview ? quality.getShortDisplayName().m_6881_().m_130940_(ChatFormatting.GRAY) : quality.getShortDisplayName();
         graphics.m_280614_(this.f_96547_, qualityText, x + 17, y + 4, preview ? -6645094 : qColor, false);
         graphics.m_280614_(this.f_96547_, magic.type().getShortName(), x + 4, y + 15, nameColor, false);
         // Exclusive types have no value line.
         if (!exclusive) {
            graphics.m_280056_(this.f_96547_, "+" + magic.type().formatValue(magic.value()), x + 4, y + 24, effectColor, false);
         }

      }
   }

   /**
    * A disabled button uses dimmer bevel and text colours. With a height of 14 the label sits at y
    * + (14 - 8) / 2 + 1 = y + 4.
    */
   private void drawSmallButton(GuiGraphics graphics, int x, int y, int width, int height, String label, boolean enabled, boolean hovered) {
      int bg = !enabled ? COLOR_BUTTON_DISABLED : (hovered ? COLOR_BUTTON_HOVER : COLOR_BUTTON);
      graphics.m_280509_(x, y, x + width, y + height, bg);
      // Bevel: lighter top and left edges, darker bottom and right edges.
      graphics.m_280509_(x, y, x + width, y + 1, enabled ? -9679730 : -13951942);
      graphics.m_280509_(x, y + height - 1, x + width, y + height, enabled ? -15069401 : -15463651);
      graphics.m_280509_(x, y, x + 1, y + height, enabled ? -9679730 : -13951942);
      graphics.m_280509_(x + width - 1, y, x + width, y + height, enabled ? -15069401 : -15463651);
      graphics.m_280137_(this.f_96547_, label, x + width / 2, y + (height - 8) / 2 + 1, enabled ? -1515531 : -9741702);
   }

   private void drawRerollToggle(GuiGraphics graphics, int x, int y, int mouseX, int mouseY) {
      boolean hovered = this.isOver((double)mouseX, (double)mouseY, 10, 106, 156, 14);
      int bg = hovered ? 1429874512 : 858396736;
      graphics.m_280509_(x + 10, y + 106, x + 10 + 156, y + 106 + 14, bg);
      int boxX = x + 10 + 3;
      int boxY = y + 106 + 3;
      graphics.m_280509_(boxX, boxY, boxX + 10, boxY + 10, COLOR_SLOT);
      graphics.m_280509_(boxX, boxY, boxX + 10, boxY + 1, -7705936);
      graphics.m_280509_(boxX, boxY + 10 - 1, boxX + 10, boxY + 10, -7705936);
      graphics.m_280509_(boxX, boxY, boxX + 1, boxY + 10, -7705936);
      graphics.m_280509_(boxX + 10 - 1, boxY, boxX + 10, boxY + 10, -7705936);
      // The checkbox is filled, and the label turns gold, only when the menu reports reroll
      // locked.
      if (this.f_97732_.isRerollLocked()) {
         graphics.m_280509_(boxX + 2, boxY + 2, boxX + 10 - 2, boxY + 10 - 2, COLOR_GREEN);
      }

      Component label = Component.m_237115_("gui.lwwwwmod.infusion.reroll");
      graphics.m_280614_(this.f_96547_, label, x + 10 + 18, y + 106 + 3, this.f_97732_.isRerollLocked() ? -2049958 : -6386507, false);
   }

   private void drawInfuseButton(GuiGraphics graphics, int x, int y, int width, int height, int mouseX, int mouseY) {
      boolean working = this.f_97732_.isWorking();
      int available = this.f_97732_.getCrystalStack().m_41613_();
      int selected = this.f_97732_.getSelectedCount();
      // Requires an idle table, a weapon, a selected count of at least 1, and enough crystals to
      // cover it.
      boolean can = !working && this.f_97732_.hasWeapon() && available >= selected && selected > 0;
      boolean hovered = this.isOver((double)mouseX, (double)mouseY, 100, 90, 66, 14);
      // While working the button keeps the normal or hover colour instead of the disabled one, so
      // the progress fill shows on it.
      int bg = !can && !working ? COLOR_BUTTON_DISABLED : (hovered ? COLOR_BUTTON_HOVER : COLOR_BUTTON);
      graphics.m_280509_(x, y, x + width, y + height, bg);
      if (working) {
         // total is kept at 1 or more and progress within 0..total, so the fill never divides by
         // zero or overruns. For total 100, progress 50 and width 66: (66 - 2) * 0.5 = 32 px.
         int total = Math.max(1, this.f_97732_.getTotalTicks());
         int progress = Math.max(0, Math.min(this.f_97732_.getProgress(), total));
         int fill = (int)((float)(width - 2) * ((float)progress / (float)total));
         if (fill > 0) {
            graphics.m_280509_(x + 1, y + 1, x + 1 + fill, y + height - 1, -7712816);
            graphics.m_280509_(x + 1, y + 1, x + 1 + fill, y + 2, -4752129);
         }
      } else if (can) {
         graphics.m_280509_(x, y, x + width, y + 1, -9679730);
         graphics.m_280509_(x, y, x + 1, y + height, -9679730);
         graphics.m_280509_(x, y + height - 1, x + width, y + height, -15069401);
         graphics.m_280509_(x + width - 1, y, x + width, y + height, -15069401);
      }

      Component label;
      if (working) {
         // progressPercent clamps separately, so the label stays within 0..100 even if the fill
         // values differ.
         int percent = progressPercent(this.f_97732_.getProgress(), this.f_97732_.getTotalTicks());
         label = Component.m_237110_("gui.lwwwwmod.infusion.working", new Object[]{percent});
      } else if (this.f_97732_.isPending()) {
         label = Component.m_237115_("gui.lwwwwmod.infusion.continue");
      } else {
         label = Component.m_237115_("gui.lwwwwmod.infusion.start");
      }

      // Working text is plain white, an enabled start is gold, and a disabled one is the disabled
      // grey.
      int color = working ? -1 : (can ? -2049958 : -9741702);
      graphics.m_280653_(this.f_96547_, label, x + width / 2, y + (height - 8) / 2 + 1, color);
   }

   protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
      // Draws the title in gold and the inherited inventory label in the muted colour, at the
      // positions set in the constructor and setup.
      graphics.m_280614_(this.f_96547_, this.f_96539_, this.f_97728_, this.f_97729_, -2049958, false);
      graphics.m_280614_(this.f_96547_, this.f_169604_, this.f_97730_, this.f_97731_, -6386507, false);
   }

   public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
      // Stores the cursor here for tickHold, which runs without mouse coordinates.
      this.lastMouseX = (double)mouseX;
      this.lastMouseY = (double)mouseY;
      this.m_280273_(graphics);
      // While the dialog is open, only the dimmed backdrop and the dialog are drawn. The panel,
      // slots and all tooltips are skipped.
      if (this.f_97732_.isConfirmReroll()) {
         this.renderConfirmReroll(graphics, mouseX, mouseY);
      } else {
         super.m_88315_(graphics, mouseX, mouseY, partialTick);
         // Draws the standard hovered-slot tooltip first, then this screen's own tooltips.
         this.m_280072_(graphics, mouseX, mouseY);
         this.renderCustomTooltip(graphics, mouseX, mouseY);
      }
   }

   private void renderConfirmReroll(GuiGraphics graphics, int mouseX, int mouseY) {
      int x = this.f_97735_;
      int y = this.f_97736_;
      int boxX = x + 12;
      int boxY = y + 50;
      // A translucent fill over the whole screen dims everything behind the dialog.
      graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, -1342177280);
      graphics.m_280509_(boxX, boxY, boxX + 152, boxY + 104, -266661847);
      graphics.m_280509_(boxX, boxY, boxX + 152, boxY + 1, -43691);
      graphics.m_280509_(boxX, boxY + 104 - 1, boxX + 152, boxY + 104, -43691);
      graphics.m_280509_(boxX, boxY, boxX + 1, boxY + 104, -43691);
      graphics.m_280509_(boxX + 152 - 1, boxY, boxX + 152, boxY + 104, -43691);
      Component title = Component.m_237115_("gui.lwwwwmod.infusion.confirm_reroll.title");
      // boxX + 76 is the horizontal centre of the 152 px panel.
      graphics.m_280653_(this.f_96547_, title, boxX + 76, boxY + 8, -38037);
      Component line1 = Component.m_237115_("gui.lwwwwmod.infusion.confirm_reroll.line1");
      Component line2 = Component.m_237115_("gui.lwwwwmod.infusion.confirm_reroll.line2");
      Component line3 = Component.m_237115_("gui.lwwwwmod.infusion.confirm_reroll.line3");
      this.drawConfirmLine(graphics, line1, boxX + 76, boxY + 24, -1515531);
      this.drawConfirmLine(graphics, line2, boxX + 76, boxY + 36, -1515531);
      // The third line is drawn in gold; the first two use normal text.
      this.drawConfirmLine(graphics, line3, boxX + 76, boxY + 48, -2049958);
      boolean hoverYes = this.isOver((double)mouseX, (double)mouseY, 30, 124, 54, 16);
      boolean hoverNo = this.isOver((double)mouseX, (double)mouseY, 92, 124, 54, 16);
      // Both dialog buttons are always drawn enabled. Their labels are resolved to plain strings
      // because drawSmallButton takes a String.
      this.drawSmallButton(graphics, x + 30, y + 124, 54, 16, Component.m_237115_("gui.lwwwwmod.infusion.confirm_reroll.confirm").getString(), true, hoverYes);
      this.drawSmallButton(graphics, x + 92, y + 124, 54, 16, Component.m_237115_("gui.lwwwwmod.infusion.confirm_reroll.cancel").getString(), true, hoverNo);
   }

   private void drawConfirmLine(GuiGraphics graphics, Component text, int centerX, int topY, int color) {
      // Fits the text into 124 px and never goes above 0.8. The width is kept at 1 or more so
      // empty text does not divide by zero.
      float scale = Math.min(0.8F, 124.0F / (float)Math.max(1, this.f_96547_.m_92852_(text)));
      this.drawScaledCentered(graphics, text, centerX, topY, scale, color);
   }

   private void renderCustomTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
      // Skips custom tooltips when the cursor is on a slot holding an item, so the item tooltip
      // stands alone.
      if (this.f_97734_ == null || !this.f_97734_.m_6657_()) {
         // The overflow hint covers the status line area, x 8..168 and y 80..89. It shows only
         // when idle, armed with a weapon, with a non-zero crystal kind and an overflowing chance.
         if (!this.f_97732_.isWorking() && this.f_97732_.hasWeapon() && this.f_97732_.getCrystalKind() != 0 && this.f_97732_.isSuccessOverflow() && this.isOver((double)mouseX, (double)mouseY, 8, 80, 160, 9)) {
            graphics.m_280666_(this.f_96547_, List.of(Component.m_237115_("gui.lwwwwmod.infusion.chance_overflow")), mouseX, mouseY);
         } else {
            int card = this.getHoveredCard((double)mouseX, (double)mouseY);
            if (card >= 0) {
               List<Component> tooltip = new ArrayList<>();
               tooltip.add(Component.m_237110_("gui.lwwwwmod.infusion.slot", new Object[]{card + 1}).m_130940_(ChatFormatting.GOLD));
               List<MagicInstance> magics = this.f_97732_.getMagicSlots();
               MagicInstance preview = this.f_97732_.getPendingPreview();
               // Uses the same animating and previewing rules as the card drawing, so the tooltip
               // matches what the card shows.
               boolean animating = preview != null && card == this.f_97732_.getSelectedSlot() && this.f_97732_.isWorking();
               boolean previewing = preview != null && card == this.f_97732_.getSelectedSlot() && !animating;
               MagicInstance magic = previewing ? preview : (animating ? preview : magics.get(card));
               if (animating) {
                  tooltip.add(Component.m_237115_("gui.lwwwwmod.infusion.infusing").m_130940_(ChatFormatting.GREEN));
               } else if (previewing) {
                  tooltip.add(Component.m_237115_("gui.lwwwwmod.infusion.preview").m_130940_(ChatFormatting.GRAY));
               }

               if (magic == null) {
                  tooltip.add(Component.m_237115_("gui.lwwwwmod.infusion.empty").m_130940_(ChatFormatting.DARK_GRAY));
               } else if (animating) {
                  tooltip.add(magic.getDisplayName());
                  if (!magic.type().isExclusive()) {
                     tooltip.add(Component.m_237110_("gui.lwwwwmod.infusion.quality", new Object[]{magic.quality().getDisplayName()}));
                     tooltip.add(Component.m_237110_("gui.lwwwwmod.infusion.value", new Object[]{"+" + magic.type().formatValue(magic.value())}));
                  }

                  tooltip.add(Component.m_237115_(magic.type().getDescriptionKey()).m_130940_(ChatFormatting.GRAY));
               } else if (previewing) {
                  if (magic.type().isExclusive()) {
                     // A preview of an exclusive type shows only a red cross and its greyed name.
                     // Other types also show quality and value in muted colours.
                     tooltip.add(Component.m_237113_("× ").m_130940_(ChatFormatting.RED).m_7220_(magic.type().getDisplayName().m_6881_().m_130940_(ChatFormatting.GRAY)));
                  } else {
                     tooltip.add(Component.m_237113_("× ").m_130940_(ChatFormatting.RED).m_7220_(magic.quality().getDisplayName().m_6881_().m_130940_(ChatFormatting.DARK_GRAY)).m_7220_(Component.m_237113_(" ")).m_7220_(magic.type().getDisplayName().m_6881_().m_130940_(ChatFormatting.GRAY)).m_7220_(Component.m_237113_(" +" + magic.type().formatValue(magic.value())).m_130940_(ChatFormatting.DARK_GRAY)));
                     tooltip.add(Component.m_237110_("gui.lwwwwmod.infusion.quality", new Object[]{magic.quality().getDisplayName().m_6881_().m_130940_(ChatFormatting.GRAY)}).m_130940_(ChatFormatting.GRAY));
                     tooltip.add(Component.m_237110_("gui.lwwwwmod.infusion.value", new Object[]{"+" + magic.type().formatValue(magic.value())}).m_130940_(ChatFormatting.GRAY));
                  }

                  tooltip.add(Component.m_237115_(magic.type().getDescriptionKey()).m_130940_(ChatFormatting.DARK_GRAY));
               } else {
                  tooltip.add(magic.getDisplayName());
                  if (!magic.type().isExclusive()) {
                     tooltip.add(Component.m_237110_("gui.lwwwwmod.infusion.quality", new Object[]{magic.quality().getDisplayName()}));
                     tooltip.add(Component.m_237110_("gui.lwwwwmod.infusion.value", new Object[]{"+" + magic.type().formatValue(magic.value())}));
                  }

                  tooltip.add(Component.m_237115_(magic.type().getDescriptionKey()).m_130940_(ChatFormatting.GRAY));
               }

               // The last line is a hint chosen by state: infusing, preview, or the default
               // select-slot hint.
               tooltip.add(Component.m_237115_(animating ? "gui.lwwwwmod.infusion.infusing_hint" : (previewing ? "gui.lwwwwmod.infusion.preview_hint" : "gui.lwwwwmod.infusion.select_slot")).m_130940_(ChatFormatting.DARK_GRAY));
               graphics.m_280666_(this.f_96547_, tooltip, mouseX, mouseY);
            } else if (this.isOver((double)mouseX, (double)mouseY, 10, 106, 156, 14)) {
               graphics.m_280666_(this.f_96547_, List.of(Component.m_237115_("gui.lwwwwmod.infusion.reroll.tooltip")), mouseX, mouseY);
            } else if (this.isOver((double)mouseX, (double)mouseY, 100, 90, 66, 14) && !this.f_97732_.isWorking()) {
               int selected = this.f_97732_.getSelectedCount();
               int available = this.f_97732_.getCrystalStack().m_41613_();
               if (selected > available) {
                  graphics.m_280666_(this.f_96547_, List.of(Component.m_237110_("gui.lwwwwmod.infusion.not_enough_hint", new Object[]{selected, available})), mouseX, mouseY);
               } else {
                  List<Component> tooltip = new ArrayList<>(2);
                  tooltip.add(Component.m_237110_("gui.lwwwwmod.infusion.infuse_hint", new Object[]{selected, formatPermille(this.f_97732_.getSuccessPermille())}));
                  if (this.f_97732_.isSuccessOverflow()) {
                     tooltip.add(Component.m_237115_("gui.lwwwwmod.infusion.chance_overflow").m_130940_(ChatFormatting.RED));
                  }

                  graphics.m_280666_(this.f_96547_, tooltip, mouseX, mouseY);
               }
            }
         }
      }
   }

   /**
    * Returns 0..2 for the card under the cursor, or -1. The 3 px gaps between cards belong to no
    * card.
    */
   private int getHoveredCard(double mouseX, double mouseY) {
      for(int i = 0; i < 3; ++i) {
         int x = 10 + i * 53;
         if (this.isOver(mouseX, mouseY, x, 46, 50, 34)) {
            return i;
         }
      }

      return -1;
   }

   private boolean isOver(double mouseX, double mouseY, int x, int y, int width, int height) {
      double relX = mouseX - (double)this.f_97735_;
      double relY = mouseY - (double)this.f_97736_;
      // Half-open bounds: x 10 with width 14 covers 10 <= relX < 24, so neighbouring elements
      // never both match.
      return relX >= (double)x && relX < (double)(x + width) && relY >= (double)y && relY < (double)(y + height);
   }

   public boolean m_6375_(double mouseX, double mouseY, int button) {
      // The open dialog takes every click. Only a left click on confirm (id 8) or cancel (id 9)
      // sends anything, and any hold is ended.
      if (this.f_97732_.isConfirmReroll()) {
         this.stopHold();
         if (button == 0) {
            if (this.isOver(mouseX, mouseY, 30, 124, 54, 16)) {
               this.sendButton(8);
            } else if (this.isOver(mouseX, mouseY, 92, 124, 54, 16)) {
               this.sendButton(9);
            }
         }

         return true;
      } else {
         // Clicking anywhere outside a focused box commits the typed value before the click is
         // handled further.
         if (this.countInput != null && this.countInput.m_93696_() && !this.countInput.m_5953_(mouseX, mouseY)) {
            this.applyCountInput();
            this.countInput.m_93692_(false);
            this.m_7522_(null);
         }

         if (button == 0) {
            // Ends any previous hold and records the position, because tickHold checks it against
            // the pressed button.
            this.stopHold();
            this.lastMouseX = mouseX;
            this.lastMouseY = mouseY;
            int card = this.getHoveredCard(mouseX, mouseY);
            if (card >= 0 && !this.f_97732_.isWorking()) {
               // Card indices 0..2 double as the select-slot button ids.
               this.sendButton(card);
               return true;
            }

            if (!this.f_97732_.isWorking()) {
               // "-" sends id 3 once at once and then starts the hold for repeats. "+" does the
               // same with id 4 below.
               if (this.isOver(mouseX, mouseY, 10, 90, 14, 14) && this.f_97732_.getSelectedCount() > 1) {
                  this.sendButton(3);
                  this.startHold(3, mouseX, mouseY);
                  return true;
               }

               if (this.isOver(mouseX, mouseY, 56, 90, 14, 14) && this.f_97732_.getSelectedCount() < this.f_97732_.getMaxCount()) {
                  this.sendButton(4);
                  this.startHold(4, mouseX, mouseY);
                  return true;
               }

               if (this.isOver(mouseX, mouseY, 72, 90, 24, 14) && this.f_97732_.getSelectedCount() < this.f_97732_.getMaxCount()) {
                  // MAX sends id 5 once and does not start a hold.
                  this.sendButton(5);
                  return true;
               }
            }

            if (!this.f_97732_.isWorking() && this.isOver(mouseX, mouseY, 10, 106, 156, 14)) {
               this.sendButton(7);
               return true;
            }

            int available = this.f_97732_.getCrystalStack().m_41613_();
            // Starts or continues the infusion with id 6 when idle, armed with a weapon, and
            // holding enough crystals for the chosen count.
            if (!this.f_97732_.isWorking() && this.f_97732_.hasWeapon() && available >= this.f_97732_.getSelectedCount() && this.isOver(mouseX, mouseY, 100, 90, 66, 14)) {
               this.sendButton(6);
               return true;
            }
         }

         // Unhandled clicks go to the inherited handling, which covers slots and the typed box.
         return super.m_6375_(mouseX, mouseY, button);
      }
   }

   public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
      // Only while the box has focus: two key codes commit the typed value and drop focus, and
      // another restores the menu's count and drops focus. Other keys pass through so the box can
      // receive them.
      if (this.countInput != null && this.countInput.m_93696_()) {
         if (keyCode != 257 && keyCode != 335) {
            if (keyCode == 256) {
               this.countInput.m_94144_(String.valueOf(Math.max(1, this.f_97732_.getSelectedCount())));
               this.countInput.m_93692_(false);
               this.m_7522_(null);
               return true;
            }
         } else {
            this.applyCountInput();
            this.countInput.m_93692_(false);
            this.m_7522_(null);
            return true;
         }
      }

      return super.m_7933_(keyCode, scanCode, modifiers);
   }

   protected boolean m_97805_(int keyCode, int scanCode) {
      // While the box has focus this inherited key check is skipped, so typed digits stay in the
      // box.
      return this.countInput != null && this.countInput.m_93696_() ? false : super.m_97805_(keyCode, scanCode);
   }

   private void applyCountInput() {
      if (this.countInput != null) {
         // max is at least 1 so the clamp below always has a valid range.
         int max = Math.max(1, this.f_97732_.getMaxCount());
         String text = this.countInput.m_94155_().trim();

         int value;
         try {
            // Empty text keeps the current count. The filter allows only digits, and the catch
            // also falls back to the current count.
            value = text.isEmpty() ? this.f_97732_.getSelectedCount() : Integer.parseInt(text);
         } catch (NumberFormatException exception) {
            value = this.f_97732_.getSelectedCount();
         }

         // Clamps to 1..max. With max 64, "0" becomes 1 and "9999" becomes 64, and the box is
         // rewritten to show the clamped value.
         value = Math.max(1, Math.min(value, max));
         this.countInput.m_94144_(String.valueOf(value));
         // Sends the packet only when the value differs from the menu's count.
         if (value != this.f_97732_.getSelectedCount()) {
            NetworkHandler.sendToServer(new MagicInfusionCountPacket(value));
         }

      }
   }

   public boolean m_6348_(double mouseX, double mouseY, int button) {
      // Releasing the left button ends any hold.
      if (button == 0) {
         this.stopHold();
      }

      return super.m_6348_(mouseX, mouseY, button);
   }

   public void m_7379_() {
      // Ends any hold when the screen is taken down.
      this.stopHold();
      super.m_7379_();
   }

   /**
    * Sends the id as a container button click tagged with this menu's container id. Nothing is
    * sent if the client or its game mode is not there.
    */
   private void sendButton(int id) {
      if (this.f_96541_ != null) {
         if (this.f_96541_.f_91072_ != null) {
            this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, id);
         }
      }
   }

   /**
    * An 18 px inset well: a dark top-left edge and a lighter bottom-right edge.
    */
   private static void drawSlotWell(GuiGraphics graphics, int x, int y) {
      graphics.m_280509_(x, y, x + 18, y + 18, COLOR_SLOT);
      graphics.m_280509_(x, y, x + 18, y + 1, -12965298);
      graphics.m_280509_(x, y, x + 1, y + 18, -12965298);
      graphics.m_280509_(x, y + 17, x + 18, y + 18, -9744502);
      graphics.m_280509_(x + 17, y, x + 18, y + 18, -9744502);
   }

   private static int progressPercent(int progress, int total) {
      if (total <= 0) {
         return 0;
      } else {
         // Integer percent, truncated and clamped to 0..100. For 37 of 120 ticks: 3700 / 120 = 30.
         return Math.max(0, Math.min(100, progress * 100 / total));
      }
   }

   private static String formatPermille(int permille) {
      // Divides by 10 to turn per-mille into percent. 500 shows as "50%" and 125 as "12.5%".
      // Locale.ROOT keeps the decimal point the same in every locale.
      double value = (double)permille / (double)10.0F;
      return value == Math.rint(value) ? String.format(Locale.ROOT, "%.0f%%", value) : String.format(Locale.ROOT, "%.1f%%", value);
   }
}
