// Stand-in for Forge's EventPriority (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.eventbus.api;

public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
