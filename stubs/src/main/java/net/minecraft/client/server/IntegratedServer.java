// Stand-in for the game: the server of a single-player game, in the client's process on a thread of its own. It runs the tasks handed to it, in order, and knows the players joined; it ticks no world.
package net.minecraft.client.server;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.server.players.PlayerList;

public class IntegratedServer {
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final PlayerList playerList = new PlayerList();

    /** Starts the server's thread, which ends with the process. */
    public IntegratedServer() {
        var thread = new Thread(this::run, "Server thread");
        thread.setDaemon(true);
        thread.start();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** Queues the task for the server's thread. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Queues the task for the server's thread; the future completes when it has run, or with what it threw. */
    public CompletableFuture<Void> submit(Runnable task) {
        return CompletableFuture.runAsync(task, this::execute);
    }

    private void run() {
        try {
            while (true) {
                tasks.take().run();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
