/*
 * Exposes ExecutableBlocks items to the shop. loadItem builds a stack from an id in the config,
 * isValidItem asks the manager whether a stack is an executable block, and compare matches two
 * stacks by block id. All three read the manager field. hook sets that field, either in the
 * constructor when the plugin is already enabled or later when its post-load event fires, and
 * ready tracks that state. The post-load event only reaches this instance if it is registered as a
 * Bukkit listener.
 */
package net.galrevan.shopgui.provider.item;

import com.ssomar.executableblocks.api.ExecutableBlocksAPI;
import com.ssomar.executableblocks.executableblocks.ExecutableBlocksManager;
import com.ssomar.score.api.executableblocks.config.ExecutableBlockInterface;
import com.ssomar.score.api.executableblocks.load.ExecutableBlocksPostLoadEvent;

import java.util.Optional;

import net.galrevan.shopgui.util.Constants;
import net.galrevan.shopgui.util.PluginUtils;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;

public class ExecutableBlocksItemProvider extends ItemProvider implements Listener {
    /**
     * Stays null until hook runs; isValidItem, loadItem and compare all dereference it.
     */
    private ExecutableBlocksManager executableBlocksManager;

    public ExecutableBlocksItemProvider() {
        super("ExecutableBlocks");

        if(PluginUtils.isPluginEnabled(Constants.PLUGIN_EXECUTABLEBLOCKS)){
            hook();
        } else {
            // Marks the provider unusable until the post-load event calls hook.
            ready = false;
        }
    }

    @Override
    public boolean isValidItem(ItemStack itemStack) {
        return this.executableBlocksManager.getExecutableBlock(itemStack).isPresent();
    }

    @Override
    public ItemStack loadItem(ConfigurationSection section) {
        String executableBlocks = section.getString("executableBlocks");
        if (executableBlocks == null) return null;

        // Builds a stack of amount 1. An unknown id gives an empty Optional, so null is returned.
        return this.executableBlocksManager.getExecutableBlock(executableBlocks).map(eb -> eb.buildItem(1, Optional.empty())).orElse(null);
    }

    @Override
    public boolean compare(ItemStack item1, ItemStack item2) {
        if (isValidItem(item1) && isValidItem(item2)) {
            Optional<ExecutableBlockInterface> eb1 = this.executableBlocksManager.getExecutableBlock(item1);
            Optional<ExecutableBlockInterface> eb2 = this.executableBlocksManager.getExecutableBlock(item2);

            if (eb1.isEmpty() || eb2.isEmpty()) return false;
            return eb1.get().getId().equals(eb2.get().getId());
        }

        // If either stack is not an executable block, the pair counts as matching, so only two
        // blocks with different ids are rejected.
        return true;
    }

    @EventHandler
    public void onExecutableBlockPostLoad(ExecutableBlocksPostLoadEvent executableBlocksPostLoadEvent) {
        // Fetches the manager again on each load event. This also sets ready when the plugin was
        // not enabled at construction.
        this.hook();
    }

    private void hook() {
        this.executableBlocksManager = ExecutableBlocksAPI.getExecutableBlocksManager();
        this.ready = true;
    }
}
