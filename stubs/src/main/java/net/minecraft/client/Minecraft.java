// Stand-in for the game: the client, with its game folder, its window (of fixed size, and a GUI scale), main render target of the window's size, renderers (frame, level, blocks, entities, block entities), textures, GUI, level, player and single-player server once a world is opened, screen, toasts, resources, task queue and a frame loop that draws nothing.
package net.minecraft.client;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.File;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.FlipFrameEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.lifecycle.ClientStoppingEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public class Minecraft {
    private static final long FRAME_NANOS = 1_000_000_000L / 60;
    private static Minecraft instance;

    public final GameRenderer gameRenderer = new GameRenderer();
    public final LevelRenderer levelRenderer = new LevelRenderer();
    public final Gui gui = new Gui(this);
    @Nullable
    public ClientLevel level;
    public final Options options = new Options();
    /** The game's folder, the loader's game folder. */
    public final File gameDirectory = FMLPaths.GAMEDIR.get().toFile();
    public final Font font = new Font();
    @Nullable
    public LocalPlayer player;
    @Nullable
    public Screen screen;
    @Nullable
    private IntegratedServer singleplayerServer;
    private final Window window = new Window(854, 480);
    private final RenderTarget mainRenderTarget = new TextureTarget("Main", window.getWidth(), window.getHeight(), true, GpuFormat.RGBA8_UNORM);
    private final GuiRenderer guiRenderer = new GuiRenderer();
    private final ToastManager toastManager = new ToastManager();
    private final TextureManager textureManager = new TextureManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final ResourceManager resourceManager = new ResourceManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile boolean running = true;

    /**
     * The thread that makes the client is its render thread. GLFW runs on its null platform, which needs
     * no display, so windows the mods open through it are real GLFW windows that show nothing.
     */
    public Minecraft() {
        instance = this;
        GLFW.glfwInitHint(GLFW.GLFW_PLATFORM, GLFW.GLFW_PLATFORM_NULL);
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("GLFW did not start on its null platform");
        }
        RenderSystem.initRenderThread();
        resizeGui();
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public WorldOpenFlows createWorldOpenFlows() {
        return new WorldOpenFlows(this);
    }

    /** Joins the world of a single-player server just started: a client level, and the player on both sides. */
    public void doWorldLoad(IntegratedServer server) {
        singleplayerServer = server;
        player = new LocalPlayer(UUID.randomUUID());
        server.getPlayerList().placeNewPlayer(new ServerPlayer(player.getUUID()));
        level = new ClientLevel();
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
    }

    /** The server of the single-player world joined, if any. */
    @Nullable
    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public Window getWindow() {
        return window;
    }

    /** The target each frame is drawn into and shown from. */
    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ToastManager getToastManager() {
        return toastManager;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        this.screen = screen;
        if (screen != null) {
            screen.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** Applies the GUI scale option to the window and lays the screen out again at the new size. */
    public void resizeGui() {
        window.setGuiScale(window.calculateScale(options.guiScale().get()));
        if (screen != null) {
            screen.resize(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** Queues the task for the client thread, which runs the queued tasks each frame after RenderFrameEvent.Pre. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        running = false;
    }

    /** Runs frames until stopped, then tells the mods the client is stopping. */
    public void run() {
        while (running) {
            long start = System.nanoTime();
            runFrame();
            long left = FRAME_NANOS - (System.nanoTime() - start);
            if (left > 0) {
                try {
                    Thread.sleep(left / 1_000_000, (int) (left % 1_000_000));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    running = false;
                }
            }
        }
        NeoForge.EVENT_BUS.post(new ClientStoppingEvent(this));
    }

    private void runFrame() {
        gameRenderer.gameRenderState().guiRenderState.reset();
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre());
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        if (screen != null) {
            var current = screen;
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre());
            current.render();
        }
        toastManager.update();
        guiRenderer.render(gameRenderer.gameRenderState().guiRenderState,
                mainRenderTarget.getColorTextureView(), mainRenderTarget.getDepthTextureView());
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post());
        NeoForge.EVENT_BUS.post(new FlipFrameEvent());
    }
}
