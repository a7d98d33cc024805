#version 330

out vec2 texCoord;

void main() {
    // Vertices 0, 1, 2 at (0,0), (2,0), (0,2) in texture space: one triangle covering the target.
    vec2 uv = vec2((gl_VertexID << 1) & 2, gl_VertexID & 2);
    texCoord = uv;
    gl_Position = vec4(uv * 2.0 - 1.0, 0.0, 1.0);
}
