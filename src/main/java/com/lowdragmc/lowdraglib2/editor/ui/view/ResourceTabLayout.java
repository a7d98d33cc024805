package com.lowdragmc.lowdraglib2.editor.ui.view;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

/**
 * How a resource view's strip of tabs is arranged: the side of the view it sits on, and the order of its entries,
 * a resource by its name and a group as {@code group:<id>} followed by its resources' names.
 */
@Getter
public class ResourceTabLayout {
    public enum Placement {
        LEFT, RIGHT, TOP, BOTTOM
    }

    private List<String> order = List.of();
    @Setter
    private Placement placement = Placement.LEFT;

    public void setOrder(List<String> order) {
        this.order = List.copyOf(order);
    }

    CompoundTag save() {
        var tag = new CompoundTag();
        var list = new ListTag();
        order.forEach(name -> list.add(StringTag.valueOf(name)));
        tag.put("order", list);
        tag.putString("placement", placement.name());
        return tag;
    }

    static ResourceTabLayout load(CompoundTag tag) {
        var layout = new ResourceTabLayout();
        if (tag.get("order") instanceof ListTag list) {
            layout.setOrder(list.stream().map(name -> ((StringTag) name).value()).toList());
        }
        if (tag.contains("placement")) {
            layout.setPlacement(Placement.valueOf(tag.getString("placement")));
        }
        return layout;
    }
}
