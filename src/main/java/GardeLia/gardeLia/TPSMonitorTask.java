package GardeLia.gardeLia;

import java.util.Locale;

import org.bukkit.scheduler.BukkitRunnable;

/**
 * Periodically reads the server's 1-minute average TPS and asks the
 * {@link SpawnRateController} to update the active spawn-rate multiplier.
 *
 * Scheduled with {@code runTaskTimer}, so it runs on the main server thread.
 * Only multiplier changes are logged (optionally) to keep the console quiet.
 */
public final class TPSMonitorTask extends BukkitRunnable {

    private final GardeLia plugin;
    private final ConfigManager configManager;
    private final SpawnRateController spawnRateController;

    public TPSMonitorTask(GardeLia plugin, ConfigManager configManager, SpawnRateController spawnRateController) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.spawnRateController = spawnRateController;
    }

    @Override
    public void run() {
        // Runs on the main thread every checkIntervalSeconds seconds, at the period fixed when the
        // plugin was enabled.
        double[] tps = plugin.getServer().getTPS();
        double currentTps = tps[0]; // index 0 is the 1-minute average

        // update records the TPS on every run but reports true only when the multiplier changed.
        boolean changed = spawnRateController.update(currentTps, configManager);

        // Debug flag reflects the config as read at startup.
        if (changed && plugin.isDebugLoggingEnabled()) {
            plugin.getLogger().info(String.format(Locale.ROOT,
                    "TPS: %.2f -> Spawn-Rate-Multiplikator: %.0f%%",
                    currentTps, spawnRateController.getCurrentMultiplier() * 100.0));
        }
    }
}
