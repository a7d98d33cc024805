#version 330

#moj_import <minecraft:dynamictransforms.glsl>
#moj_import <minecraft:projection.glsl>

in vec3 Position;
in vec4 Color;
// Place from the rect's centre, in GUI units.
in vec2 UV0;
// Half width, half height, stroke.
in vec3 Shape;
// Corner radii: top left, top right, bottom right, bottom left.
in vec4 Radius;
in vec4 BorderColor;

out vec2 localPos;
flat out vec4 fillColor;
flat out vec3 shape;
flat out vec4 radius;
flat out vec4 borderColor;

void main() {
    gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0);
    localPos = UV0;
    fillColor = Color;
    shape = Shape;
    radius = Radius;
    borderColor = BorderColor;
}
