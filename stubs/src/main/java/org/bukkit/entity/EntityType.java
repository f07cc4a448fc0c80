// Stand-in for the Bukkit EntityType: the mobs (with their id name and old numeric id) and the player.
package org.bukkit.entity;

import java.util.Locale;

public enum EntityType {
    ELDER_GUARDIAN(4), WITHER_SKELETON(5), STRAY(6), HUSK(23), ZOMBIE_VILLAGER(27), EVOKER(34), VEX(35),
    VINDICATOR(36), CREEPER(50), SKELETON(51), SPIDER(52), GIANT(53), ZOMBIE(54), SLIME(55), GHAST(56),
    ZOMBIFIED_PIGLIN(57), ENDERMAN(58), CAVE_SPIDER(59), SILVERFISH(60), BLAZE(61), MAGMA_CUBE(62),
    ENDER_DRAGON(63), WITHER(64), BAT(65), WITCH(66), ENDERMITE(67), GUARDIAN(68), SHULKER(69),
    PIG(90), SHEEP(91), COW(92), CHICKEN(93), SQUID(94), WOLF(95), MOOSHROOM(96), SNOW_GOLEM(97), OCELOT(98),
    IRON_GOLEM(99), HORSE(100), RABBIT(101), POLAR_BEAR(102), LLAMA(103), PARROT(105), VILLAGER(120),
    /** Players have no numeric id. */
    PLAYER(-1);

    private final short typeId;

    EntityType(int typeId) {
        this.typeId = (short) typeId;
    }

    /**
     * The id name, e.g. "cave_spider".
     */
    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public short getTypeId() {
        return typeId;
    }

    /**
     * Matches the id name ignoring case; null when unknown.
     */
    public static EntityType fromName(String name) {
        for (EntityType type : values()) {
            if (type.getName().equalsIgnoreCase(name)) return type;
        }
        return null;
    }

    /**
     * Null when no type has the id.
     */
    public static EntityType fromId(int id) {
        for (EntityType type : values()) {
            if (id >= 0 && type.typeId == id) return type;
        }
        return null;
    }
}
