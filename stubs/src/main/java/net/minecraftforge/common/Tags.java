// Stand-in for Forge's Tags (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.common;

public class Tags {
}
