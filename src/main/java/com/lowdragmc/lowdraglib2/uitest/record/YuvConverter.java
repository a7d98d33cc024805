package com.lowdragmc.lowdraglib2.uitest.record;

import com.lowdragmc.lowdraglib2.LDLib2;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.shaders.ShaderSource;
import com.mojang.blaze3d.shaders.ShaderType;
import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.nio.ByteBuffer;
import java.util.OptionalInt;

import net.minecraft.resources.Identifier;

import org.lwjgl.system.MemoryStack;

/**
 * Turns an RGB frame into I420 on the GPU.
 *
 * <p>I420 is three planes in one byte buffer, a full width and height plane of
 * luma and two quarter size chroma planes, that is 1.5 bytes a pixel. One texel
 * is one byte, so the three planes are laid out in a single-channel texture of
 * {@code layoutWidth} wide rows holding {@code w*h*3/2} bytes, and one
 * fullscreen shader writes the whole of it, plane by plane, decided by where
 * the fragment sits in that buffer. Chroma is subsampled by averaging the 2x2
 * footprint of the luma samples each chroma sample covers.
 *
 * <p>The vertex stage is a bufferless triangle, {@code DefaultVertexFormat.EMPTY}
 * with three vertices drawn and no vertex buffer bound, written against
 * {@code gl_VertexID} directly.
 *
 * <p>The parameters are passed as a hand packed std140 uniform buffer.
 */
final class YuvConverter implements AutoCloseable {

    private static final Identifier VERTEX = LDLib2.id("uitest/i420_quad");
    private static final Identifier FRAGMENT = LDLib2.id("uitest/i420");

    // Bufferless triangle covering the whole target, indices 0,1,2 give
    // (0,0) (2,0) (0,2), the corners clip away.
    private static final String VERTEX_SOURCE = """
            #version 330
            void main() {
                vec2 p = vec2((gl_VertexID << 1) & 2, gl_VertexID & 2);
                gl_Position = vec4(p * 2.0 - 1.0, 0.0, 1.0);
            }
            """;

    // Each fragment computes one byte of the I420 buffer: luma first, then the
    // U plane, then the V plane, zero for the padding after them. Source texels
    // are read flipped vertically and sampled bilinearly unless the region maps
    // one to one onto the output.
    private static final String FRAGMENT_SOURCE = """
            #version 330
            uniform sampler2D Source;

            layout(std140) uniform I420Params {
                vec4 Region;
                ivec2 OutSize;
                int Identity;
                int LayoutWidth;
            };

            out vec4 fragColor;

            vec3 texel(ivec2 p) {
                ivec2 size = textureSize(Source, 0);
                p = clamp(p, ivec2(0), size - 1);
                return texelFetch(Source, ivec2(p.x, size.y - 1 - p.y), 0).rgb;
            }

            vec3 at(vec2 o) {
                if (Identity != 0) return texel(ivec2(Region.xy) + ivec2(o));
                vec2 p = Region.xy + (o + 0.5) * Region.zw / vec2(OutSize) - 0.5;
                ivec2 i = ivec2(floor(p));
                vec2 f = p - vec2(i);
                return mix(mix(texel(i), texel(i + ivec2(1, 0)), f.x),
                           mix(texel(i + ivec2(0, 1)), texel(i + ivec2(1, 1)), f.x), f.y);
            }

            void main() {
                int w = OutSize.x;
                int h = OutSize.y;
                int index = int(gl_FragCoord.y) * LayoutWidth + int(gl_FragCoord.x);
                int lumaSize = w * h;
                int cw = w / 2;
                int chromaSize = cw * (h / 2);
                float value;
                if (index < lumaSize) {
                    vec3 c = at(vec2(index % w, index / w));
                    value = 16.0 + 219.0 * dot(c, vec3(0.2126, 0.7152, 0.0722));
                } else if (index < lumaSize + 2 * chromaSize) {
                    int j = index - lumaSize;
                    bool isV = j >= chromaSize;
                    if (isV) j -= chromaSize;
                    vec2 o = vec2(j % cw, j / cw) * 2.0;
                    vec3 c = (at(o) + at(o + vec2(1.0, 0.0)) + at(o + vec2(0.0, 1.0)) + at(o + vec2(1.0, 1.0))) * 0.25;
                    value = isV ? 128.0 + 224.0 * dot(c, vec3(0.5, -0.45415, -0.04585))
                                : 128.0 + 224.0 * dot(c, vec3(-0.11457, -0.38543, 0.5));
                } else {
                    value = 0.0;
                }
                fragColor = vec4(value / 255.0, 0.0, 0.0, 1.0);
            }
            """;

    /**
     * Only the two identifiers below are served. Any other lookup gets null.
     */
    private static final ShaderSource SOURCES = (id, type) -> {
        if (type == ShaderType.VERTEX && id.equals(VERTEX)) return VERTEX_SOURCE;
        if (type == ShaderType.FRAGMENT && id.equals(FRAGMENT)) return FRAGMENT_SOURCE;
        return null;
    };

