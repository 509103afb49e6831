// Stand-in for the server API: a task that the server's tick scheduler runs.
package org.bukkit.scheduler;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

    private Server server;

    /** First run after delayTicks, then every periodTicks, until cancel(). */
    public void runTaskTimer(JavaPlugin plugin, long delayTicks, long periodTicks) {
        server = plugin.getServer();
        server.scheduleTimer(this, delayTicks, periodTicks);
    }

    public void cancel() {
        if (server != null) {
            server.cancelTask(this);
        }
    }
}
