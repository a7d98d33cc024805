/*
 * Stores a UI's design in any DynamicOps format and turns a stored design back into a live UI.
 * CODEC writes the root through encodeElement, which recurses over children in order and writes
 * each element's layout through the LAYOUT table. Each table entry writes its value only where it
 * differs from a shared default style. Decoding runs the same steps in reverse through
 * decodeElement, and the first error anywhere in the tree fails the whole template. createUI
 * resolves the stylesheet ids through StylesheetManager at the time it is called.
 */
package com.lowdragmc.lowdraglib2.gui.ui;

import com.lowdragmc.lowdraglib2.gui.ui.style.StylesheetManager;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Function;

import dev.vfyjxf.taffy.style.FlexDirection;
import dev.vfyjxf.taffy.style.TaffyDimension;
import dev.vfyjxf.taffy.style.TaffyPosition;
import dev.vfyjxf.taffy.style.TaffyStyle;
import lombok.Getter;
import lombok.Setter;
import net.minecraft.resources.Identifier;

/**
 * A UI as it is designed and saved: its root element, the stylesheets it is styled by, and whether it is a HUD, drawn
 * over the game at the screen's size rather than in a screen of its own.
 * <p>
 * {@link #CODEC} writes the root's tree (each element's id, classes, the layout values set on it and its children),
 * the stylesheets' ids, and {@code hud} only when it is one, so that a UI that is not a HUD is written as before HUDs.
 */
public class UITemplate {
    /**
     * Ids are stored as their string form and read back with Identifier.parse.
     */
    private static final Codec<Identifier> IDENTIFIER = Codec.STRING.xmap(Identifier::parse, Identifier::toString);
    /** A length as its number, a percent as its number and {@code %}, auto as {@code auto}. */
    private static final Codec<TaffyDimension> DIMENSION = Codec.STRING.comapFlatMap(UITemplate::parseDimension, UITemplate::writeDimension);
    /**
     * The reference that every layout field is compared with when written; it must stay unchanged,
     * since a value set on it would stop being written for elements that hold it.
     */
    private static final TaffyStyle DEFAULT_LAYOUT = new TaffyStyle();
    /**
     * Each entry is both written and read, so adding one here adds a key to both directions; enums
     * are stored by constant name, e.g. ABSOLUTE, and valueOf matches that name exactly.
     */
    private static final List<LayoutField<?>> LAYOUT = List.of(
            new LayoutField<>("width", DIMENSION, s -> s.width, (s, v) -> s.width = v),
            new LayoutField<>("height", DIMENSION, s -> s.height, (s, v) -> s.height = v),
            new LayoutField<>("left", DIMENSION, s -> s.left, (s, v) -> s.left = v),
            new LayoutField<>("top", DIMENSION, s -> s.top, (s, v) -> s.top = v),
            new LayoutField<>("right", DIMENSION, s -> s.right, (s, v) -> s.right = v),
            new LayoutField<>("bottom", DIMENSION, s -> s.bottom, (s, v) -> s.bottom = v),
            new LayoutField<>("position", Codec.STRING.xmap(TaffyPosition::valueOf, Enum::name), s -> s.position, (s, v) -> s.position = v),
            new LayoutField<>("flex-direction", Codec.STRING.xmap(FlexDirection::valueOf, Enum::name), s -> s.flexDirection, (s, v) -> s.flexDirection = v),
            new LayoutField<>("flex-grow", Codec.FLOAT, s -> s.flexGrow, (s, v) -> s.flexGrow = v),
            new LayoutField<>("gap", Codec.FLOAT, s -> s.gap, (s, v) -> s.gap = v),
            new LayoutField<>("padding-left", Codec.FLOAT, s -> s.paddingLeft, (s, v) -> s.paddingLeft = v),
            new LayoutField<>("padding-right", Codec.FLOAT, s -> s.paddingRight, (s, v) -> s.paddingRight = v),
            new LayoutField<>("padding-top", Codec.FLOAT, s -> s.paddingTop, (s, v) -> s.paddingTop = v),
            new LayoutField<>("padding-bottom", Codec.FLOAT, s -> s.paddingBottom, (s, v) -> s.paddingBottom = v));

    public static final Codec<UITemplate> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(UITemplate template, DynamicOps<T> ops, T prefix) {
            // A LinkedHashMap keeps root, stylesheets and hud in that order for formats that keep
            // key order.
            var map = new LinkedHashMap<T, T>();
            map.put(ops.createString("root"), encodeElement(template.root, ops));
            map.put(ops.createString("stylesheets"), IDENTIFIER.listOf().encodeStart(ops, template.stylesheets).getOrThrow());
            // A missing hud key decodes as false, so leaving it out for a non-HUD loses nothing.
            if (template.hud) {
                map.put(ops.createString("hud"), Codec.BOOL.encodeStart(ops, true).getOrThrow());
            }
            return DataResult.success(ops.createMap(map));
        }

