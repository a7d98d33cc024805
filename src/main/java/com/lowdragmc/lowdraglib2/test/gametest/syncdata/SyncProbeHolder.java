package com.lowdragmc.lowdraglib2.test.gametest.syncdata;

import com.lowdragmc.lowdraglib2.misc.FluidStorage;
import com.lowdragmc.lowdraglib2.misc.ItemStackTransfer;
import com.lowdragmc.lowdraglib2.syncdata.IContentVersion;
import com.lowdragmc.lowdraglib2.syncdata.IManaged;
import com.lowdragmc.lowdraglib2.syncdata.IPersistedHolder;
import com.lowdragmc.lowdraglib2.syncdata.annotation.DescSynced;
import com.lowdragmc.lowdraglib2.syncdata.annotation.Persisted;
import com.lowdragmc.lowdraglib2.syncdata.storage.FieldManagedStorage;
import com.mojang.serialization.Codec;

import java.util.BitSet;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * A managed holder whose syncs go straight to a client copy, counting what it sends and saves.
 */
public class SyncProbeHolder implements IPersistedHolder {
    /** The fields the last sync sent, or null when it sent nothing. */
    public BitSet sentChanged;
    public long persistenceNotices;
    public long packets;
    private FieldManagedStorage storage;

    public SyncProbeHolder(ServerLevel level) {
    }

    @Override
    public FieldManagedStorage getRootStorage() {
        // Made at the first use, since subclass fields are not set yet while this constructor runs.
        if (storage == null) {
            storage = new FieldManagedStorage(this, this::notifyPersistence);
        }
        return storage;
    }

    public void notifyPersistence() {
        persistenceNotices++;
    }

    /** Takes every field as seen, so that the next sync and notices are only about later changes. */
    public void settle() {
        getRootStorage().settle();
        persistenceNotices = 0;
    }

    /** The first sync: every synced field. */
    public void initClient(SyncProbeHolder client) {
        client.getRootStorage().apply(getRootStorage().collectAll());
    }

    /** Sends what changed in one packet; whether anything was sent. */
    public boolean syncTo(SyncProbeHolder client) {
        var packet = getRootStorage().collectChanges();
        sentChanged = packet == null ? null : packet.changed();
        if (packet == null) {
            return false;
        }
        packets++;
        client.getRootStorage().apply(packet);
        return true;
    }

    public List<String> syncFieldNames(@Nullable BitSet changed) {
        return getRootStorage().syncFieldNames(changed);
    }

    public int syncIndex(String field) {
        return getRootStorage().syncIndex(field);
    }

    public Object syncedValue(String field) {
        return getRootStorage().syncedValue(field);
    }

    public void markDirty(String field) {
        getRootStorage().markDirty(field);
    }

    /** A nested managed object that notices its own changes for persistence through the notifier. */
    public static class Part implements IManaged {
        @Persisted @DescSynced public int progress;
        @Persisted @DescSynced public boolean working;
        private final FieldManagedStorage storage;

        public Part(Runnable notifier) {
            storage = new FieldManagedStorage(this, notifier);
        }

        @Override
        public FieldManagedStorage getRootStorage() {
            return storage;
        }
    }

    /** Lockable slots whose version counts slot sets and lock changes, not stacks changed in place. */
    public static class VersionedItems extends LockableItems implements IContentVersion {
        private long version;

        public VersionedItems(int size) {
            super(size);
        }

        public void setLocked(boolean locked) {
            this.locked = locked;
            version++;
        }

        @Override
        protected void onContentsChanged(int slot) {
            version++;
        }

        @Override
        public long getContentVersion() {
            return version;
        }
    }

    /** A tank whose version counts fills and drains. */
    public static class VersionedTank extends FluidStorage implements IContentVersion {
        private long version;

        public VersionedTank(int capacity) {
            super(capacity);
        }

        @Override
        protected void onContentsChanged() {
            version++;
        }

        @Override
        public long getContentVersion() {
            return version;
        }
    }

    /** Slots that save a lock beside them. */
    public static class LockableItems extends ItemStackTransfer {
        public boolean locked;

        public LockableItems(int size) {
            super(size);
        }

        @Override
        public void serialize(ValueOutput output) {
            super.serialize(output);
            output.store("locked", Codec.BOOL, locked);
        }

        @Override
        public void deserialize(ValueInput input) {
            super.deserialize(input);
            locked = input.read("locked", Codec.BOOL).orElse(false);
        }
    }

    /** A tank that saves a lock beside its fluid. */
    public static class LockableTank extends FluidStorage {
        public boolean locked;

        public LockableTank(int capacity) {
            super(capacity);
        }

        @Override
        public void serialize(ValueOutput output) {
            super.serialize(output);
            output.store("locked", Codec.BOOL, locked);
        }

        @Override
        public void deserialize(ValueInput input) {
            super.deserialize(input);
            locked = input.read("locked", Codec.BOOL).orElse(false);
        }
    }
}
