// Stand-in for a player the server knows by name and UUID while the player is not online.
package standin;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class StandInOfflinePlayer implements OfflinePlayer {
    private final StandInServer server;
    private final String name;
    private final UUID uniqueId;

    public StandInOfflinePlayer(StandInServer server, String name, UUID uniqueId) {
        this.server = server;
        this.name = name;
        this.uniqueId = uniqueId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean isOnline() {
        return getPlayer() != null;
    }

    @Override
    public Player getPlayer() {
        return server.getPlayer(uniqueId);
    }

    @Override
    public String toString() {
        // This stub shows the name, whereas CraftBukkit's offline player shows its class name and
        // UUID.
        return "OfflinePlayer{name=" + name + "}";
    }
}
