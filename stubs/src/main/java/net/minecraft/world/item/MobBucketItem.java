// Stand-in for Minecraft's MobBucketItem (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.item;

public class MobBucketItem extends BucketItem {
}
