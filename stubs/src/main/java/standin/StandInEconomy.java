// Stand-in for an economy plug-in's own admin side: reading and setting a player's balance from the console.
package standin;

import org.bukkit.OfflinePlayer;

public interface StandInEconomy {

    /**
     * The name the console knows this economy by (vault, playerpoints, tokenmanager, mysqltokens, excellenteconomy).
     */
    String getEconomyName();

    double getBalance(OfflinePlayer player);

    void setBalance(OfflinePlayer player, double amount);
}
