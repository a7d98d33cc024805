// Stand-in for the JEI API: gives the GUI properties of a screen of the class it is registered for; null when it has none.
package mezz.jei.api.gui.handlers;

import net.minecraft.client.gui.screens.Screen;
import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface IScreenHandler<T extends Screen> {
    @Nullable
    IGuiProperties apply(T screen);
}
