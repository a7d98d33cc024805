package com.lowdragmc.lowdraglib2.uitest;

import net.minecraft.server.level.ServerPlayer;

/**
 * What a scenario's server step reaches, on the single-player server's thread: the client's player as the
 * server knows it.
 */
public class ServerContext {
    private final ServerPlayer player;

    ServerContext(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer player() {
        return player;
    }
}
