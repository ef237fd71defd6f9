// Stand-in for Minecraft's Resource (not the real library): only the members lwwwwmod uses.
package net.minecraft.server.packs.resources;

public class Resource {
}
