package com.lowdragmc.lowdraglib2.client.scene;

import com.lowdragmc.lowdraglib2.gui.ui.data.SceneLighting;
import com.lowdragmc.lowdraglib2.utils.virtuallevel.TrackedDummyWorld;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import lombok.Setter;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.DynamicGpuData.ChunkSectionInfo;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.oit.OitRenderPassProvider;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.joml.Vector3i;
import org.joml.Vector4f;
import org.joml.Vector4fc;

/**
 * Draws blocks of a level, and the level's entities, from a camera into a colour and a depth target of one size.
 * <p>
 * The rendered blocks are compiled by section into a mesh per layer and kept until {@link #needCompileCache()} or new
 * blocks ask for another compile: done within the next frame, or, with {@link #useCacheBuffer()}, on a worker thread
 * while the last meshes are still drawn. Each frame writes one {@link SceneChunkSections} slot per section, which every
 * layer pass binds for that section's mesh. The solid layer is drawn first, then the entities and block entities
 * through the game's submit phase, then the translucent layer through order-independent transparency
 * ({@link SceneOitTargets}), composited onto the target.
 */
public class WorldSceneRenderer {
    /** Vertical field of view, in degrees. */
    public static final float FOV = 60;
    private static final float NEAR = 0.05f;
    private static final float FAR = 1000;
    private static final Vector3fc UP = new Vector3f(0, 1, 0);
    private static final Vector4fc CLEAR = new Vector4f(0, 0, 0, 0);

    protected final Level level;
    /** The blocks drawn, each with the hook its vertices go through (null for none). */
    private final Map<BlockPos, @Nullable IBlockCompileHook> renderedBlocks = new LinkedHashMap<>();
    private final Vector3f lookAt = new Vector3f();
    private final Vector3f eyePos = new Vector3f(0, 0, 1);
    private final CameraRenderState cameraState = new CameraRenderState();
    /** Called each frame once the entities and block entities are submitted, before the features are rendered. */
    @Setter
    @Nullable
    private Consumer<SubmitContext> afterBuiltinSubmit;
    @Setter
    private SceneLighting lighting = SceneLighting.LEVEL;
    private final SubmitNodeStorage submits = new SubmitNodeStorage();
    private final FeatureRenderDispatcher features = new FeatureRenderDispatcher(submits);
    private boolean compileOnWorker;
    private boolean compileNeeded = true;
    /** The sections drawn, in the order of their chunk-section slots. */
    List<Section<Mesh>> sections = List.of();
    /** The worker's compile, until a frame takes its result. */
    @Nullable
    private CompletableFuture<List<Section<MeshData>>> compiling;
    /** Made by the first frame with a translucent mesh, at the target's size. */
    @Nullable
    SceneOitTargets oitTargets;

    /** What the submit phase's hook is given: the camera the features were submitted for. */
    public record SubmitContext(CameraRenderState cameraState) {
    }

    /** A section: the block coordinates of its lowest corner, its meshes by layer and its block entities. */
    record Section<M>(Vector3i origin, Map<ChunkSectionLayer, M> meshes, List<BlockEntity> blockEntities) {
    }

    /** A layer's vertices in a GPU buffer. */
    record Mesh(GpuBuffer vertices, int vertexCount) {
    }

    protected WorldSceneRenderer(Level level) {
        this.level = level;
    }

    /** Adds blocks to those drawn, their vertices through the hook when there is one; the next frame compiles them. */
    public void addRenderedBlocks(Collection<BlockPos> blocks, @Nullable IBlockCompileHook hook) {
        for (var pos : blocks) {
            renderedBlocks.put(pos.immutable(), hook);
        }
        compileNeeded = true;
    }

    /** Draws these blocks in place of those drawn so far. */
    public void setRenderedBlocks(Collection<BlockPos> blocks, @Nullable IBlockCompileHook hook) {
        renderedBlocks.clear();
        addRenderedBlocks(blocks, hook);
    }

    /** Compiles on a worker thread from now on; the frames meanwhile draw the meshes compiled before. */
    public void useCacheBuffer() {
        compileOnWorker = true;
    }

    /** Compiles the rendered blocks again, as the level changed; a compile still running is dropped. */
    public void needCompileCache() {
        compileNeeded = true;
    }

    /** Whether a compile on the worker thread has not reached a frame yet. */
    public boolean isCompiling() {
        return compiling != null;
    }

    /**
     * Looks at the point from the distance: the eye is turned about the point by the yaw (radians, from +X toward +Z)
     * and raised by the pitch (radians, up from level).
     */
    public void setCameraLookAt(Vector3fc lookAt, double distance, double yaw, double pitch) {
        this.lookAt.set(lookAt);
        eyePos.set(lookAt).add((float) (distance * Math.cos(pitch) * Math.cos(yaw)), (float) (distance * Math.sin(pitch)),
                (float) (distance * Math.cos(pitch) * Math.sin(yaw)));
    }

