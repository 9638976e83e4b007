// Stand-in of the host (Minecraft/Blaze3D) for running the mod here; not the real code.
package com.mojang.blaze3d.shaders;

public class Uniform {
    private final String name; private float value;
    public Uniform(String name) { this.name = name; }
    public void m_5985_(float v) { value = v; }
}
