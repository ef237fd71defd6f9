// Stand-in for Minecraft's BucketItem (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.item;

public class BucketItem extends Item {
}
