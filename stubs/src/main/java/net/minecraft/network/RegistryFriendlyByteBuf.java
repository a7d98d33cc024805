// Stand-in for the game: the buffer a packet's payload is written into and read back from, over a netty buffer; here identifiers only.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;

public class RegistryFriendlyByteBuf {
    private final ByteBuf buffer;

    public RegistryFriendlyByteBuf(ByteBuf buffer) {
        this.buffer = buffer;
    }

    public void writeIdentifier(Identifier id) {
        ByteBufCodecs.STRING_UTF8.encode(buffer, id.toString());
    }

    public Identifier readIdentifier() {
        return Identifier.parse(ByteBufCodecs.STRING_UTF8.decode(buffer));
    }
}
