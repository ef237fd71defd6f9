// Stand-in for Forge's SoundActions (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.common;

public class SoundActions {
}
