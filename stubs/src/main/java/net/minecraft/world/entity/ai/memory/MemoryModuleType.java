// Stand-in for Minecraft's MemoryModuleType (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.ai.memory;

import java.util.UUID;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.LivingEntity;

/**
 * These are plain instances with no registry or save codec, while Minecraft registers each memory
 * type.
 */
public class MemoryModuleType<U> {
    public static final MemoryModuleType<UUID> f_26334_ = new MemoryModuleType<>();
    public static final MemoryModuleType<?> f_26370_ = new MemoryModuleType<>();
    public static final MemoryModuleType<?> f_26371_ = new MemoryModuleType<>();
    public static final MemoryModuleType<LivingEntity> f_26372_ = new MemoryModuleType<>();
    public static final MemoryModuleType<?> f_26373_ = new MemoryModuleType<>();
    public static final MemoryModuleType<?> f_26382_ = new MemoryModuleType<>();
    public static final MemoryModuleType<LivingEntity> f_148194_ = new MemoryModuleType<>();
    public static final MemoryModuleType<Unit> f_217770_ = new MemoryModuleType<>();
    public static final MemoryModuleType<LivingEntity> f_217782_ = new MemoryModuleType<>();
    public static final MemoryModuleType<?> f_217783_ = new MemoryModuleType<>();
    public static final MemoryModuleType<?> f_217784_ = new MemoryModuleType<>();
}
