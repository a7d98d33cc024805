// Stand-in for the loader: what the scan of the loaded mods' files found.
package net.neoforged.fml;

import java.util.List;

import net.neoforged.neoforgespi.language.ModFileScanData;

public class ModList {
    private static ModList instance;

    private final List<ModFileScanData> scanData;

    public ModList(List<ModFileScanData> scanData) {
        this.scanData = scanData;
        instance = this;
    }

    public static ModList get() {
        return instance;
    }

    public List<ModFileScanData> getAllScanData() {
        return scanData;
    }
}
