package com.lowdragmc.lowdraglib2.gui.holder;

import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;

import lombok.Getter;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import org.jetbrains.annotations.Nullable;

/**
 * The container menu behind a {@link ModularUIContainerScreen}: open for the player on the server, and on
 * the client holding the UI the screen shows.
 */
public class ModularUIMenu extends AbstractContainerMenu {
    /** The UI, on the client; null on the server. */
    @Getter
    @Nullable
    private final ModularUI modularUI;

    public ModularUIMenu(MenuType<?> type, int containerId, @Nullable ModularUI modularUI) {
        super(type, containerId);
        this.modularUI = modularUI;
        if (modularUI != null) {
            modularUI.setMenu(this);
        }
    }
}
