/*
 * Draws a text panel in the top-right corner showing what the local player's neon affinity does.
 * render first checks visibility, then reads the affinity and builds a list of coloured lines.
 * Their content depends on the sign of the affinity and on the caps and flags in
 * NeonDataDisplayClientData. With the upgraded item it adds the crosshair target's affinity before
 * drawPanel lays the lines out right-aligned. format keeps every number short.
 */
package com.norlatix.lwwwwmod.client.renderer.hud;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.client.NeonDataDisplayToggle;
import com.norlatix.lwwwwmod.item.neon.NeonDataDisplayItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.client.gui.overlay.ForgeGui;

public final class NeonDataDisplayOverlay {
    private static final int LINE_HEIGHT = 10;
    private static final int PADDING = 5;
    private static final int RIGHT_MARGIN = 4;
    private static final int TOP_MARGIN = 4;

    /**
     * Colours are ARGB; the background's 0x99 alpha lets the world show through.
     */
    private static final int PANEL_BACKGROUND = 0x99000000;
    private static final int PANEL_BOTTOM_LINE = 0x33FFFFFF;

    private static final int ACCENT_POSITIVE = 0xFF34D8FF;
    private static final int ACCENT_NEGATIVE = 0xFFFF4D6D;
    private static final int ACCENT_NEUTRAL = 0xFF9A9A9A;

    private static final int HEADER_POSITIVE = 0xFF7FE9FF;
    private static final int HEADER_NEGATIVE = 0xFFFF8A9B;
    private static final int HEADER_NEUTRAL = 0xFFB8B8B8;

    private static final int POSITIVE_STAT = 0xFF9CFFB0;
    private static final int NEGATIVE_STAT = 0xFFFFD166;
    private static final int NEGATIVE_LUCK = 0xFFFF8A8A;
    private static final int BACKLASH_DAMAGE = 0xFFFF7B7B;
    private static final int BACKLASH_HEAL = 0xFF7CFC9A;
    private static final int SUPPRESSED = 0xFF9A9A9A;

    private NeonDataDisplayOverlay() {}

