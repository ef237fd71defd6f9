// Stand-in for Minecraft's TicketType (not the real library): only the members lwwwwmod uses.
package net.minecraft.server.level;

public class TicketType {
}
