package com.lowdragmc.lowdraglib2.gui.ui.data;

import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * The tooltip lines an element shows while hovered, in the order they are shown.
 */
public record HoverTooltips(List<Component> tooltipTexts) {
}
