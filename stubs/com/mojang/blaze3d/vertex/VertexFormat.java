// Stand-in of the host (Minecraft/Blaze3D) for running the mod here; not the real code.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class VertexFormat {
    private final String name; private final List<String> elements;
    public VertexFormat(String name, List<String> elements) { this.name = name; this.elements = elements; }
    @Override public String toString() { return "format:" + name + elements; }

    /**
     * Three modes only, without primitive or vertex counts.
     */
    public enum Mode { LINES, TRIANGLES, QUADS }
}
