package com.lowdragmc.lowdraglib2.editor.resource;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import net.minecraft.network.chat.Component;

/**
 * Resources shown together under one tab. Groups are the same group when their ids are.
 */
@EqualsAndHashCode(of = "id")
@Getter
public class ResourceGroup {
    private final String id;
    private final Component displayName;

    public ResourceGroup(String id, Component displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public static ResourceGroup of(String id, String nameKey) {
        return new ResourceGroup(id, Component.translatable(nameKey));
    }
}