    private static final RenderPipeline PIPELINE = RenderPipeline.builder()
        .withLocation(LDLib2.id("pipeline/uitest_i420"))
        .withVertexShader(VERTEX)
        .withFragmentShader(FRAGMENT)
        .withSampler("Source")
        .withUniform("I420Params", UniformType.UNIFORM_BUFFER)
        .withCull(false)
        .withVertexFormat(DefaultVertexFormat.EMPTY, VertexFormat.Mode.TRIANGLES)
        .build();

    /**
     * Std140 size of I420Params: vec4 Region is 16 bytes, ivec2 OutSize is 8, then two ints of 4
     * each, so 32 bytes with no tail padding.
     */
    private static final int PARAMS_SIZE = 32;

    final int width;
    final int height;
    /** Y + U + V bytes, without any row padding. */
    final int frameBytes;
    /** Width of a row of the texture, the frame width rounded up to a multiple of four. */
    final int layoutWidth;
    final int layoutRows;
    /** {@code layoutWidth} * {@code layoutRows}, what one readback transfers. */
    final int readbackBytes;

    private final GpuTexture texture;
    private final GpuTextureView textureView;
    private final GpuBuffer params;

    YuvConverter(int width, int height) {
        // Chroma planes are (w/2)x(h/2) by integer division, so an odd size would lose a column or
        // row of chroma.
        if (width <= 0 || height <= 0 || (width & 1) != 0 || (height & 1) != 0) {
            throw new IllegalArgumentException(
                "I420 needs a positive, even frame size, got " + width + "x" + height);
        }
        this.width = width;
        this.height = height;
        this.frameBytes = width * height * 3 / 2;
        // Rows are padded to a multiple of four bytes.
        this.layoutWidth = (width + 3) & ~3;
        // Ceiling division so the last, partly used row is kept. For example 6x2 gives frameBytes
        // 18 and layoutWidth 8, so 3 rows and 24 bytes read back, of which the shader writes the
        // last 6 as zero.
        this.layoutRows = (frameBytes + layoutWidth - 1) / layoutWidth;
        this.readbackBytes = layoutWidth * layoutRows;

        var device = RenderSystem.getDevice();
        // The frame is folded into rows of layoutWidth bytes, so the row count is the dimension
        // that grows past the limit first.
        if (layoutRows > device.getMaxTextureSize()) {
            throw new IllegalArgumentException("a " + width + "x" + height
                + " video does not fit in one texture here");
        }
        // RED8 keeps one byte per texel, matching the byte layout. COPY_SRC lets the result be
        // read back.
        this.texture = device.createTexture(() -> "ldlib2 recording i420",
            GpuTexture.USAGE_RENDER_ATTACHMENT | GpuTexture.USAGE_COPY_SRC,
            TextureFormat.RED8, layoutWidth, layoutRows, 1, 1);
        this.textureView = device.createTextureView(texture);
        this.params = device.createBuffer(() -> "ldlib2 recording i420 params",
            GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_COPY_DST, PARAMS_SIZE);
    }

    GpuTexture texture() {
        return texture;
    }

    /**
     * Writes the converted frame into {@link #texture()}.
     *
     * @param source the texture to read the frame from
     * @param regionX left edge of the region of the source the video is made of
     * @param regionY top edge of that region
     * @param regionWidth width of that region
     * @param regionHeight height of that region
     */
    void convert(GpuTextureView source, float regionX, float regionY, float regionWidth, float regionHeight) {
        var device = RenderSystem.getDevice();
        // Fail early with a clear message if the shader cannot be compiled on this backend.
        if (!device.precompilePipeline(PIPELINE, SOURCES).isValid()) {
            throw new IllegalStateException(
                "the I420 conversion shader did not compile, see the log");
        }

        // With an integer origin and the exact output size, the bilinear path would land on texel
        // centres anyway. The flag takes one direct fetch instead of four.
        boolean identity = regionWidth == width && regionHeight == height && regionX == Math.floor(regionX)
            && regionY == Math.floor(regionY);
        CommandEncoder commandEncoder = device.createCommandEncoder();

        try (var stack = MemoryStack.stackPush()) {
            // The put order must match the member order of the I420Params block in the fragment
            // shader, or the offsets no longer line up.
            ByteBuffer data = Std140Builder.onStack(stack, PARAMS_SIZE)
                .putVec4(regionX, regionY, regionWidth, regionHeight)
                .putIVec2(width, height)
                .putInt(identity ? 1 : 0)
                .putInt(layoutWidth)
                .get();
            commandEncoder.writeToBuffer(params.slice(), data);
        }

        try (var pass = commandEncoder.createRenderPass(() -> "ldlib2 recording i420", textureView,
            OptionalInt.empty())) {
            pass.setPipeline(PIPELINE);
            // The shader reads only through texelFetch, which ignores the sampler's filter, and
            // does its own bilinear mix.
            pass.bindTexture("Source", source,
                RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST));
            pass.setUniform("I420Params", params);
            // Three vertices with no vertex buffer bound. The vertex shader builds the triangle
            // from gl_VertexID.
            pass.draw(0, 3);
        }
    }

    @Override
    public void close() {
        // The view is closed before the texture it was created from.
        textureView.close();
        texture.close();
        params.close();
    }
}
