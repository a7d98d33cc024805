/*
 * Tests the NBT round trip of UITemplate.CODEC. The "hud" key is written only for a HUD template,
 * and the HUD flag and stylesheets are read back. A modified HUD tree read back must have the same
 * ids, classes and laid-out boxes. The boxes helper lays a root out on a 427 by 240 screen and
 * reduces each element to a string of its id, position, size and content width. Those lists can
 * then be compared directly.
 */
package com.lowdragmc.lowdraglib2.gui.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowdragmc.lowdraglib2.editor.resource.UIResourceProviderContainer;
import com.lowdragmc.lowdraglib2.gui.ui.style.StylesheetManager;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import org.junit.jupiter.api.Test;

class UITemplateTest {
    @Test
    void hudIsWrittenOnlyForAHudAndReadBack() {
        // A non-HUD template carrying the GDP stylesheet is encoded to NBT. getOrThrow fails the
        // test if encoding fails.
        var plain = (CompoundTag) UITemplate.CODEC.encodeStart(NbtOps.INSTANCE,
                UITemplate.of(new UIElement(), StylesheetManager.GDP)).getOrThrow();
        assertFalse(plain.contains("hud"));
        var read = UITemplate.CODEC.parse(NbtOps.INSTANCE, plain).getOrThrow();
        assertFalse(read.isHud());
        // The stylesheet list survives the round trip.
        assertEquals(List.of(StylesheetManager.GDP), read.getStylesheets());

        // The HUD template from createHud is the case that must write and read back the hud flag.
        var hud = UITemplate.CODEC.encodeStart(NbtOps.INSTANCE, UIResourceProviderContainer.createHud()).getOrThrow();
        assertTrue(((CompoundTag) hud).contains("hud"));
        assertTrue(UITemplate.CODEC.parse(NbtOps.INSTANCE, hud).getOrThrow().isHud());
    }

    @Test
    void aTreeReadBackHasItsIdsClassesAndIsLaidOutAsWritten() {
        var written = UIResourceProviderContainer.createHud();
        // A class and a padded child are added so the round trip has an added class and a child
        // with its own layout to keep.
        written.getRoot().getChildren().getFirst().addClass("corner")
                .addChild(new UIElement().setId("box").layout(layout -> layout.width(30).paddingAll(2)));
        var tag = UITemplate.CODEC.encodeStart(NbtOps.INSTANCE, written).getOrThrow();
        var read = UITemplate.CODEC.parse(NbtOps.INSTANCE, tag).getOrThrow();

        var before = boxes(written.getRoot());
        var after = boxes(read.getRoot());
        // The two trees are laid out separately and compared as strings, so any position, size or
        // content width that differs fails the test.
        assertEquals(before, after);
        assertTrue(read.getRoot().getChildren().getFirst().hasClass("corner"));
    }

    /** Each element's id and box, laid out on a 427 by 240 screen. */
    private static List<String> boxes(UIElement root) {
        // Wrapping the root in a new ModularUI and setting the screen size lays it out.
        var ui = new ModularUI(UI.of(root), null);
        ui.setScreenSize(427, 240);
        // Content width is included so that a padding lost on reading shows up even when the outer
        // size stays the same.
        return ui.getAllElements().stream().map(element -> element.getId() + " " + element.getPositionX() + ","
                + element.getPositionY() + " " + element.getSizeWidth() + "x" + element.getSizeHeight()
                + " " + element.getContentWidth()).toList();
    }
}
