/*
 * Holds one main-menu entry: its type, display item, inventory slot, an optional shop id and two
 * command lists. executeAllCommands runs the entry's commands when a player picks it. First it
 * runs the player list with the player as sender, then the console list with the console as
 * sender. In both lists every %PLAYER% is replaced by the clicking player's name.
 */
package net.galrevan.shopgui.shop;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class MainMenuItem {
    private ShopManager.MainMenuItemType type;
    private ItemStack item;
    private int slot;
    private String shopId;
    private List<String> commandsOnClick;
    private List<String> commandsOnClickConsole;

    public MainMenuItem(ShopManager.MainMenuItemType type, ItemStack item, int slot) {
        this.type = type;
        this.item = item;
        this.slot = slot;

        // Both lists start empty, so executeAllCommands dispatches nothing when no commands are
        // configured.
        this.commandsOnClick = new ArrayList<>();
        this.commandsOnClickConsole = new ArrayList<>();
    }

    public ShopManager.MainMenuItemType getType() {
        return type;
    }

    public void setType(ShopManager.MainMenuItemType type) {
        this.type = type;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public List<String> getCommandsOnClick() {
        return commandsOnClick;
    }

    /**
     * The given list is kept by reference, so later changes to it change what executeAllCommands
     * runs.
     */
    public void setCommandsOnClick(List<String> commandsOnClick) {
        this.commandsOnClick = commandsOnClick;
    }

    public List<String> getCommandsOnClickConsole() {
        return commandsOnClickConsole;
    }

    public void setCommandsOnClickConsole(List<String> commandsOnClickConsole) {
        this.commandsOnClickConsole = commandsOnClickConsole;
    }

    /**
     * Player-list commands are checked against that player's own permissions, while console-list
     * commands are not. For example, "give %PLAYER% diamond" clicked by a player named Alex runs
     * as "give Alex diamond".
     */
    public void executeAllCommands(Player player) {
        for (String command : commandsOnClick) {
            Bukkit.dispatchCommand(player, command.replace("%PLAYER%", player.getName()));
        }

        for (String command : commandsOnClickConsole) {
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("%PLAYER%", player.getName()));
        }
    }
}
