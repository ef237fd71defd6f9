package com.norlatix.lwwwwmod.item.neon;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;

/**
 * The dull forbidden fruit: the same food as ForbiddenFruitItem, without its SecretCache effect.
 */
public class ForbiddenFruitDullItem extends Item {
    public ForbiddenFruitDullItem() {
        super(new Item.Properties()
                .m_41487_(16)
                .m_41489_(new FoodProperties.Builder()
                        .m_38760_(4)
                        .m_38758_(0.3f)
                        .m_38765_()
                        .m_38767_()));
    }
}
