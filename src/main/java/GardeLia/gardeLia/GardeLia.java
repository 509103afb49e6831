/*
 * Builds the plugin's parts at enable in a fixed order: the config is written if absent and then
 * loaded, and one SpawnRateController is shared by the spawn listener, the /dml command and the
 * repeating TPS task. All three therefore see the same multiplier and the same ConfigManager. At
 * disable only the TPS task is cancelled.
 */
package GardeLia.gardeLia;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main entry point for GardeLia.
 *
 * Wires together the config manager, the spawn-rate controller, its listeners and
 * the TPS monitor task so that mob spawns are slowed down automatically as server
 * performance degrades and sped back up when performance recovers.
 */
public final class GardeLia extends JavaPlugin {

    private ConfigManager configManager;
    private SpawnRateController spawnRateController;
    private TPSMonitorTask tpsMonitorTask;
    private boolean debugLogging;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when none exists, so the reload below always has a
        // file to read.
        saveDefaultConfig();

        this.configManager = new ConfigManager(this);
        this.configManager.reload();
        // Read once here; /dml reload does not refresh this flag.
        this.debugLogging = getConfig().getBoolean("settings.debug-log", false);
        this.spawnRateController = new SpawnRateController();

        getServer().getPluginManager().registerEvents(
                new MobSpawnListener(configManager, spawnRateController), this);

        DmlCommand dmlCommand = new DmlCommand(this, configManager, spawnRateController);
        PluginCommand command = getCommand("dml");
        // getCommand returns null when plugin.yml declares no dml command, and the plugin then
        // runs without it.
        if (command != null) {
            command.setExecutor(dmlCommand);
            command.setTabCompleter(dmlCommand);
        }

        this.tpsMonitorTask = new TPSMonitorTask(this, configManager, spawnRateController);
        // At 20 ticks per second the default 5 s gives 100 ticks; using it as the delay too means
        // the first check runs one interval after enable, and the multiplier stays at 1.0 until
        // then.
        long periodTicks = 20L * configManager.getCheckIntervalSeconds();
        this.tpsMonitorTask.runTaskTimer(this, periodTicks, periodTicks);

        getLogger().info("GardeLia aktiviert. Check-Intervall: "
                + configManager.getCheckIntervalSeconds() + "s, Min-TPS-Threshold: "
                + configManager.getMinTpsThreshold());
    }

    @Override
    public void onDisable() {
        // Guards the case where onDisable runs without onEnable having reached the scheduling
        // step.
        if (tpsMonitorTask != null) {
            tpsMonitorTask.cancel();
        }
        getLogger().info("GardeLia deaktiviert.");
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public SpawnRateController getSpawnRateController() {
        return spawnRateController;
    }

    public boolean isDebugLoggingEnabled() {
        return debugLogging;
    }

    public String getPluginVersion() {
        return getDescription().getVersion();
    }
}
