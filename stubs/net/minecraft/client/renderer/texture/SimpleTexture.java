// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.platform.TextureUtil;
import java.io.IOException;
import java.io.InputStream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class SimpleTexture extends AbstractTexture {
    protected final ResourceLocation location;
    private int width, height;
    public SimpleTexture(ResourceLocation location) { this.location = location; }
    @Override public void m_6704_(ResourceManager manager) throws IOException {
        try (InputStream in = manager.m_215595_(location); NativeImage image = NativeImage.m_85048_(NativeImage.Format.RGBA, in)) {
            width = image.m_84982_(); height = image.m_85084_();
            TextureUtil.prepareImage(m_117963_(), 0, width, height);
            image.m_85013_(0, 0, 0, 0, 0, width, height, false, false, false, false);
        }
    }
    public int[] stubSize() { return new int[]{width, height}; }
}
