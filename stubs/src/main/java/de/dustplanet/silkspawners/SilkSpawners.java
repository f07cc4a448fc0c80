// Stand-in for the SilkSpawners plug-in: the object SilkUtil is made for.
package de.dustplanet.silkspawners;

import org.bukkit.plugin.java.JavaPlugin;

public class SilkSpawners extends JavaPlugin {
}
