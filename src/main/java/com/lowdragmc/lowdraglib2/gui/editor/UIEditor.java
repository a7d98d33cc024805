package com.lowdragmc.lowdraglib2.gui.editor;

import com.lowdragmc.lowdraglib2.LDLib2;
import com.lowdragmc.lowdraglib2.editor.ui.Editor;
import com.lowdragmc.lowdraglib2.editor.ui.EditorWindow;
import com.lowdragmc.lowdraglib2.gui.editor.view.UIEditorView;
import com.lowdragmc.lowdraglib2.gui.factory.PlayerUIMenuType;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * The UI editor: a {@link UIEditorView} filling its center. It is the player's UI {@link #WINDOW_ID}, opened in a menu:
 * its window is parked and opened under that id, and comes back into the game window through the menu.
 */
@EventBusSubscriber(modid = LDLib2.MOD_ID, value = Dist.CLIENT)
public class UIEditor extends Editor {
    /** The id its window is parked and opened under, and the player UI that shows it. */
    public static final Identifier WINDOW_ID = LDLib2.id("ui_editor");

    public final UIEditorView uiEditorView = new UIEditorView();

    public UIEditor() {
        centerWindow.layout(layout -> layout.flex(1));
        centerWindow.addChild(uiEditorView.layout(layout -> layout.flex(1)));
    }

    /** Its window, the parked one if there is one, shown in the menu, and brought back into the game window through it. */
    @SubscribeEvent
    static void registerUI(FMLClientSetupEvent event) {
        PlayerUIMenuType.register(WINDOW_ID, player -> {
            var window = EditorWindow.open(WINDOW_ID, UIEditor::new);
            window.setGameWindowReopener(UIEditor::reopenMenu);
            return new ModularUI(UI.of(window), player);
        });
    }

    /**
     * Has the server open the menu again for the client's player. Only the single-player game's own server is
     * reached from here: false in any other game.
     */
    private static boolean reopenMenu() {
        var minecraft = Minecraft.getInstance();
        var server = minecraft.getSingleplayerServer();
        if (server == null || minecraft.player == null) return false;
        var uuid = minecraft.player.getUUID();
        server.execute(() -> {
            var player = server.getPlayerList().getPlayer(uuid);
            if (player != null) {
                PlayerUIMenuType.openUI(player, WINDOW_ID);
            }
        });
        return true;
    }
}
