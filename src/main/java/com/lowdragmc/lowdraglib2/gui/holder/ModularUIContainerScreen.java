package com.lowdragmc.lowdraglib2.gui.holder;

import com.lowdragmc.lowdraglib2.LDLib2;
import com.lowdragmc.lowdraglib2.gui.factory.PlayerUIMenuType;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * The screen of a {@link ModularUIMenu} the server opened: it shows the menu's UI, and closing it as the
 * player does (Esc) closes the menu on the server too.
 */
@EventBusSubscriber(modid = LDLib2.MOD_ID, value = Dist.CLIENT)
public class ModularUIContainerScreen extends ModularUIScreen {
    public ModularUIContainerScreen(ModularUIMenu menu, Inventory inventory, Component title) {
        super(Objects.requireNonNull(menu.getModularUI(), "the client's menu holds its UI"));
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().player.closeContainer();
    }

    @SubscribeEvent
    static void registerScreen(RegisterMenuScreensEvent event) {
        event.register(PlayerUIMenuType.MENU_TYPE, ModularUIContainerScreen::new);
    }
}
