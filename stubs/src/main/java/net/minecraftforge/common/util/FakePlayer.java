// Stand-in for Forge's FakePlayer (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.common.util;

import net.minecraft.server.level.ServerPlayer;

public class FakePlayer extends ServerPlayer {
}