    public static void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int screenWidth, int screenHeight) {
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is drawn without a player, when the options flag is set, when the toggle hides
        // the panel, or when the display item is not equipped.
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) {
            return;
        }
        if (!NeonDataDisplayToggle.isVisible()) {
            return;
        }
        if (!NeonDataDisplayItem.isEquipped(mc.f_91074_)) {
            return;
        }

        double affinity = mc.f_91074_.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
        // Snapping tiny values to 0 keeps float noise from choosing the positive or negative
        // branch.
        if (Math.abs(affinity) < 0.0001D) {
            affinity = 0.0D;
        }

        boolean positive = affinity > 0.0D;
        boolean negative = affinity < 0.0D;

        List<Line> lines = new ArrayList<>();
        lines.add(new Line(Component.m_237110_("hud.lwwwwmod.neon_data_display.header", format(affinity)),
                positive ? HEADER_POSITIVE : negative ? HEADER_NEGATIVE : HEADER_NEUTRAL));
        // Exactly one branch runs: zero shows a single placeholder line, positive lists three
        // defensive stats, negative lists offensive stats with their costs.
        if (!positive && !negative) {
            lines.add(new Line(Component.m_237115_("hud.lwwwwmod.neon_data_display.none"), SUPPRESSED));
        } else if (positive) {
            // Health scales by 5 per point: affinity 3 shows health 15 and armor and toughness 3
            // each.
            lines.add(new Line(Component.m_237110_("hud.lwwwwmod.neon_data_display.health",
                    format(affinity * 5.0D)), POSITIVE_STAT));
            lines.add(new Line(Component.m_237110_("hud.lwwwwmod.neon_data_display.armor",
                    format(affinity * 1.0D)), POSITIVE_STAT));
            lines.add(new Line(Component.m_237110_("hud.lwwwwmod.neon_data_display.toughness",
                    format(affinity * 1.0D)), POSITIVE_STAT));
        } else {
            double negativeValue = -affinity;
            // Raw bonuses are capped by the stored values: affinity -30 gives raw damage 15 and
            // attack speed 1.5, shown as 10 and 1 under default caps, each line also printing its
            // cap.
            double rawDamageBonus = negativeValue * 0.5D;
            double rawAttackSpeedBonus = negativeValue * 0.05D;
            double damageBonusCap = NeonDataDisplayClientData.getDamageBonusCap();
            double attackSpeedBonusCap = NeonDataDisplayClientData.getAttackSpeedBonusCap();
            double damageBonus = Math.min(rawDamageBonus, damageBonusCap);
            double attackSpeedBonus = Math.min(rawAttackSpeedBonus, attackSpeedBonusCap);
            lines.add(new Line(Component.m_237110_("hud.lwwwwmod.neon_data_display.damage",
                    format(damageBonus), format(damageBonusCap)), NEGATIVE_STAT));
            lines.add(new Line(Component.m_237110_("hud.lwwwwmod.neon_data_display.attack_speed",
                    format(attackSpeedBonus), format(attackSpeedBonusCap)), NEGATIVE_STAT));
            // Backlash is negative affinity minus reduction: affinity -4 with reduction 6 gives
            // -2, clamped to 0 unless twisted surround is active, where it stays negative in the
            // heal colour.
            double backlashDamage = negativeValue - NeonDataDisplayClientData.getDamageReduction();
            if (!NeonDataDisplayClientData.isTwistedSurroundActive() && backlashDamage < 0.0D) {
                backlashDamage = 0.0D;
            }
            int backlashColor;
            if (backlashDamage > 0.0D) {
                backlashColor = BACKLASH_DAMAGE;
            } else if (backlashDamage < 0.0D) {
                backlashColor = BACKLASH_HEAL;
            } else {
                backlashColor = SUPPRESSED;
            }
            lines.add(new Line(Component.m_237110_("hud.lwwwwmod.neon_data_display.backlash",
                    format(backlashDamage)), backlashColor));
            // When suppressed, the luck line is left out entirely rather than shown greyed.
            if (!NeonDataDisplayClientData.isLuckPenaltySuppressed()) {
                lines.add(new Line(Component.m_237110_("hud.lwwwwmod.neon_data_display.luck",
                        format(negativeValue * 1.0D)), NEGATIVE_LUCK));
            }
        }

        // The target line is added only for the upgraded item, and it always comes last in the
        // panel.
        if (NeonDataDisplayItem.isUpgradedEquipped(mc.f_91074_)) {
            appendCrosshairTarget(lines, mc);
        }

        drawPanel(graphics, mc.f_91062_, lines, screenWidth, positive ? ACCENT_POSITIVE : negative ? ACCENT_NEGATIVE : ACCENT_NEUTRAL);
    }

    private static void appendCrosshairTarget(List<Line> lines, Minecraft mc) {
        // Returns unless the crosshair rests on a living entity other than the player itself.
        if (!(mc.f_91077_ instanceof EntityHitResult entityHit)
                || !(entityHit.m_82443_() instanceof LivingEntity target)
                || target == mc.f_91074_) {
            return;
        }

        // Returns early when the target's attribute check for neon affinity fails, so the value
        // below is read only after it passes.
        if (!target.m_21204_().m_22171_(NeonAffinityAttribute.NEON_AFFINITY.get())) {
            return;
        }

        double targetAffinity = target.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
        if (Math.abs(targetAffinity) < 0.0001D) {
            targetAffinity = 0.0D;
        }
        // Same snapping and colour choice as the player's header, applied to the target.
        int color = targetAffinity > 0.0D ? HEADER_POSITIVE : targetAffinity < 0.0D ? HEADER_NEGATIVE : HEADER_NEUTRAL;
        lines.add(new Line(Component.m_237110_("hud.lwwwwmod.neon_data_display.target",
                target.m_5446_(), format(targetAffinity)), color));
    }

    private static void drawPanel(GuiGraphics graphics, Font font, List<Line> lines, int screenWidth, int accentColor) {
        // Panel width follows the widest line as measured by the font.
        int contentWidth = 0;
        for (Line line : lines) {
            contentWidth = Math.max(contentWidth, font.m_92852_(line.text()));
        }

        int right = screenWidth - RIGHT_MARGIN;
        int left = right - contentWidth - PADDING * 2;
        int top = TOP_MARGIN;
        // With 3 lines whose widest is 80 on a 400-wide screen: right 396, left 306, bottom 4 + 30
        // + 10 - 2 = 42.
        int bottom = top + lines.size() * LINE_HEIGHT + PADDING * 2 - 2;

        graphics.m_280509_(left, top, right, bottom, PANEL_BACKGROUND);
        // The 2-pixel accent stripe and 1-pixel bottom line are drawn after the background so they
        // sit on top of it.
        graphics.m_280509_(left, top, left + 2, bottom, accentColor);
        graphics.m_280509_(left, bottom - 1, right, bottom, PANEL_BOTTOM_LINE);

        int y = top + PADDING;
        for (Line line : lines) {
            // Each line is right-aligned to the inner padding, so shorter lines start further
            // right.
            int x = right - PADDING - font.m_92852_(line.text());
            graphics.m_280614_(font, line.text(), x, y, line.color(), true);
            y += LINE_HEIGHT;
        }
    }

    private static String format(double value) {
        // Values within 0.0001 of a whole number print as integers, e.g. 1.00004 gives 1 and -0.0
        // gives 0.
        if (Math.abs(value - Math.rint(value)) < 0.0001D) {
            return Long.toString(Math.round(value));
        }

        // Locale.ROOT ensures a dot, which the trimming relies on: 2.50 becomes 2.5, and 0.999
        // formats as 1.00, then 1., then 1.
        String text = String.format(Locale.ROOT, "%.2f", value);
        while (text.endsWith("0")) {
            text = text.substring(0, text.length() - 1);
        }
        if (text.endsWith(".")) {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    /**
     * Pairs a text component with the ARGB colour it is drawn in.
     */
    private record Line(Component text, int color) {}
}
