package com.lowdragmc.lowdraglib2.gui.ui;

import com.lowdragmc.lowdraglib2.gui.ui.style.StyleEngine;

import lombok.Getter;
import lombok.Setter;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import org.jetbrains.annotations.Nullable;

/**
 * A {@link UI} in use: its tree, the player it is shown to (none when headless) and its style engine.
 */
public class ModularUI {
    public final UI ui;
    @Getter
    @Nullable
    private final Player player;
    @Getter
    private final StyleEngine styleEngine = new StyleEngine(this);
    @Getter
    @Setter
    @Nullable
    private AbstractContainerMenu menu;

    public ModularUI(UI ui, @Nullable Player player) {
        this.ui = ui;
        this.player = player;
        ui.rootElement.modularUI = this;
    }
}
