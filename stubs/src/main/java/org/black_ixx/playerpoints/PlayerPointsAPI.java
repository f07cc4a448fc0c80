// Stand-in for the PlayerPoints API: whole-number points per player id, in memory.
package org.black_ixx.playerpoints;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PlayerPointsAPI {
    private final Map<UUID, Integer> points = new HashMap<>();

    /**
     * The player's points; 0 for a player who never had any.
     */
    public int look(UUID playerId) {
        return points.getOrDefault(playerId, 0);
    }

    public boolean give(UUID playerId, int amount) {
        points.put(playerId, look(playerId) + amount);
        return true;
    }

    /**
     * Takes nothing and returns false when the player has fewer points than the amount.
     */
    public boolean take(UUID playerId, int amount) {
        if (look(playerId) < amount) {
            return false;
        }
        points.put(playerId, look(playerId) - amount);
        return true;
    }

    public boolean set(UUID playerId, int amount) {
        points.put(playerId, amount);
        return true;
    }
}
