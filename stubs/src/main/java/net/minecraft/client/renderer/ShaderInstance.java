// Stand-in for Minecraft's ShaderInstance (not the real library): only the members lwwwwmod uses.
// No shader is compiled; uniforms the host declares with addUniform keep the values set on them.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
    private final Map<String, Uniform> uniforms = new HashMap<>();

    public ShaderInstance(ResourceProvider provider, ResourceLocation name, VertexFormat format) throws java.io.IOException {
    }

    public Uniform addUniform(String uniform) {
        return uniforms.computeIfAbsent(uniform, k -> new Uniform());
    }

    public Uniform m_173348_(String uniform) {
        return uniforms.get(uniform);
    }

    public void m_173363_() {
    }

    public void m_173362_() {
    }
}
