// Stand-in for the server API: a mob about to spawn; a cancelled one does not.
package org.bukkit.event.entity;

import org.bukkit.entity.EntityType;

public class CreatureSpawnEvent {

    private final EntityType entityType;
    private final SpawnReason spawnReason;
    private boolean cancelled;

    /**
     * Bukkit builds this event from the spawning living entity; this stub holds only a type and a
     * reason.
     */
    public CreatureSpawnEvent(EntityType entityType, SpawnReason spawnReason) {
        this.entityType = entityType;
        this.spawnReason = spawnReason;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public SpawnReason getSpawnReason() {
        return spawnReason;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public enum SpawnReason {
        NATURAL, SPAWNER, SPAWNER_EGG, BREEDING, CHUNK_GEN, JOCKEY, REINFORCEMENTS, VILLAGE_DEFENSE,
        BUILD_IRONGOLEM, BUILD_WITHER, COMMAND, CUSTOM, DEFAULT
    }
}
