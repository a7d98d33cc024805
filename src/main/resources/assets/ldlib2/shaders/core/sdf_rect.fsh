#version 330

in vec2 localPos;
flat in vec4 fillColor;
flat in vec3 shape;
flat in vec4 radius;
flat in vec4 borderColor;

out vec4 fragColor;

// Signed distance to the rounded box, negative inside, in GUI units. p is from the box's centre with y down, so
// each quadrant takes its own corner's radius.
float roundedBox(vec2 p, vec2 halfSize, vec4 radii) {
    float r = p.x < 0.0 ? (p.y < 0.0 ? radii.x : radii.w) : (p.y < 0.0 ? radii.y : radii.z);
    r = min(r, min(halfSize.x, halfSize.y));
    vec2 q = abs(p) - halfSize + r;
    return min(max(q.x, q.y), 0.0) + length(max(q, 0.0)) - r;
}

// Coverage at d framebuffer pixels outside an edge: full inside it, none from one pixel out, and falling off
// quadratically between, so the pixel just outside gets a quarter.
float fade(float d) {
    float t = clamp(1.0 - d, 0.0, 1.0);
    return t * t;
}

void main() {
    float d = roundedBox(localPos, shape.xy, radius);
    // GUI units per framebuffer pixel: the distance changes by one unit per unit moved.
    float unit = max(length(vec2(dFdx(d), dFdy(d))), 1e-4);
    vec4 color = fillColor;
    if (shape.z > 0.0) {
        // The stroke band is the last Stroke units inside the edge; the fill starts past it.
        color = mix(borderColor, fillColor, fade((d + shape.z) / unit));
    }
    float alpha = color.a * fade(d / unit);
    if (alpha <= 0.0) {
        discard;
    }
    fragColor = vec4(color.rgb, alpha);
}