    public Vector3fc getLookAt() {
        return lookAt;
    }

    public Vector3fc getEyePos() {
        return eyePos;
    }

    /** Draws the scene into the colour and depth views, which are of one size. */
    protected void renderScene(GpuTextureView color, GpuTextureView depth) {
        RenderSystem.assertOnRenderThread();
        updateSections();
        var texture = color.texture();
        var projection = new Matrix4f().perspective((float) Math.toRadians(FOV),
                texture.getWidth() / (float) texture.getHeight(), NEAR, FAR);
        var view = new Matrix4f().lookAt(eyePos, lookAt, UP);
        // The view turns the world into the camera's space; the camera's orientation is the turn back.
        view.getNormalizedRotation(cameraState.orientation).conjugate();
        var projectionBefore = new Matrix4f(RenderSystem.getProjectionMatrix());
        RenderSystem.setProjectionMatrix(projection);
        RenderSystem.getModelViewStack().pushMatrix().set(view);
        try {
            var slices = writeSections();
            try (var pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(() -> "Scene solid",
                    color, Optional.of(CLEAR), depth, OptionalDouble.of(1))) {
                drawLayer(pass, ChunkSectionLayer.SOLID, slices);
            }
            submitFeatures(color, depth);
            if (sections.stream().anyMatch(section -> section.meshes().containsKey(ChunkSectionLayer.TRANSLUCENT))) {
                drawTranslucent(color, depth, slices);
            }
        } finally {
            RenderSystem.getModelViewStack().popMatrix();
            RenderSystem.setProjectionMatrix(projectionBefore);
        }
    }

    /** Takes a finished worker compile, and starts or does the compile that was asked for. */
    private void updateSections() {
        if (compiling != null && compiling.isDone()) {
            var compiled = compiling.join();
            compiling = null;
            replaceSections(compiled);
        }
        if (!compileNeeded) return;
        compileNeeded = false;
        var blocks = new LinkedHashMap<>(renderedBlocks);
        if (compileOnWorker) {
            if (compiling != null) {
                compiling.cancel(false);
            }
            compiling = CompletableFuture.supplyAsync(() -> compile(blocks));
        } else {
            replaceSections(compile(blocks));
        }
    }

    /** The blocks' vertices by section and layer, and their block entities; it reads the level and nothing else. */
    private List<Section<MeshData>> compile(Map<BlockPos, @Nullable IBlockCompileHook> blocks) {
        var blockRenderer = Minecraft.getInstance().getBlockRenderer();
        var builders = new LinkedHashMap<Vector3i, Map<ChunkSectionLayer, BufferBuilder>>();
        var blockEntities = new LinkedHashMap<Vector3i, List<BlockEntity>>();
        blocks.forEach((pos, hook) -> {
            var origin = new Vector3i(pos.getX() & -16, pos.getY() & -16, pos.getZ() & -16);
            var blockEntity = level.getBlockEntity(pos);
            if (blockEntity != null) {
                blockEntities.computeIfAbsent(origin, o -> new ArrayList<>()).add(blockEntity);
            }
            var state = level.getBlockState(pos);
            if (state.block().getRenderShape() == RenderShape.MODEL) {
                var layer = ItemBlockRenderTypes.getChunkRenderType(state);
                VertexConsumer builder = builders.computeIfAbsent(origin, o -> new EnumMap<>(ChunkSectionLayer.class))
                        .computeIfAbsent(layer, l -> new BufferBuilder());
                blockRenderer.renderBatched(state, pos, hook == null ? builder : hook.apply(pos, layer, builder));
            }
        });
        var sections = new ArrayList<Section<MeshData>>();
        builders.forEach((origin, layers) -> {
            var meshes = new EnumMap<ChunkSectionLayer, MeshData>(ChunkSectionLayer.class);
            layers.forEach((layer, builder) -> {
                var mesh = builder.build();
                if (mesh != null) meshes.put(layer, mesh);
            });
            sections.add(new Section<>(origin, meshes, blockEntities.getOrDefault(origin, List.of())));
        });
        blockEntities.forEach((origin, list) -> {
            if (!builders.containsKey(origin)) sections.add(new Section<>(origin, Map.of(), list));
        });
        return sections;
    }

