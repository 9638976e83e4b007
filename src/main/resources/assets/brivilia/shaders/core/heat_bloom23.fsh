#version 150

uniform float Phase;

in vec4 vertexColor;
in vec2 beamCoord;

out vec4 fragColor;

// U runs along the beam, V is 0 or 1 at its edges: a soft red-hot halo, brightest on the axis,
// with a slow shimmer running along it.
void main() {
    float across = 1.0 - abs(beamCoord.y * 2.0 - 1.0);
    float shimmer = 0.85 + 0.15 * sin(beamCoord.x * 3.1 - Phase * 24.0);
    vec3 heat = mix(vec3(1.0, 0.2, 0.05), vec3(1.0, 0.75, 0.45), across * across);
    fragColor = vec4(heat * vertexColor.rgb, vertexColor.a * across * across * shimmer);
}
