// Stand-in of the host (Minecraft/Blaze3D) for running the mod here; not the real code.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class DefaultVertexFormat {
    /** Stand-in name: the entity format (position, colour, uv, overlay, light, normal). */
    public static final VertexFormat NEW_ENTITY = new VertexFormat("new_entity", List.of("Position", "Color", "UV0", "UV1", "UV2", "Normal"));
    public static final VertexFormat f_85815_ = new VertexFormat("position_color", List.of("Position", "Color")); // POSITION_COLOR
    public static final VertexFormat f_85818_ = new VertexFormat("position_color_tex", List.of("Position", "Color", "UV0")); // POSITION_COLOR_TEX
}
