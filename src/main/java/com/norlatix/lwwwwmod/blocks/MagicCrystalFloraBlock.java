/*
 * Crop that grows through the inherited age stages and names the magic crystal item as its seed.
 */
package com.norlatix.lwwwwmod.blocks;

import com.norlatix.lwwwwmod.init.ItemInit;

import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * 魔法水晶植株：由魔法水晶（MagicCrystalItem）像种子一样种下并生长
 */
public class MagicCrystalFloraBlock extends CropBlock {

    public MagicCrystalFloraBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected ItemLike m_6404_() {
        // The crop uses this as the item it treats as its seed, for example the stack returned on
        // pick-block.
        return ItemInit.MAGIC_CRYSTAL.get();
    }
}
