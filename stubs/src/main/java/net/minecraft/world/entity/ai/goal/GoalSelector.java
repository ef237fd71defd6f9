// Stand-in for Minecraft's GoalSelector (not the real library): runs a mob's goals by priority and control flags.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class GoalSelector {
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final EnumSet<Goal.Flag> disabledFlags = EnumSet.noneOf(Goal.Flag.class);
    private int ticks;

    public void m_25352_(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    public void m_262460_(Predicate<Goal> filter) {
        for (WrappedGoal wrapped : List.copyOf(availableGoals)) {
            if (filter.test(wrapped.m_26015_())) {
                wrapped.m_8041_();
                availableGoals.remove(wrapped);
            }
        }
    }

    public void m_25363_(Goal goal) {
        m_262460_(g -> g == goal);
    }

    private boolean usesDisabledFlag(WrappedGoal wrapped) {
        for (Goal.Flag flag : wrapped.m_7684_()) {
            if (disabledFlags.contains(flag)) return true;
        }
        return false;
    }

    private boolean flagsFree(WrappedGoal wrapped) {
        for (Goal.Flag flag : wrapped.m_7684_()) {
            WrappedGoal holder = lockedFlags.get(flag);
            if (holder != null && holder != wrapped && !holder.canBeReplacedBy(wrapped)) return false;
        }
        return true;
    }

    /** Called every tick: goals are re-evaluated and all run every other tick, goals needing every tick run always. */
    public void m_25373_() {
        // In Minecraft the mob's AI step decides which ticks are full passes; here the selector
        // alternates by its own counter, and its first call is a full pass.
        if ((ticks++ & 1) == 1) {
            tickRunningGoals(false);
            return;
        }
        for (WrappedGoal wrapped : new ArrayList<>(availableGoals)) {
            if (wrapped.m_7620_() && (usesDisabledFlag(wrapped) || !wrapped.m_8045_())) wrapped.m_8041_();
        }
        lockedFlags.values().removeIf(wrapped -> !wrapped.m_7620_() || !availableGoals.contains(wrapped));
        for (WrappedGoal wrapped : new ArrayList<>(availableGoals)) {
            if (!wrapped.m_7620_() && !usesDisabledFlag(wrapped) && flagsFree(wrapped) && wrapped.m_8036_()) {
                for (Goal.Flag flag : wrapped.m_7684_()) {
                    WrappedGoal holder = lockedFlags.get(flag);
                    if (holder != null) holder.m_8041_();
                    lockedFlags.put(flag, wrapped);
                }
                wrapped.m_8056_();
            }
        }
        tickRunningGoals(true);
    }

    private void tickRunningGoals(boolean tickAll) {
        for (WrappedGoal wrapped : new ArrayList<>(availableGoals)) {
            if (wrapped.m_7620_() && (tickAll || wrapped.m_183429_())) wrapped.m_8037_();
        }
    }

    public Set<WrappedGoal> m_148105_() {
        return availableGoals;
    }

    public Stream<WrappedGoal> m_25386_() {
        return availableGoals.stream().filter(WrappedGoal::m_7620_);
    }

    /**
     * With no way to disable a flag here, unlike Minecraft, disabledFlags stays empty and never
     * blocks a goal.
     */
    public void m_25374_(Goal.Flag flag) {
        disabledFlags.remove(flag);
    }
}
