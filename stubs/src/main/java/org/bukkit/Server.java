// Stand-in for the server API: the server's TPS, its plug-in manager, its commands and its tick
// scheduler. The stand-in game server (standin.GameServer) ticks it.
package org.bukkit;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginManager;

public final class Server {

    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    /** Each task's next tick and period. */
    private final Map<Runnable, long[]> tasks = new LinkedHashMap<>();
    private long currentTick;
    private volatile double tps = 20.0;

    /** The 1, 5 and 15 minute averages, all at the value last set. */
    public double[] getTPS() {
        return new double[] {tps, tps, tps};
    }

    public void setTPS(double tps) {
        this.tps = tps;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public void registerCommand(String name) {
        commands.put(name, new PluginCommand());
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    public void scheduleTimer(Runnable task, long delayTicks, long periodTicks) {
        tasks.put(task, new long[] {currentTick + delayTicks, periodTicks});
    }

    public void cancelTask(Runnable task) {
        tasks.remove(task);
    }

    /** Advances one tick and runs the tasks that are due. */
    public void tick() {
        currentTick++;
        for (Map.Entry<Runnable, long[]> task : List.copyOf(tasks.entrySet())) {
            long[] timing = task.getValue();
            if (tasks.containsKey(task.getKey()) && currentTick >= timing[0]) {
                timing[0] += timing[1];
                task.getKey().run();
            }
        }
    }
}
