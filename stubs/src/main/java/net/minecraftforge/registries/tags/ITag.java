// Stand-in for Forge's ITag (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.registries.tags;

public class ITag<T> {
}
