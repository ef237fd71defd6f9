// Stand-in for Forge's ToolActions (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.common;

import java.util.Set;

public class ToolActions {
    public static final ToolAction PICKAXE_DIG = ToolAction.get("pickaxe_dig");
    public static final ToolAction SWORD_SWEEP = ToolAction.get("sword_sweep");
    public static final Set<ToolAction> DEFAULT_PICKAXE_ACTIONS = Set.of(PICKAXE_DIG);
}
