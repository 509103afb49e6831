package GardeLia.gardeLia;

import java.util.Map;
import java.util.NavigableMap;

/**
 * Single source of truth for the currently active spawn-rate multiplier.
 *
 * It maps the observed 1-minute average TPS onto a multiplier defined by the
 * configured throttling steps. The multiplier is a value between 0.0 and 1.0
 * and is read by the {@link MobSpawnListener} on every spawn, so reads are
 * lock-free ({@code volatile}).
 */
public final class SpawnRateController {

    /**
     * Written only by the monitor task and read on every spawn. Starting at 1.0 means no
     * throttling before the first check.
     */
    private volatile double currentMultiplier = 1.0;
    private volatile double lastObservedTps = 20.0;

    /**
     * Recalculates the multiplier based on the supplied TPS value.
     *
     * Logic:
     * 1. If TPS >= {@code minTpsThreshold} or no steps are configured -> full spawn rate (1.0).
     * 2. Otherwise the throttling step with the greatest key that still
     *    satisfies {@code key <= currentTps} is used; if the TPS is below every
     *    key, the lowest step is used.
     *
     * @return {@code true} if the multiplier actually changed as a result of this call.
     */
    public boolean update(double currentTps, ConfigManager config) {
        // Stored before the comparison so /dml status shows the latest reading even when the
        // multiplier stays the same.
        lastObservedTps = currentTps;

        double newMultiplier;
        // Above the threshold the steps are ignored, even if a step key is higher than the
        // threshold.
        if (currentTps >= config.getMinTpsThreshold()) {
            newMultiplier = 1.0;
        } else {
            NavigableMap<Double, Double> steps = config.getThrottlingSteps();
            if (steps.isEmpty()) {
                newMultiplier = 1.0;
            } else {
                // Example with steps {15.0: 0.5, 17.0: 0.75} and threshold 18.0: TPS 17.4 uses
                // 0.75, TPS 16.0 uses 0.5, and TPS 12.0 is below every key, so it also uses 0.5.
                Map.Entry<Double, Double> floor = steps.floorEntry(currentTps);
                if (floor != null) {
                    newMultiplier = floor.getValue();
                } else {
                    // currentTps is lower than the lowest configured step.
                    newMultiplier = steps.firstEntry().getValue();
                }
            }
        }

        // Exact comparison, so callers learn about every change, however small.
        boolean changed = Double.compare(newMultiplier, currentMultiplier) != 0;
        this.currentMultiplier = newMultiplier;
        return changed;
    }

    /**
     * @return spawn-rate multiplier between 0.0 and 1.0.
     */
    public double getCurrentMultiplier() {
        return currentMultiplier;
    }

    public double getLastObservedTps() {
        return lastObservedTps;
    }
}
