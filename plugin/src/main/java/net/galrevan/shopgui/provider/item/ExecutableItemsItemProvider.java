/*
 * Exposes ExecutableItems items to the shop. loadItem builds a stack from an id under the
 * executableItems key, isValidItem asks the manager whether a stack is an executable item, and
 * compare matches two stacks by item id. All three read the manager field. hook fills that field
 * either in the constructor, when the plugin is already enabled, or on the plugin's post-load
 * event, and ready follows that state. The instance must be registered as a Bukkit listener for
 * the event to arrive.
 */
package net.galrevan.shopgui.provider.item;

import com.ssomar.score.api.executableitems.ExecutableItemsAPI;
import com.ssomar.score.api.executableitems.config.ExecutableItemInterface;
import com.ssomar.score.api.executableitems.config.ExecutableItemsManagerInterface;
import com.ssomar.score.api.executableitems.load.ExecutableItemsPostLoadEvent;

import java.util.Optional;

import net.galrevan.shopgui.util.Constants;
import net.galrevan.shopgui.util.PluginUtils;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;

public class ExecutableItemsItemProvider extends ItemProvider implements Listener {
    /**
     * Null until hook runs; every item method here dereferences it.
     */
    private ExecutableItemsManagerInterface executableItemsManager;

    public ExecutableItemsItemProvider() {
        super("ExecutableItems");

        if(PluginUtils.isPluginEnabled(Constants.PLUGIN_EXECUTABLEITEMS)){
            hook();
        } else {
            // Keeps the provider unusable until the post-load event triggers hook.
            ready = false;
        }
    }

    @Override
    public boolean isValidItem(ItemStack itemStack) {
        return this.executableItemsManager.getExecutableItem(itemStack).isPresent();
    }

    @Override
    public ItemStack loadItem(ConfigurationSection section) {
        String executableItems = section.getString("executableItems");
        if (executableItems == null) return null;

        // Builds a stack of amount 1. An unknown id leaves the Optional empty, so the method
        // returns null.
        return this.executableItemsManager.getExecutableItem(executableItems).map(executableItem -> executableItem.buildItem(1, Optional.empty())).orElse(null);
    }

    @Override
    public boolean compare(ItemStack item1, ItemStack item2) {
        if (isValidItem(item1) && isValidItem(item2)) {
            Optional<ExecutableItemInterface> executableItem1 = this.executableItemsManager.getExecutableItem(item1);
            Optional<ExecutableItemInterface> executableItem2 = this.executableItemsManager.getExecutableItem(item2);

            if (executableItem1.isEmpty() || executableItem2.isEmpty()) return false;
            return executableItem1.get().getId().equals(executableItem2.get().getId());
        }

        // A pair where either stack is not an executable item counts as matching, so only two
        // executable items with different ids fail.
        return true;
    }

    @EventHandler
    public void onExecutableItemsPostLoad(ExecutableItemsPostLoadEvent executableItemsPostLoadEvent) {
        // Each load event fetches the manager again and sets ready, which covers the case where
        // the plugin was not enabled when this provider was constructed.
        this.hook();
    }

    private void hook() {
        this.executableItemsManager = ExecutableItemsAPI.getExecutableItemsManager();
        this.ready = true;
    }
}
