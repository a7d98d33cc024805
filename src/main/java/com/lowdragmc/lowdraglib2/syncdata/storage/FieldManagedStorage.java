package com.lowdragmc.lowdraglib2.syncdata.storage;

import com.lowdragmc.lowdraglib2.syncdata.accessor.Accessors;
import com.lowdragmc.lowdraglib2.syncdata.annotation.ConditionalSynced;
import com.lowdragmc.lowdraglib2.syncdata.annotation.DescSynced;
import com.lowdragmc.lowdraglib2.syncdata.annotation.LazyManaged;
import com.lowdragmc.lowdraglib2.syncdata.annotation.Persisted;
import com.lowdragmc.lowdraglib2.syncdata.ref.FieldRef;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

import org.jetbrains.annotations.Nullable;

/**
 * The managed fields of one object: those marked {@link Persisted} or {@link DescSynced}, found
 * once per class. It watches them, builds the sync packets and saves and loads them.
 */
public class FieldManagedStorage {
    private static final Map<Class<?>, List<FieldRef.Info>> FIELDS = new ConcurrentHashMap<>();

    private final Object owner;
    private final Runnable persistenceNotifier;
    /** Made at the first use, once the owner's fields hold their values. */
    private List<FieldRef> fields;
    /** The synced fields; a field's index here is its bit in a packet. */
    private List<FieldRef> syncedFields;

    public FieldManagedStorage(Object owner, Runnable persistenceNotifier) {
        this.owner = owner;
        this.persistenceNotifier = persistenceNotifier;
    }

    public List<FieldRef> getFields() {
        if (fields == null) {
            fields = FIELDS.computeIfAbsent(owner.getClass(), FieldManagedStorage::scan).stream()
                    .map(info -> new FieldRef(info, owner, persistenceNotifier)).toList();
            syncedFields = fields.stream().filter(field -> field.getInfo().synced()).toList();
        }
        return fields;
    }

    /** The fields that every look and sync compares; lazy ones wait to be marked dirty. */
    public List<FieldRef> getNonLazyFields() {
        return getFields().stream().filter(field -> !field.getInfo().lazy()).toList();
    }

    /** Looks at every non-lazy field; whether any changed. */
    public boolean update() {
        boolean changed = false;
        for (var field : getNonLazyFields()) {
            changed |= field.update();
        }
        return changed;
    }

    /** Whether a non-lazy field differs from its mark, without taking new marks. */
    public boolean hasChanges() {
        return getNonLazyFields().stream().anyMatch(FieldRef::hasChanged);
    }

    /** Takes every field as it is now as seen, sent and saved. */
    public void settle() {
        getFields().forEach(FieldRef::settle);
    }

    public void markDirty(String name) {
        find(name).markDirty();
    }

    /** Looks at the fields and gathers what is to be sent, or null when nothing is. */
    public @Nullable SyncPacket collectChanges() {
        update();
        var changed = new BitSet();
        var values = new ArrayList<Tag>();
        for (int i = 0; i < syncedFields.size(); i++) {
            var field = syncedFields.get(i);
            if (field.getInfo().lazy() && field.shouldSend()) {
                field.update();
            }
            if (field.shouldSend()) {
                changed.set(i);
                values.add(field.send());
            }
        }
        return changed.isEmpty() ? null : new SyncPacket(changed, values);
    }

    /** Every synced field, for the first sync. */
    public SyncPacket collectAll() {
        getFields().forEach(FieldRef::update);
        var changed = new BitSet();
        var values = new ArrayList<Tag>();
        for (int i = 0; i < syncedFields.size(); i++) {
            changed.set(i);
            values.add(syncedFields.get(i).send());
        }
        return new SyncPacket(changed, values);
    }

    /** Reads a packet built by the same class's storage. */
    public void apply(SyncPacket packet) {
        getFields();
        var values = packet.values().iterator();
        packet.changed().stream().forEach(index -> syncedFields.get(index).read(values.next()));
    }

    public int syncIndex(String name) {
        getFields();
        return syncedFields.indexOf(find(name));
    }

    public List<String> syncFieldNames(@Nullable BitSet changed) {
        getFields();
        return changed == null ? List.of() : changed.stream().mapToObj(index -> syncedFields.get(index).getInfo().name()).toList();
    }

    public Tag syncedValue(String name) {
        return find(name).write();
    }

    /** The fields by name: the persisted ones, or all of them. */
    public CompoundTag writeFields(boolean persistedOnly) {
        var tag = new CompoundTag();
        for (var field : getFields()) {
            if (!persistedOnly || field.getInfo().persisted()) {
                tag.put(field.getInfo().name(), field.write());
            }
        }
        return tag;
    }

    /** Reads back the fields the tag holds: the persisted ones, or all of them. */
    public void readFields(CompoundTag tag, boolean persistedOnly) {
        for (var field : getFields()) {
            if ((!persistedOnly || field.getInfo().persisted()) && tag.contains(field.getInfo().name())) {
                field.read(tag.get(field.getInfo().name()));
            }
        }
    }

    private FieldRef find(String name) {
        return getFields().stream().filter(field -> field.getInfo().name().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No managed field " + name + " in " + owner.getClass().getName()));
    }

    private static List<FieldRef.Info> scan(Class<?> type) {
        var infos = new ArrayList<FieldRef.Info>();
        if (type.getSuperclass() != null) {
            infos.addAll(scan(type.getSuperclass()));
        }
        for (var field : type.getDeclaredFields()) {
            boolean persisted = field.isAnnotationPresent(Persisted.class);
            boolean synced = field.isAnnotationPresent(DescSynced.class);
            if (!persisted && !synced) {
                continue;
            }
            try {
                field.setAccessible(true);
                var conditional = field.getAnnotation(ConditionalSynced.class);
                var condition = conditional == null ? null : findMethod(type, conditional.methodName(), field.getType());
                infos.add(new FieldRef.Info(field, Accessors.forField(field), persisted, synced,
                        field.isAnnotationPresent(LazyManaged.class), condition));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot manage " + field, e);
            }
        }
        return infos;
    }

    private static Method findMethod(Class<?> type, String name, Class<?> parameterType) throws NoSuchMethodException {
        for (var current = type; current != null; current = current.getSuperclass()) {
            try {
                var method = current.getDeclaredMethod(name, parameterType);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // Look further up.
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name + "(" + parameterType.getName() + ")");
    }
}
