// Stand-in for the game's NBT files: a compound tag written to and read from a gzip-compressed file.
package net.minecraft.nbt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Writes a compound as a root tag, type 10 with an empty name, followed by its payload, and reads
 * it back the same way. Unlike the game, whose write and read of a Path use uncompressed bytes,
 * this stub gzips both ways.
 */
public final class NbtIo {
    private NbtIo() {}

    public static void write(CompoundTag tag, Path file) throws IOException {
        var bytes = new ByteArrayOutputStream();
        try (var out = new DataOutputStream(new GZIPOutputStream(bytes))) {
            out.writeByte(10);
            out.writeUTF("");
            writePayload(tag, out);
        }
        Files.write(file, bytes.toByteArray());
    }

    /**
     * Reads a file {@link #write} wrote. A missing or unreadable file throws an IOException; bytes
     * that are no complete compressed compound tag (a file read while it is written) throw a
     * ReportedNbtException.
     */
    public static CompoundTag read(Path file) throws IOException {
        var bytes = Files.readAllBytes(file);
        try (var in = new DataInputStream(new ByteArrayInputStream(new GZIPInputStream(new ByteArrayInputStream(bytes)).readAllBytes()))) {
            if (in.readByte() != 10) {
                throw new IOException("the root is not a compound tag");
            }
            in.readUTF();
            return (CompoundTag) readPayload(10, in);
        } catch (IOException e) {
            throw new ReportedNbtException("Malformed NBT in " + file, e);
        }
    }

    private static int typeOf(Tag tag) {
        return switch (tag) {
            case EndTag end -> 0;
            case ByteTag b -> 1;
            case ShortTag s -> 2;
            case IntTag i -> 3;
            case LongTag l -> 4;
            case FloatTag f -> 5;
            case DoubleTag d -> 6;
            case StringTag s -> 8;
            case ListTag list -> 9;
            case CompoundTag compound -> 10;
            default -> throw new IllegalArgumentException("No NBT type for " + tag);
        };
    }

    private static void writePayload(Tag tag, DataOutput out) throws IOException {
        switch (tag) {
            case ByteTag b -> out.writeByte(b.value());
            case ShortTag s -> out.writeShort(s.value());
            case IntTag i -> out.writeInt(i.value());
            case LongTag l -> out.writeLong(l.value());
            case FloatTag f -> out.writeFloat(f.value());
            case DoubleTag d -> out.writeDouble(d.value());
            case StringTag s -> out.writeUTF(s.value());
            case ListTag list -> {
                out.writeByte(list.isEmpty() ? 0 : typeOf(list.getFirst()));
                out.writeInt(list.size());
                for (var element : list) {
                    writePayload(element, out);
                }
            }
            case CompoundTag compound -> {
                for (var key : compound.keySet()) {
                    var element = compound.get(key);
                    out.writeByte(typeOf(element));
                    out.writeUTF(key);
                    writePayload(element, out);
                }
                out.writeByte(0);
            }
            default -> {
            }
        }
    }

    private static Tag readPayload(int type, DataInput in) throws IOException {
        return switch (type) {
            case 0 -> EndTag.INSTANCE;
            case 1 -> ByteTag.valueOf(in.readByte());
            case 2 -> ShortTag.valueOf(in.readShort());
            case 3 -> IntTag.valueOf(in.readInt());
            case 4 -> LongTag.valueOf(in.readLong());
            case 5 -> FloatTag.valueOf(in.readFloat());
            case 6 -> DoubleTag.valueOf(in.readDouble());
            case 8 -> StringTag.valueOf(in.readUTF());
            case 9 -> {
                var elementType = in.readByte();
                var size = in.readInt();
                var list = new ListTag();
                for (int i = 0; i < size; i++) {
                    list.add(readPayload(elementType, in));
                }
                yield list;
            }
            case 10 -> {
                var compound = new CompoundTag();
                for (int element; (element = in.readByte()) != 0; ) {
                    var key = in.readUTF();
                    compound.put(key, readPayload(element, in));
                }
                yield compound;
            }
            // Byte, int and long arrays (types 7, 11 and 12) exist in the game but not here, so
            // they end here as an unknown type.
            default -> throw new IOException("unknown tag type " + type);
        };
    }
}
