// Stand-in for the server API: the common mob types.
package org.bukkit.entity;

public enum EntityType {
    ZOMBIE, SKELETON, CREEPER, SPIDER, ENDERMAN, SLIME, WITCH, COW, PIG, SHEEP, CHICKEN,
    VILLAGER, IRON_GOLEM, WITHER, ENDER_DRAGON
}
