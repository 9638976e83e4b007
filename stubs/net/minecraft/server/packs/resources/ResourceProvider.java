// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public interface ResourceProvider {
    Optional<Resource> m_213713_(ResourceLocation id);
    default InputStream m_215595_(ResourceLocation id) throws IOException {
        Optional<Resource> r = m_213713_(id);
        if (r.isEmpty()) throw new FileNotFoundException(id.toString());
        return r.get().open();
    }
}
