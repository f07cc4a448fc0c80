/*
 * Holds one main-menu entry: its type, display item, slots, target shop id or special element,
 * click commands and the close-on-click flag. Every constructor that does not copy starts with
 * empty command lists, and those not given slots start with an empty slot list. The copy
 * constructor clones the item and the slot list but shares the special element and command lists
 * with its source, which MainMenu.load relies on when it makes one copy per slot.
 * executeAllCommands hands each command to the plugin scheduler rather than dispatching it inline.
 */
package net.galrevan.shopgui.shop;

import java.util.ArrayList;
import java.util.List;

import net.galrevan.shopgui.ShopGuiPlugin;
import net.galrevan.shopgui.gui.element.special.GuiSpecialElement;
import net.galrevan.shopgui.shop.ShopManager.MainMenuItemType;
import net.galrevan.shopguiplus.libs.folialib.impl.PlatformScheduler;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class MainMenuItem {

	/**
	 * Taken from the plugin when the item is constructed, so ShopGuiPlugin.scheduler() must
	 * already be available by then.
	 */
	private PlatformScheduler scheduler = ShopGuiPlugin.scheduler();

    private MainMenuItemType type;
    private ItemStack item;
    private List<Integer> slots;
    private String shopId;
    private GuiSpecialElement specialElement;
    private List<String> commandsOnClick;
    private List<String> commandsOnClickConsole;
    private boolean closeGuiOnClick;

    /**
     * Used for special entries, which leaves item null.
     */
    public MainMenuItem(MainMenuItemType type) {
        this.type = type;
        this.slots = new ArrayList<>();
        this.commandsOnClick = new ArrayList<>();
        this.commandsOnClickConsole = new ArrayList<>();
        this.closeGuiOnClick = false;
    }

    public MainMenuItem(MainMenuItemType type, ItemStack item) {
        this.type = type;
        this.item = item;
        this.slots = new ArrayList<>();
        this.commandsOnClick = new ArrayList<>();
        this.commandsOnClickConsole = new ArrayList<>();
        this.closeGuiOnClick = false;
    }

    /**
     * The given list is stored as is, not copied, so later changes to it through setSlot also
     * reach the caller's list.
     */
    public MainMenuItem(MainMenuItemType type, List<Integer> slots) {
        this.type = type;
        this.slots = slots;
        this.commandsOnClick = new ArrayList<>();
        this.commandsOnClickConsole = new ArrayList<>();
        this.closeGuiOnClick = false;
    }

    public MainMenuItem(MainMenuItemType type, ItemStack item, List<Integer> slots) {
        this.type = type;
        this.item = item;
        this.slots = slots;
        this.commandsOnClick = new ArrayList<>();
        this.commandsOnClickConsole = new ArrayList<>();
        this.closeGuiOnClick = false;
    }

    /**
     * The cloned item and the new slot list let setSlot on a copy leave the source unchanged. The
     * command lists and the special element are the same objects, so changing one changes every
     * copy.
     */
    public MainMenuItem(MainMenuItem other) {
        this.type = other.type;
        this.item = other.item != null ? other.item.clone() : null;
        this.slots = new ArrayList<>(other.slots);
        this.shopId = other.shopId;
        this.specialElement = other.specialElement;
        this.commandsOnClick = other.commandsOnClick;
        this.commandsOnClickConsole = other.commandsOnClickConsole;
        this.closeGuiOnClick = other.closeGuiOnClick;
    }

    public MainMenuItemType getType() {
        return type;
    }

    public void setType(MainMenuItemType type) {
        this.type = type;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    @Deprecated
    public int getSlot() {
        // Throws IndexOutOfBoundsException when the slot list is empty, and otherwise ignores any
        // slots after the first.
        return slots.get(0);
    }

    public List<Integer> getSlots() {
        return slots;
    }

    @Deprecated
    public void setSlot(int slot) {
        // Mutates the current list in place instead of replacing it, so it throws if that list was
        // supplied as an immutable list.
        slots.clear();
        slots.add(slot);
    }

    public void setSlots(List<Integer> slots) {
        this.slots = slots;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public GuiSpecialElement getSpecialElement() {
        return specialElement;
    }

    public void setSpecialElement(GuiSpecialElement specialElement) {
        this.specialElement = specialElement;
    }

    public List<String> getCommandsOnClick() {
        return commandsOnClick;
    }

    public void setCommandsOnClick(List<String> commandsOnClick) {
        this.commandsOnClick = commandsOnClick;
    }

    public List<String> getCommandsOnClickConsole() {
        return commandsOnClickConsole;
    }

    public void setCommandsOnClickConsole(List<String> commandsOnClickConsole) {
        this.commandsOnClickConsole = commandsOnClickConsole;
    }

    public boolean isCloseGuiOnClick() {
        return closeGuiOnClick;
    }

    public void setCloseGuiOnClick(boolean closeGuiOnClick) {
        this.closeGuiOnClick = closeGuiOnClick;
    }

    /**
     * Each command has %PLAYER% replaced with the player's name. Player commands are queued on the
     * scheduler for the player's entity and dispatched as that player, while console commands are
     * queued for the next tick and dispatched as the console. Each command runs as a separate
     * task, and their order relative to each other is left to the scheduler.
     */
    public void executeAllCommands(Player player) {
        for (String playerCommand : this.commandsOnClick) {
            scheduler.runAtEntity(player, task ->
				Bukkit.dispatchCommand(player, playerCommand.replace("%PLAYER%", player.getName())));
        }

        for (String consoleCommand : this.commandsOnClickConsole) {
            scheduler.runNextTick(task ->
				Bukkit.dispatchCommand(Bukkit.getConsoleSender(), consoleCommand.replace("%PLAYER%", player.getName())));
        }
    }
}
