/*
 * Extends the external spawner provider contract with one hook method that takes a Bukkit plugin.
 */
package net.galrevan.shopgui.bridge.silkspawners.spawner;

import net.galrevan.shopgui.spawner.external.provider.ExternalSpawnerProvider;

import org.bukkit.plugin.Plugin;

public interface SilkSpawnersProvider extends ExternalSpawnerProvider {

    void hookIntoSilkSpawners(Plugin plugin);

}
