package GardeLia.gardeLia;

import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;

/**
 * Loads and holds all plugin configuration so the rest of the plugin only ever
 * works with the already-parsed, validated values. Each value lives in a volatile
 * field that is replaced on reload, so readers never see a half-built collection.
 */
public final class ConfigManager {

    private final GardeLia plugin;

    private volatile int checkIntervalSeconds = 5;
    private volatile double minTpsThreshold = 18.0;
    private volatile NavigableMap<Double, Double> throttlingSteps = new TreeMap<>();
    private volatile Set<SpawnReason> affectedSpawnReasons = EnumSet.noneOf(SpawnReason.class);
    private volatile Set<EntityType> whitelistedMobs = EnumSet.noneOf(EntityType.class);

    public ConfigManager(GardeLia plugin) {
        this.plugin = plugin;
    }

    /**
     * (Re-)reads config.yml from disk and rebuilds all cached values.
     * Invalid entries are skipped or clamped with a warning instead of crashing the plugin.
     */
    public void reload() {
        plugin.reloadConfig();
        FileConfiguration config = plugin.getConfig();

        ConfigurationSection settings = config.getConfigurationSection("settings");
        if (settings != null) {
            // Clamped to at least 1 so the timer period derived from it is never zero or negative,
            // e.g. 0 or -3 becomes 1s (20 ticks). The timer period is computed only in onEnable,
            // so a later reload changes this value but not the running schedule.
            this.checkIntervalSeconds = Math.max(1, settings.getInt("check-interval-seconds", 5));
            this.minTpsThreshold = settings.getDouble("min-tps-threshold", 18.0);
        } else {
            this.checkIntervalSeconds = 5;
            this.minTpsThreshold = 18.0;
        }

        // Each loader builds a new collection and the field is swapped in one write, so a spawn
        // check running during reload sees either the old set or the new one, never a partial one.
        this.throttlingSteps = loadThrottlingSteps(config);
        this.affectedSpawnReasons = loadSpawnReasons(config);
        this.whitelistedMobs = loadWhitelistedMobs(config);
    }

    private NavigableMap<Double, Double> loadThrottlingSteps(FileConfiguration config) {
        NavigableMap<Double, Double> steps = new TreeMap<>();
        ConfigurationSection section = config.getConfigurationSection("tps-throttling-steps");
        if (section == null) {
            plugin.getLogger().warning("Keine 'tps-throttling-steps' in der config.yml gefunden! "
                    + "Es wird immer 100% Spawn-Rate verwendet.");
            return steps;
        }

        // Keys are TPS thresholds, values are rates. A decimal key such as 17.5 is loaded as the
        // nested path 17 -> 5, so deep keys are read and the sections on the way skipped. Keys that
        // parse to the same double, such as '17.0' and '17.00', share one map entry, and the one
        // read last wins.
        for (String key : section.getKeys(true)) {
            if (section.isConfigurationSection(key)) {
                continue;
            }
            try {
                double tps = Double.parseDouble(key);
                double rate = section.getDouble(key);
                if (rate < 0.0 || rate > 1.0) {
                    plugin.getLogger().warning("Ungueltiger Wert fuer tps-throttling-steps." + key + ": " + rate
                            + " (muss zwischen 0.0 und 1.0 liegen). Wird auf 0..1 begrenzt.");
                    // Out-of-range rates are clamped, not dropped, e.g. 1.5 becomes 1.0 and -0.2
                    // becomes 0.0.
                    rate = Math.max(0.0, Math.min(1.0, rate));
                }
                steps.put(tps, rate);
            } catch (NumberFormatException ex) {
                plugin.getLogger().warning("Ungueltiger TPS-Schluessel in tps-throttling-steps: '" + key
                        + "' wird ignoriert (muss eine Zahl sein, z.B. 18.0).");
            }
        }

        // An empty map makes SpawnRateController fall back to the full rate of 1.0.
        if (steps.isEmpty()) {
            plugin.getLogger().warning("'tps-throttling-steps' ist leer! "
                    + "Es wird immer 100% Spawn-Rate verwendet.");
        }
        return steps;
    }

    private Set<SpawnReason> loadSpawnReasons(FileConfiguration config) {
        Set<SpawnReason> reasons = EnumSet.noneOf(SpawnReason.class);
        List<String> rawList = config.getStringList("affected-spawn-reasons");
        for (String raw : rawList) {
            try {
                // Names are trimmed and upper-cased, so " natural " matches NATURAL. If every
                // entry is unknown or the list is absent, the set is empty and the listener
                // throttles no spawns at all.
                reasons.add(SpawnReason.valueOf(raw.trim().toUpperCase()));
            } catch (IllegalArgumentException ex) {
                plugin.getLogger().warning("Unbekannter SpawnReason in affected-spawn-reasons: '" + raw
                        + "' wird ignoriert.");
            }
        }
        return reasons;
    }

    private Set<EntityType> loadWhitelistedMobs(FileConfiguration config) {
        Set<EntityType> whitelist = EnumSet.noneOf(EntityType.class);
        List<String> rawList = config.getStringList("whitelist-mobs");
        for (String raw : rawList) {
            try {
                // An empty whitelist exempts no mob type.
                whitelist.add(EntityType.valueOf(raw.trim().toUpperCase()));
            } catch (IllegalArgumentException ex) {
                plugin.getLogger().warning("Unbekannter EntityType in whitelist-mobs: '" + raw + "' wird ignoriert.");
            }
        }
        return whitelist;
    }

    public int getCheckIntervalSeconds() {
        return checkIntervalSeconds;
    }

    public double getMinTpsThreshold() {
        return minTpsThreshold;
    }

    /**
     * Returns the shared live map rather than a copy, so callers must only read it.
     */
    public NavigableMap<Double, Double> getThrottlingSteps() {
        return throttlingSteps;
    }

    public Set<SpawnReason> getAffectedSpawnReasons() {
        return affectedSpawnReasons;
    }

    public Set<EntityType> getWhitelistedMobs() {
        return whitelistedMobs;
    }

    /**
     * Iterating the EnumSet yields enum declaration order, which the LinkedHashSet keeps for
     * display.
     */
    public Set<String> getAffectedSpawnReasonNames() {
        Set<String> names = new LinkedHashSet<>();
        for (SpawnReason reason : affectedSpawnReasons) {
            names.add(reason.name());
        }
        return Collections.unmodifiableSet(names);
    }
}
