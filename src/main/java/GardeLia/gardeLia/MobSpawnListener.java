package GardeLia.gardeLia;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;

/**
 * Intercepts mob spawns and probabilistically cancels them based on the
 * currently valid spawn-rate multiplier.
 *
 * Only the configured {@code affected-spawn-reasons} are touched, and mob types
 * listed in {@code whitelist-mobs} are always allowed to spawn.
 */
public final class MobSpawnListener implements Listener {

    private final ConfigManager configManager;
    private final SpawnRateController spawnRateController;

    public MobSpawnListener(ConfigManager configManager, SpawnRateController spawnRateController) {
        this.configManager = configManager;
        this.spawnRateController = spawnRateController;
    }

    /**
     * LOWEST runs before other handlers, so they see the cancellation. ignoreCancelled skips
     * spawns that are already cancelled.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        if (!configManager.getAffectedSpawnReasons().contains(event.getSpawnReason())) {
            return;
        }
        if (configManager.getWhitelistedMobs().contains(event.getEntityType())) {
            return;
        }

        double multiplier = spawnRateController.getCurrentMultiplier();
        // Both extremes skip the random draw: 1.0 or more keeps every spawn, and 0.0 or less
        // cancels every one.
        if (multiplier >= 1.0) {
            return;
        }
        if (multiplier <= 0.0) {
            event.setCancelled(true);
            return;
        }

        // Example: multiplier = 0.5 -> 50% chance the spawn is kept.
        if (ThreadLocalRandom.current().nextDouble() >= multiplier) {
            event.setCancelled(true);
        }
    }
}