        @Override
        public <T> DataResult<Pair<UITemplate, T>> decode(DynamicOps<T> ops, T input) {
            // Root and stylesheets are required, and a failure in either fails the decode; a hud
            // key that is missing or not a boolean falls back to false.
            return ops.get(input, "root").flatMap(root -> decodeElement(ops, root)).flatMap(root -> {
                var stylesheets = ops.get(input, "stylesheets").flatMap(list -> IDENTIFIER.listOf().parse(ops, list));
                var hud = ops.get(input, "hud").flatMap(value -> Codec.BOOL.parse(ops, value));
                // The pair's second value is the whole input, not a remainder.
                return stylesheets.map(ids -> Pair.of(new UITemplate(root, ids, hud.result().orElse(false)), input));
            });
        }
    };

    @Getter
    private final UIElement root;
    @Getter
    private final List<Identifier> stylesheets;
    @Getter
    @Setter
    private boolean hud;

    public UITemplate(UIElement root, List<Identifier> stylesheets, boolean hud) {
        this.root = root;
        // The copy is immutable, so later changes to the caller's list do not reach the template.
        this.stylesheets = List.copyOf(stylesheets);
        this.hud = hud;
    }

    public static UITemplate of(UIElement root) {
        return new UITemplate(root, List.of(), false);
    }

    public static UITemplate of(UIElement root, Identifier stylesheet) {
        return new UITemplate(root, List.of(stylesheet), false);
    }

    /** Its root, styled by its stylesheets, those no resource has left out. */
    public UI createUI() {
        return UI.of(root, stylesheets.stream().map(StylesheetManager.INSTANCE::getStylesheetSafe).toList());
    }

    private static <T> T encodeElement(UIElement element, DynamicOps<T> ops) {
        var map = new LinkedHashMap<T, T>();
        // Elements with no id have no id key, and decoding then leaves the id unset.
        if (element.getId() != null) {
            map.put(ops.createString("id"), ops.createString(element.getId()));
        }
        // Classes are written in the order getClasses iterates them.
        map.put(ops.createString("classes"), Codec.STRING.listOf().encodeStart(ops, List.copyOf(element.getClasses())).getOrThrow());
        var layout = new LinkedHashMap<T, T>();
        LAYOUT.forEach(field -> field.write(element.layoutStyle, ops, layout));
        // The layout map is written even when empty, because decodeElement fails without the key.
        map.put(ops.createString("layout"), ops.createMap(layout));
        // Children are always written, even as an empty list, for the same reason.
        map.put(ops.createString("children"), ops.createList(element.getChildren().stream().map(child -> encodeElement(child, ops))));
        return ops.createMap(map);
    }

    private static <T> DataResult<UIElement> decodeElement(DynamicOps<T> ops, T input) {
        var element = new UIElement();
        // An id that is present but not a string is skipped without an error.
        ops.get(input, "id").flatMap(ops::getStringValue).result().ifPresent(element::setId);
        var classes = ops.get(input, "classes").flatMap(list -> Codec.STRING.listOf().parse(ops, list));
        // The error is rewrapped only to change the result's type; its message is kept.
        if (classes.isError()) return DataResult.error(() -> classes.errorMessage().orElseThrow());
        classes.getOrThrow().forEach(element::addClass);
        var layout = ops.get(input, "layout");
        if (layout.isError()) return DataResult.error(() -> layout.errorMessage().orElseThrow());
        // A missing layout key keeps the new element's default; a key present but unparsable fails
        // the element.
        for (var field : LAYOUT) {
            var read = field.read(element.layoutStyle, ops, layout.getOrThrow());
            if (read.isError()) return DataResult.error(() -> read.errorMessage().orElseThrow());
        }
        // getStream fails when children is not a list, and that failure ends the decode.
        var children = ops.get(input, "children").flatMap(ops::getStream);
        if (children.isError()) return DataResult.error(() -> children.errorMessage().orElseThrow());
        for (var child : children.getOrThrow().toList()) {
            var decoded = decodeElement(ops, child);
            // A child's error is returned as is, so one bad descendant fails every ancestor up to
            // the root.
            if (decoded.isError()) return decoded;
            element.addChild(decoded.getOrThrow());
        }
        return DataResult.success(element);
    }

    /**
     * For example, "auto" gives AUTO, "50%" gives percent(0.5), "12.5" gives length(12.5), and "%"
     * or "abc" give an error.
     */
    private static DataResult<TaffyDimension> parseDimension(String value) {
        if (value.equals("auto")) return DataResult.success(TaffyDimension.AUTO);
        try {
            return DataResult.success(value.endsWith("%")
                    ? TaffyDimension.percent(Float.parseFloat(value.substring(0, value.length() - 1)) / 100)
                    : TaffyDimension.length(Float.parseFloat(value)));
        } catch (NumberFormatException e) {
            return DataResult.error(() -> "Not a size: " + value);
        }
    }

    /**
     * The inverse of parseDimension: percent(0.5) becomes "50.0%" and length(12) becomes "12.0",
     * and both parse back to the same values.
     */
    private static String writeDimension(TaffyDimension dimension) {
        if (dimension.isAuto()) return "auto";
        return dimension.isPercent() ? dimension.getValue() * 100 + "%" : String.valueOf(dimension.getValue());
    }

    /** A layout value by name, written only when it is not the default. */
    private record LayoutField<V>(String name, Codec<V> codec, Function<TaffyStyle, V> get, BiConsumer<TaffyStyle, V> set) {
        <T> void write(TaffyStyle style, DynamicOps<T> ops, Map<T, T> map) {
            // Only values unequal to the default field are written, so stored files list only what
            // was changed.
            if (!Objects.equals(get.apply(style), get.apply(DEFAULT_LAYOUT))) {
                map.put(ops.createString(name), codec.encodeStart(ops, get.apply(style)).getOrThrow());
            }
        }

        /** Sets the value the map has, if any. */
        <T> DataResult<V> read(TaffyStyle style, DynamicOps<T> ops, T map) {
            var value = ops.get(map, name);
            // A key the map lacks leaves the style's value as it is and counts as success.
            if (value.isError()) return DataResult.success(get.apply(style));
            var parsed = value.flatMap(input -> codec.parse(ops, input));
            // The style is set only on a successful parse; on an error it is left unchanged and
            // the error is passed up.
            parsed.result().ifPresent(v -> set.accept(style, v));
            return parsed;
        }
    }
}
