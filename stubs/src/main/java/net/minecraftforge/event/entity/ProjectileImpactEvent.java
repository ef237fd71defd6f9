// Stand-in for Forge's ProjectileImpactEvent (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.event.entity;

import net.minecraftforge.eventbus.api.Event;

public class ProjectileImpactEvent extends Event {
}
