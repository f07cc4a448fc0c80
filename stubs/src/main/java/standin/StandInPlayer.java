// Stand-in for a player on the server: inventory and open view, permissions, experience, and the messages and sounds it received.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID uniqueId;
    private final StandInPlayerInventory inventory = new StandInPlayerInventory(this);
    private final StandInInventory craftingInventory = new StandInInventory(this, InventoryType.CRAFTING, 5, "Crafting");
    private final Set<String> permissions = new LinkedHashSet<>();
    private final List<String> messages = new ArrayList<>();
    private final List<String> sounds = new ArrayList<>();
    private World world;
    private GameMode gameMode;
    private boolean op;
    private boolean online;
    private StandInInventoryView openView;
    private ItemStack cursor;
    private int totalExperience;
    private int level;
    private float exp;

    public StandInPlayer(StandInServer server, String name, UUID uniqueId, World world, GameMode gameMode) {
        this.server = server;
        this.name = name;
        this.uniqueId = uniqueId;
        this.world = world;
        this.gameMode = gameMode;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public World getWorld() {
        return world;
    }

    public void setWorld(World world) {
        this.world = world;
    }

    /**
     * The world's spawn point, where every player stands.
     */
    @Override
    public Location getLocation() {
        return new Location(world, 0, 64, 0);
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode mode) {
        this.gameMode = mode;
    }

    // ---- permissions

    public void setOp(boolean op) {
        this.op = op;
    }

    public void addPermission(String node) {
        permissions.add(node.toLowerCase(Locale.ROOT));
    }

    public void removePermission(String node) {
        permissions.remove(node.toLowerCase(Locale.ROOT));
    }

    /**
     * A granted node, else the node's default from the plug-ins' plugin.yml (true, false, op or
     * not op; op when the node is not declared).
     */
    @Override
    public boolean hasPermission(String node) {
        return permissions.contains(node.toLowerCase(Locale.ROOT)) || server.getPermissionDefault(node, op);
    }

    // ---- messages, sounds, commands

    @Override
    public void sendMessage(String message) {
        synchronized (messages) {
            messages.add(message);
        }
    }

    /**
     * The messages received since the last clearMessages(), as sent (with colour codes).
     */
    public List<String> getMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    public void clearMessages() {
        synchronized (messages) {
            messages.clear();
        }
    }

    /**
     * Each sound played to the player since the last clearSounds(), as "sound volume pitch".
     */
    public List<String> getSounds() {
        synchronized (sounds) {
            return new ArrayList<>(sounds);
        }
    }

    public void clearSounds() {
        synchronized (sounds) {
            sounds.clear();
        }
    }

    @Override
    public void playSound(Location location, String sound, float volume, float pitch) {
        synchronized (sounds) {
            sounds.add(sound + " " + volume + " " + pitch);
        }
    }

    public boolean performCommand(String command) {
        return server.dispatch(this, command);
    }

    // ---- experience

    /**
     * The points from one level to the next, as in Minecraft.
     */
    private int getExpToLevel() {
        if (level >= 30) {
            return 112 + (level - 30) * 9;
        }
        return level >= 15 ? 37 + (level - 15) * 5 : 7 + level * 2;
    }

    @Override
    public int getTotalExperience() {
        return totalExperience;
    }

    /**
     * Sets the total only; level and progress stay as they are, as on a real server.
     */
    @Override
    public void setTotalExperience(int exp) {
        this.totalExperience = exp;
    }

    /**
     * Adds to the total and moves level and progress along (back, for a negative amount).
     */
    @Override
    public void giveExp(int amount) {
        totalExperience = Math.max(0, totalExperience + amount);
        float points = exp * getExpToLevel() + amount;
        while (points >= getExpToLevel()) {
            points -= getExpToLevel();
            level++;
        }
        while (points < 0 && level > 0) {
            level--;
            points += getExpToLevel();
        }
        exp = Math.max(0, points) / getExpToLevel();
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public void setExp(float exp) {
        this.exp = exp;
    }

    // ---- inventory

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    @Deprecated
    public ItemStack getItemInHand() {
        return inventory.getItemInMainHand();
    }

    @Override
    @Deprecated
    public void setItemInHand(ItemStack item) {
        inventory.setItemInMainHand(item);
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        if (openView != null) {
            closeInventory();
        }
        String title = inventory instanceof StandInInventory standIn ? standIn.getTitle() : inventory.getType().name();
        openView = new StandInInventoryView(inventory, this.inventory, this, title);
        return openView;
    }

    /**
     * Fires InventoryCloseEvent for the open view, if any, then closes it; an item on the cursor
     * goes back into the inventory.
     */
    @Override
    public void closeInventory() {
        StandInInventoryView closing = openView;
        if (closing == null) {
            return;
        }
        server.getPluginManager().callEvent(new InventoryCloseEvent(closing));
        if (openView == closing) {
            openView = null;
        }
        if (cursor != null) {
            inventory.addItem(cursor);
            cursor = null;
        }
    }

    @Override
    public InventoryView getOpenInventory() {
        return openView != null ? openView : new StandInInventoryView(craftingInventory, inventory, this, "Crafting");
    }

    /**
     * True while a view other than the player's own is open.
     */
    public boolean hasOpenInventory() {
        return openView != null;
    }

    @Override
    public void updateInventory() {
    }

    /**
     * Clicks a raw slot of the open view (StandInInventoryView.OUTSIDE for outside the window):
     * fires InventoryClickEvent and, unless a listener cancels it, moves items plainly. A shift
     * click moves the stack to the other inventory, DROP drops one item and CONTROL_DROP the
     * stack, a click outside drops the cursor, and any other click picks up, puts down, merges
     * or swaps with the cursor.
     */
    public InventoryClickEvent click(int rawSlot, ClickType click) {
        StandInInventoryView view = (StandInInventoryView) getOpenInventory();
        InventoryClickEvent event = new InventoryClickEvent(view, view.getSlotType(rawSlot), rawSlot, click);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            moveItems(view, rawSlot, click);
        }
        return event;
    }

    private void moveItems(StandInInventoryView view, int rawSlot, ClickType click) {
        if (rawSlot == StandInInventoryView.OUTSIDE) {
            cursor = null;
            return;
        }
        Inventory clicked = view.getInventory(rawSlot);
        int slot = view.convertSlot(rawSlot);
        ItemStack item = clicked.getItem(slot);
        switch (click) {
            case SHIFT_LEFT, SHIFT_RIGHT -> {
                if (item == null) {
                    return;
                }
                Inventory other = clicked == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
                clicked.clear(slot);
                HashMap<Integer, ItemStack> rest = other.addItem(item);
                if (!rest.isEmpty()) {
                    clicked.setItem(slot, rest.get(0));
                }
            }
            case DROP -> {
                if (item != null) {
                    item.setAmount(item.getAmount() - 1);
                    clicked.setItem(slot, item);
                }
            }
            case CONTROL_DROP -> clicked.clear(slot);
            default -> {
                if (cursor == null) {
                    cursor = item;
                    clicked.clear(slot);
                } else if (item == null) {
                    clicked.setItem(slot, cursor);
                    cursor = null;
                } else if (item.isSimilar(cursor)) {
                    int moved = Math.min(cursor.getAmount(), item.getMaxStackSize() - item.getAmount());
                    item.setAmount(item.getAmount() + Math.max(0, moved));
                    cursor.setAmount(cursor.getAmount() - Math.max(0, moved));
                    if (cursor.getAmount() <= 0) {
                        cursor = null;
                    }
                } else {
                    clicked.setItem(slot, cursor);
                    cursor = item;
                }
            }
        }
    }

    @Override
    public String toString() {
        return "Player{name=" + name + "}";
    }
}
