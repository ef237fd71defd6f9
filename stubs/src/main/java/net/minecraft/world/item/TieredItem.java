// Stand-in for Minecraft's TieredItem (not the game's code): the tier holder under SwordItem and PickaxeItem.
package net.minecraft.world.item;

public class TieredItem extends Item {
    private final Tier tier;

    public TieredItem(Tier tier, Properties properties) {
        super(properties.m_41499_(tier.m_6609_()));
        this.tier = tier;
    }

    public Tier m_43314_() { return tier; }

    @Override
    public int m_6473_() { return tier.m_6601_(); }

    @Override
    public boolean m_6832_(ItemStack stack, ItemStack repair) { return tier.m_6282_().test(repair); }
}
