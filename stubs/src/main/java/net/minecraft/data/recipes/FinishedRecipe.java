// Stand-in for Minecraft's FinishedRecipe (not the real library): only the members lwwwwmod uses.
package net.minecraft.data.recipes;

import com.google.gson.JsonObject;
import net.minecraft.resources.ResourceLocation;

public interface FinishedRecipe {
    ResourceLocation m_6445_();

    JsonObject m_125966_();
}
