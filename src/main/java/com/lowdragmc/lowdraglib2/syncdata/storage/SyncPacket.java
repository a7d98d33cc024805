package com.lowdragmc.lowdraglib2.syncdata.storage;

import java.util.BitSet;
import java.util.List;

import net.minecraft.nbt.Tag;

/**
 * One sync of a holder: the synced fields that changed, by index, and their values in that order.
 */
public record SyncPacket(BitSet changed, List<Tag> values) {
}
