package com.lowdragmc.lowdraglib2.syncdata.ref;

import com.lowdragmc.lowdraglib2.syncdata.accessor.ManagedAccessor;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import lombok.Getter;
import net.minecraft.nbt.Tag;

import org.jetbrains.annotations.Nullable;

/**
 * One managed field of one object, with the mark of its value at the last look and whether a
 * change waits to be sent.
 */
public final class FieldRef implements IRef<Object> {
    /**
     * What a class declares of one managed field.
     *
     * @param condition the method that must allow a change to be sent, or null
     */
    public record Info(Field field, ManagedAccessor<Object> accessor, boolean persisted, boolean synced, boolean lazy,
                       @Nullable Method condition) {
        public String name() {
            return field.getName();
        }
    }

    @Getter
    private final Info info;
    private final Object owner;
    private final Runnable persistenceNotifier;
    private Object mark;
    private boolean pending;
    private boolean dirty;

    public FieldRef(Info info, Object owner, Runnable persistenceNotifier) {
        this.info = info;
        this.owner = owner;
        this.persistenceNotifier = persistenceNotifier;
        this.mark = info.accessor.markOrNull(get());
    }

    @Override
    public Object get() {
        try {
            return info.field.get(owner);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean update() {
        var next = info.accessor.updateMarkOrNull(mark, get());
        if (next == null) {
            return false;
        }
        if (info.persisted && (!info.accessor.notifiesItself() || next != mark)) {
            persistenceNotifier.run();
        }
        mark = next;
        pending = info.synced;
        return true;
    }

    /** Whether the value differs from its mark, without taking a new one. */
    public boolean hasChanged() {
        return info.accessor.areDifferentOrNull(mark, get());
    }

    /** Takes the value as it is now as seen, sent and saved. */
    public void settle() {
        mark = info.accessor.markOrNull(get());
        pending = false;
        dirty = false;
    }

    public void markDirty() {
        dirty = true;
    }

    /**
     * Whether the field is to be sent now: a lazy one once marked dirty, any other once changed and
     * while its condition holds.
     */
    public boolean shouldSend() {
        return info.lazy ? dirty : pending && conditionHolds();
    }

    private boolean conditionHolds() {
        if (info.condition == null) {
            return true;
        }
        try {
            return (boolean) info.condition.invoke(owner, get());
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("Condition " + info.condition + " failed", e);
        }
    }

    /** The value as it is sent and saved; clears what waited to be sent. */
    public Tag send() {
        pending = false;
        dirty = false;
        return write();
    }

    public Tag write() {
        return info.accessor.writeOrNull(get());
    }

    /** Reads the value back, in place where the field is final. */
    public void read(Tag tag) {
        var value = info.accessor.readOrNull(tag, get());
        if (!Modifier.isFinal(info.field.getModifiers())) {
            try {
                info.field.set(owner, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
