// Stand-in for Forge's IEventBus (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
}