    /** Puts the compiled meshes in GPU buffers to be drawn from now on, and frees those drawn before. */
    private void replaceSections(List<Section<MeshData>> compiled) {
        var device = RenderSystem.getDevice();
        var uploaded = new ArrayList<Section<Mesh>>();
        for (var section : compiled) {
            var meshes = new EnumMap<ChunkSectionLayer, Mesh>(ChunkSectionLayer.class);
            section.meshes().forEach((layer, data) -> meshes.put(layer, new Mesh(device.createBuffer(
                    () -> "Scene section " + layer, GpuBuffer.USAGE_VERTEX, data.vertexBuffer()), data.vertexCount())));
            uploaded.add(new Section<>(section.origin(), meshes, section.blockEntities()));
        }
        closeSections();
        sections = uploaded;
    }

    private void closeSections() {
        sections.forEach(section -> section.meshes().values().forEach(mesh -> mesh.vertices().close()));
        sections = List.of();
    }

    /** One chunk-section slot a section, in the order of {@link #sections}; the game's own slots are not touched. */
    private GpuBufferSlice[] writeSections() {
        if (sections.isEmpty()) return new GpuBufferSlice[0];
        return SceneChunkSections.write(sections.stream()
                .map(section -> new ChunkSectionInfo(section.origin().x, section.origin().y, section.origin().z, 1f))
                .toArray(ChunkSectionInfo[]::new));
    }

    /** Draws each section's mesh of the layer, with that section's slot bound, sampling the block atlas and lightmap. */
    private void drawLayer(RenderPass pass, ChunkSectionLayer layer, GpuBufferSlice[] slices) {
        var minecraft = Minecraft.getInstance();
        var sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);
        pass.setPipeline(RenderSystem.getCompiledPipeline(layer.getPipeline()));
        RenderSystem.bindDefaultUniforms(pass);
        pass.setUniform("Sampler0", minecraft.getTextureManager().getTexture(TextureAtlas.LOCATION_BLOCKS).getTextureView(), sampler);
        pass.setUniform("Sampler2", minecraft.gameRenderer.lightTexture().getTextureView(), sampler);
        for (int i = 0; i < sections.size(); i++) {
            var mesh = sections.get(i).meshes().get(layer);
            if (mesh != null) {
                pass.setUniform("ChunkSection", slices[i]);
                pass.setVertexBuffer(0, mesh.vertices());
                pass.draw(mesh.vertexCount(), 1, 0, 0);
            }
        }
    }

    /**
     * The submit phase: the dummy level's entities and the sections' block entities are submitted for the camera,
     * from where it stands, then the hook is called, then the features are rendered with the scene's lighting.
     */
    private void submitFeatures(GpuTextureView color, GpuTextureView depth) {
        var minecraft = Minecraft.getInstance();
        if (level instanceof TrackedDummyWorld world) {
            var dispatcher = minecraft.getEntityRenderDispatcher();
            for (var entity : world.getEntities()) {
                var state = dispatcher.extractEntity(entity, 0);
                dispatcher.submit(state, cameraState, entity.getX() - eyePos.x, entity.getY() - eyePos.y,
                        entity.getZ() - eyePos.z, submits);
            }
        }
        var dispatcher = minecraft.getBlockEntityRenderDispatcher();
        for (var section : sections) {
            for (var blockEntity : section.blockEntities()) {
                var state = dispatcher.tryExtractRenderState(blockEntity, 0);
                if (state != null) {
                    var pos = blockEntity.getBlockPos();
                    dispatcher.submit(state, cameraState, pos.getX() - eyePos.x, pos.getY() - eyePos.y,
                            pos.getZ() - eyePos.z, submits);
                }
            }
        }
        if (afterBuiltinSubmit != null) {
            afterBuiltinSubmit.accept(new SubmitContext(cameraState));
        }
        minecraft.gameRenderer.getLighting().setupFor(lighting.getEntry());
        features.renderAllFeatures(color, depth);
    }

    /**
     * The translucent layer, drawn into the OIT targets, which are cleared first, then composited onto the colour.
     * No translucent draw comes after the layer's, so the depth bounds are not culled for one.
     */
    private void drawTranslucent(GpuTextureView color, GpuTextureView depth, GpuBufferSlice[] slices) {
        var texture = color.texture();
        oitTargets = SceneOitTargets.ensure(oitTargets, texture.getWidth(), texture.getHeight());
        oitTargets.clear();
        try (var pass = OitRenderPassProvider.createRenderPass(() -> "Scene translucent", oitTargets.parameters(depth))) {
            drawLayer(pass, ChunkSectionLayer.TRANSLUCENT, slices);
        }
        oitTargets.composite(color, depth);
    }

    /** Frees the meshes and OIT targets; a later frame compiles again. */
    public void releaseResource() {
        if (compiling != null) {
            compiling.cancel(false);
            compiling = null;
        }
        closeSections();
        compileNeeded = true;
        if (oitTargets != null) {
            oitTargets.close();
            oitTargets = null;
        }
    }
}
