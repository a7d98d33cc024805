package com.lowdragmc.lowdraglib2.gui.factory;

import com.lowdragmc.lowdraglib2.gui.holder.ModularUIContainerScreen;
import com.lowdragmc.lowdraglib2.gui.holder.ModularUIMenu;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;

/**
 * Opens UIs that belong to the player rather than to a block or an item, each by the id it is registered
 * under, in a container menu: the server opens the menu and sends the id with it; the client builds the UI
 * registered under the id and shows it on a {@link ModularUIContainerScreen}.
 */
public final class PlayerUIMenuType {
    private static final Map<Identifier, Function<Player, ModularUI>> UIS = new ConcurrentHashMap<>();
    public static final MenuType<ModularUIMenu> MENU_TYPE = IMenuTypeExtension.create(PlayerUIMenuType::clientMenu);

    private PlayerUIMenuType() {}

    /** Registers, on the client, the UI that opening the id shows to the player. */
    public static void register(Identifier id, Function<Player, ModularUI> ui) {
        UIS.put(id, ui);
    }

    /** Opens the UI registered under the id for the player, in place of any menu open. */
    public static void openUI(ServerPlayer player, Identifier id) {
        player.openMenu(new SimpleMenuProvider((containerId, inventory, p) -> new ModularUIMenu(MENU_TYPE, containerId, null),
                Component.literal(id.toString())), data -> data.writeIdentifier(id));
    }

    /** The client's side of the menu, with the UI registered under the id the server sent. */
    private static ModularUIMenu clientMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf data) {
        var id = data.readIdentifier();
        var ui = UIS.get(id);
        if (ui == null) throw new IllegalStateException("No player UI is registered as " + id);
        return new ModularUIMenu(MENU_TYPE, containerId, ui.apply(inventory.player));
    }
}
