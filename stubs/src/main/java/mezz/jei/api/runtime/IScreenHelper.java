// Stand-in for the JEI API: what JEI knows of a screen.
package mezz.jei.api.runtime;

import java.util.Optional;

import mezz.jei.api.gui.handlers.IGuiProperties;
import net.minecraft.client.gui.screens.Screen;

public interface IScreenHelper {
    /** The screen's GUI properties, from the handler registered for its class; empty when there is none, or the GUI or the screen has no size. */
    Optional<IGuiProperties> getGuiProperties(Screen screen);
}
