// Stand-in for the PickUpSpawners plug-in: only its presence is looked at.
package com.pickupspawners;

import org.bukkit.plugin.java.JavaPlugin;

public class PickUpSpawners extends JavaPlugin {
}
