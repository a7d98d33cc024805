/*
 * Marks the mod's entry point under the ldlib2 id and builds identifiers in that namespace.
 */
package com.lowdragmc.lowdraglib2;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod(LDLib2.MOD_ID)
public class LDLib2 {
    public static final String MOD_ID = "ldlib2";

    public LDLib2(IEventBus modBus) {
    }

    /**
     * Puts the path under the mod's namespace, so id("core/sdf_rect") names ldlib2:core/sdf_rect.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
