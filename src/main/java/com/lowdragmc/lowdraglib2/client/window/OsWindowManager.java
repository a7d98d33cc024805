package com.lowdragmc.lowdraglib2.client.window;

import com.lowdragmc.lowdraglib2.LDLib2;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import org.lwjgl.glfw.GLFW;

/**
 * The open {@link OsWindowHost}s: each gets the OS's events and an update every frame after the game's.
 */
@EventBusSubscriber(modid = LDLib2.MOD_ID, value = Dist.CLIENT)
public final class OsWindowManager {
    private static final List<OsWindowHost> HOSTS = new ArrayList<>();

    private OsWindowManager() {}

    /** The open windows, as they are now. */
    public static List<OsWindowHost> hosts() {
        return List.copyOf(HOSTS);
    }

    public static boolean hasWindows() {
        return !HOSTS.isEmpty();
    }

    static void open(OsWindowHost host) {
        HOSTS.add(host);
    }

    /** Closes the window, if it is still open. */
    public static void close(OsWindowHost host) {
        if (HOSTS.remove(host)) {
            host.onClosed();
        }
    }

    @SubscribeEvent
    static void onFrame(RenderFrameEvent.Post event) {
        if (HOSTS.isEmpty()) return;
        GLFW.glfwPollEvents();
        hosts().forEach(OsWindowHost::frame);
    }
}
