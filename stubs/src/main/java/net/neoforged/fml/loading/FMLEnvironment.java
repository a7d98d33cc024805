// Stand-in for the loader: how the game was started; the stand-in runs from the build's class folders, as in development.
package net.neoforged.fml.loading;

public final class FMLEnvironment {
    public static final boolean production = false;

    private FMLEnvironment() {}
}
