// Stand-in for Forge's FMLEnvironment (not the real library): only the members lwwwwmod uses. Runs as the physical client.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
}
