// Stand-in for Forge's ExistingFileHelper (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.common.data;

public class ExistingFileHelper {
}
