// Stand-in for Forge's DeferredRegister (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.registries;

public class DeferredRegister<T> {
}
