// Stand-in for the ExecutableItems plug-in: reads its items from items.yml on enable, then calls the post-load event.
package com.ssomar.executableitems;

import com.ssomar.executableitems.executableitems.ExecutableItemsManager;
import com.ssomar.score.api.executableitems.load.ExecutableItemsPostLoadEvent;

import org.bukkit.plugin.java.JavaPlugin;

import standin.OutsidePlugins;

/**
 * items.yml: items: { fire_wand: { material: BLAZE_ROD, name: "&6Fire Wand" } }.
 */
public class ExecutableItems extends JavaPlugin {
    private static ExecutableItems instance;

    private ExecutableItemsManager executableItemsManager;

    /**
     * The plug-in enabled last, which the static API goes to.
     */
    public static ExecutableItems getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
        executableItemsManager = new ExecutableItemsManager(OutsidePlugins.readDefinitions(this, "items"));
        getServer().getPluginManager().callEvent(new ExecutableItemsPostLoadEvent());
    }

    public ExecutableItemsManager getExecutableItemsManager() {
        return executableItemsManager;
    }
}
