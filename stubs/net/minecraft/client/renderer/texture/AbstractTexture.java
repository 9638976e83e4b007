// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.TextureUtil;
import java.io.IOException;
import java.util.concurrent.Executor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public abstract class AbstractTexture implements AutoCloseable {
    protected int f_117950_ = -1; // id
    protected boolean f_117951_, f_117952_; // blur, mipmap

    public void m_117960_(boolean blur, boolean mipmap) {
        f_117951_ = blur; f_117952_ = mipmap;
        GlStateManager._bindTexture(m_117963_());
        GlStateManager._texParameter(3553, 10241, blur ? (mipmap ? 9987 : 9729) : (mipmap ? 9986 : 9728));
        GlStateManager._texParameter(3553, 10240, blur ? 9729 : 9728);
    }
    /**
     * No render-thread check runs before the id is made here, unlike the game, which asserts it
     * first.
     */
    public int m_117963_() { if (f_117950_ == -1) f_117950_ = TextureUtil.generateTextureId(); return f_117950_; }
    public void m_117964_() { if (f_117950_ != -1) { TextureUtil.releaseTextureId(f_117950_); f_117950_ = -1; } }
    public abstract void m_6704_(ResourceManager manager) throws IOException;
    public void m_6479_(TextureManager manager, ResourceManager resources, ResourceLocation location, Executor executor) { manager.m_118495_(location, this); }
    @Override public void close() {}
}
