// Stand-in for the Bukkit Repairable meta: the anvil repair cost.
package org.bukkit.inventory.meta;

public interface Repairable extends ItemMeta {

    int getRepairCost();

    void setRepairCost(int cost);
}
