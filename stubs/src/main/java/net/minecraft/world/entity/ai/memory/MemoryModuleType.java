// Stand-in for Minecraft's MemoryModuleType (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.ai.memory;

public class MemoryModuleType<T> {
}
