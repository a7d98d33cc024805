// Stand-in for the JEI API: JEI's runtime, handed to the plugins once JEI is up.
package mezz.jei.api.runtime;

public interface IJeiRuntime {
    IScreenHelper getScreenHelper();
}
