// Stand-in for Forge's Event (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.eventbus.api;

public class Event {
}
