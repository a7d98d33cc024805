// Stand-in for the JEI API: where a screen's GUI is and its size, and the screen's size, for JEI to place itself beside it.
package mezz.jei.api.gui.handlers;

public interface IGuiProperties {
    int getGuiLeft();

    int getGuiTop();

    int getGuiXSize();

    int getGuiYSize();

    int getScreenWidth();

    int getScreenHeight();
}
