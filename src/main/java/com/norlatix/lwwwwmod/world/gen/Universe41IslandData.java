/*
 * Persists a single flag that records whether a one-time generation step has run, saved under the
 * key held in TAG_GENERATED and restored through load. Code that changes the flag should use
 * setGenerated, which also calls m_77762_ on the instance.
 */
package com.norlatix.lwwwwmod.world.gen;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class Universe41IslandData extends SavedData {
    private static final String TAG_GENERATED = "generated";

    private boolean generated = false;

    public static Universe41IslandData create() {
        return new Universe41IslandData();
    }

    /**
     * 用于从 NBT 恢复实例
     */
    public static Universe41IslandData load(CompoundTag nbt) {
        Universe41IslandData data = new Universe41IslandData();
        data.generated = nbt.m_128471_(TAG_GENERATED);
        return data;
    }

    /**
     * Writes into the tag passed in and returns that same tag rather than a new one.
     */
    public CompoundTag m_7176_(CompoundTag nbt) {
        nbt.m_128379_(TAG_GENERATED, generated);
        return nbt;
    }

    public boolean isGenerated() {
        return generated;
    }

    /**
     * m_77762_ is called even when the new value equals the old one.
     */
    public void setGenerated(boolean generated) {
        this.generated = generated;
        this.m_77762_();
    }
}
