// Stand-in for FoliaLib (relocated): gives a plug-in its scheduler; on this server that is the Bukkit scheduler.
package net.galrevan.shopguiplus.libs.folialib;

import net.galrevan.shopguiplus.libs.folialib.impl.PlatformScheduler;

import org.bukkit.plugin.java.JavaPlugin;

public class FoliaLib {
    private final PlatformScheduler scheduler;

    public FoliaLib(JavaPlugin plugin) {
        this.scheduler = new PlatformScheduler(plugin);
    }

    public PlatformScheduler getScheduler() {
        return scheduler;
    }
}
