// Stand-in for the JEI API: the size of a screen's GUI, and of the screen, for JEI to place itself beside it.
package mezz.jei.api.gui.handlers;

public interface IGuiProperties {
    int getGuiXSize();

    int getGuiYSize();

    int getScreenWidth();

    int getScreenHeight();
}
