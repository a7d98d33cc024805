// Stand-in for JEI, the mod, on the client: as the player joins a world it makes each @JeiPlugin class of the loader's scan, has each register its GUI handlers and hands each the runtime. The runtime asks those handlers about screens; JEI shows nothing here.
package mezz.jei.neoforge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.handlers.IGuiProperties;
import mezz.jei.api.gui.handlers.IScreenHandler;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.api.runtime.IScreenHelper;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

@EventBusSubscriber(modid = "jei", value = Dist.CLIENT)
public final class JustEnoughItemsClient {
    private JustEnoughItemsClient() {}

    @SubscribeEvent
    static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) throws ReflectiveOperationException {
        var plugins = new ArrayList<IModPlugin>();
        var loader = Thread.currentThread().getContextClassLoader();
        for (var scanData : ModList.get().getAllScanData()) {
            for (var data : scanData.getAnnotations()) {
                if (data.annotationType().equals(JeiPlugin.class.getName())) {
                    plugins.add((IModPlugin) Class.forName(data.clazz(), true, loader).getConstructor().newInstance());
                }
            }
        }
        var runtime = new Runtime(new HashMap<>());
        plugins.forEach(plugin -> plugin.registerGuiHandlers(runtime));
        plugins.forEach(plugin -> plugin.onRuntimeAvailable(runtime));
    }

    /** The handlers by the exact screen class they were registered for. */
    private record Runtime(Map<Class<?>, IScreenHandler<?>> handlers) implements IJeiRuntime, IScreenHelper, IGuiHandlerRegistration {
        @Override
        public <T extends Screen> void addGuiScreenHandler(Class<T> screenClass, IScreenHandler<T> handler) {
            handlers.put(screenClass, handler);
        }

        @Override
        public IScreenHelper getScreenHelper() {
            return this;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Optional<IGuiProperties> getGuiProperties(Screen screen) {
            var handler = (IScreenHandler<Screen>) handlers.get(screen.getClass());
            return Optional.ofNullable(handler == null ? null : handler.apply(screen)).filter(properties ->
                    properties.getGuiXSize() > 0 && properties.getGuiYSize() > 0 && properties.getScreenWidth() > 0 && properties.getScreenHeight() > 0);
        }
    }
}
