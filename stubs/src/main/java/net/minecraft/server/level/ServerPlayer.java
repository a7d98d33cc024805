// Stand-in for the game: a player on the server. Its connection is to the client in this process: what the server sends it runs on the client's thread.
package net.minecraft.server.level;

import io.netty.buffer.Unpooled;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import org.jetbrains.annotations.Nullable;

public class ServerPlayer extends Player {
    private int containerCounter;
    /** The menu open now, if any. */
    @Nullable
    private AbstractContainerMenu containerMenu;

    public ServerPlayer(UUID uuid) {
        super(uuid);
    }

    /**
     * Closes the menu open, if any, and opens the provider's under the next container id; the client opens its
     * side of it from the data written here and shows it on its screen.
     */
    public void openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        containerCounter = containerCounter % 100 + 1;
        var menu = provider.createMenu(containerCounter, getInventory(), this);
        var data = Unpooled.buffer();
        extraData.accept(new RegistryFriendlyByteBuf(data));
        containerMenu = menu;
        var title = provider.getDisplayName();
        var minecraft = Minecraft.getInstance();
        minecraft.execute(() -> MenuScreens.create(menu.getType(), minecraft, menu.containerId, title, new RegistryFriendlyByteBuf(data)));
    }

    /** The client closed the menu of that id: it closes here too, unless another has been opened since. */
    public void handleContainerClose(int containerId) {
        if (containerMenu != null && containerMenu.containerId == containerId) {
            containerMenu = null;
        }
    }
}
