// Stand-in for the game's NBT files: thrown when a file's bytes are no valid NBT.
package net.minecraft.nbt;

public class ReportedNbtException extends RuntimeException {
    public ReportedNbtException(String message, Throwable cause) {
        super(message, cause);
    }
}
