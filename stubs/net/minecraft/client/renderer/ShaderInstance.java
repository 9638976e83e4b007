// Stand-in of the host (Minecraft/Forge) for running the mod here; not the real code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

/** Reads the core shader's JSON and checks its programs exist; compiles nothing. */
public class ShaderInstance implements AutoCloseable {
    private static final Pattern PROGRAM = Pattern.compile("\"(vertex|fragment)\"\\s*:\\s*\"([^\"]+)\""), NAME = Pattern.compile("\"name\"\\s*:\\s*\"([^\"]+)\"");
    private final String name;
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();
    private final Uniform dummy = new Uniform("dummy");

    public ShaderInstance(ResourceProvider provider, ResourceLocation location, VertexFormat format) throws IOException {
        this.name = location.toString();
        String json = read(provider, new ResourceLocation(location.m_135827_(), "shaders/core/" + location.m_135815_() + ".json"));
        Matcher m = PROGRAM.matcher(json);
        while (m.find()) {
            ResourceLocation p = new ResourceLocation(m.group(2).contains(":") ? m.group(2) : location.m_135827_() + ":" + m.group(2));
            read(provider, new ResourceLocation(p.m_135827_(), "shaders/core/" + p.m_135815_() + (m.group(1).equals("vertex") ? ".vsh" : ".fsh")));
        }
        int u = json.indexOf("\"uniforms\"");
        // Every "name" key after "uniforms" becomes a uniform with no type or default values,
        // whatever JSON section it sits in.
        if (u >= 0) for (Matcher n = NAME.matcher(json.substring(u)); n.find(); ) uniforms.put(n.group(1), new Uniform(n.group(1)));
    }
    private static String read(ResourceProvider provider, ResourceLocation rl) throws IOException {
        try (InputStream in = provider.m_215595_(rl)) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }
    public Uniform m_173356_(String uniform) { return uniforms.getOrDefault(uniform, dummy); }
    /**
     * Frees nothing here, unlike Minecraft, which closes the uniforms and releases the program.
     */
    @Override public void close() {}
}
