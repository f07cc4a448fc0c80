// Stand-in for the ExecutableBlocks plug-in: reads its blocks from items.yml on enable, then calls the post-load event.
package com.ssomar.executableblocks;

import com.ssomar.executableblocks.executableblocks.ExecutableBlocksManager;
import com.ssomar.score.api.executableblocks.load.ExecutableBlocksPostLoadEvent;

import org.bukkit.plugin.java.JavaPlugin;

import standin.OutsidePlugins;

/**
 * items.yml: items: { magic_ore: { material: DIAMOND_ORE, name: "&bMagic Ore" } }.
 */
public class ExecutableBlocks extends JavaPlugin {
    private static ExecutableBlocks instance;

    private ExecutableBlocksManager executableBlocksManager;

    /**
     * The plug-in enabled last, which the static API goes to.
     */
    public static ExecutableBlocks getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
        executableBlocksManager = new ExecutableBlocksManager(OutsidePlugins.readDefinitions(this, "items"));
        getServer().getPluginManager().callEvent(new ExecutableBlocksPostLoadEvent());
    }

    public ExecutableBlocksManager getExecutableBlocksManager() {
        return executableBlocksManager;
    }
}
