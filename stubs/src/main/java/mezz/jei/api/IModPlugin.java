// Stand-in for the JEI API: a mod's plugin, which registers its GUI handlers and is handed JEI's runtime once it is up.
package mezz.jei.api;

import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

public interface IModPlugin {
    default void registerGuiHandlers(IGuiHandlerRegistration registration) {
    }

    default void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
    }
}
