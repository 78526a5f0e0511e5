// Stand-in for the server API: a task for the server's main thread or for a background thread.
package org.bukkit.scheduler;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    public void runTask(JavaPlugin plugin) {
        plugin.getServer().mainThread.add(this);
    }

    public void runTaskAsynchronously(JavaPlugin plugin) {
        Server server = plugin.getServer();
        server.background.add(server.pool.submit(this));
    }
}
