package net.galrevan.shopgui;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.GameMode;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

import standin.OutsidePlugins;
import standin.StandInEconomy;
import standin.StandInPlayer;
import standin.StandInServer;

/**
 * Boots the stand-in server with the plug-in loaded from its plugin.yml (the build's classes
 * folder), as the console start does, and drives it the way a player or the console would.
 */
public class TestServer implements AutoCloseable {

    public static final String NAME = "ShopGUI";

    public final StandInServer server;
    public final File dataFolder;
    public JavaPlugin plugin;
    private final Map<String, YamlConfiguration> configs = new TreeMap<>();

    /**
     * The outside plug-ins named are added and enabled first; nothing of the shop plug-in runs
     * before start().
     */
    public TestServer(File root, String... outsidePlugins) {
        server = new StandInServer(root);
        dataFolder = new File(new File(root, "plugins"), NAME);
        for (String name : outsidePlugins) {
            server.enablePlugin(server.addPlugin(name, OutsidePlugins.create(name)));
        }
    }

    /**
     * Sets a value in one of the plug-in's YAML files (its shipped default as the base) before
     * start(); a null value removes the key.
     */
    public TestServer set(String file, String path, Object value) {
        config(file).set(path, value);
        return this;
    }

    public YamlConfiguration config(String file) {
        return configs.computeIfAbsent(file, name -> {
            File existing = new File(dataFolder, name);
            if (existing.exists()) return YamlConfiguration.loadConfiguration(existing);
            try (Reader reader = new InputStreamReader(getClass().getResourceAsStream("/" + name), StandardCharsets.UTF_8)) {
                return YamlConfiguration.loadConfiguration(reader);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * Writes the changed files, loads and enables the plug-in, then the plug-ins given, which
     * depend on it and so are enabled after it, before the first tick.
     */
    public TestServer start(JavaPlugin... dependents) {
        writeConfigs();
        plugin = server.loadPlugin(new File(System.getProperty("shopgui.plugin", "target/classes")));
        server.enablePlugin(plugin);
        for (JavaPlugin dependent : dependents) {
            server.enablePlugin(server.addPlugin(dependent.getClass().getSimpleName(), dependent));
        }
        server.runAllTasks();
        return this;
    }

    public void writeConfigs() {
        dataFolder.mkdirs();
        configs.forEach((name, config) -> {
            try {
                config.save(new File(dataFolder, name));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        configs.clear();
    }

    public ShopGuiPlugin shopGui() {
        return (ShopGuiPlugin) plugin;
    }

    public StandInPlayer join(String name) {
        return join(name, "world", GameMode.SURVIVAL);
    }

    public StandInPlayer join(String name, String world, GameMode mode) {
        StandInPlayer player = server.join(name, world, mode);
        server.runAllTasks();
        player.clearMessages();
        player.clearSounds();
        return player;
    }

    /**
     * Runs a command line (without the slash) as the player or, for null, the console.
     */
    public void command(StandInPlayer player, String line) {
        server.dispatch(player == null ? server.getConsoleSender() : player, line);
        server.runAllTasks();
    }

    /**
     * The messages received since last asked, colour codes removed.
     */
    public List<String> messages(StandInPlayer player) {
        List<String> messages = new ArrayList<>();
        List<String> received = player == null ? server.getConsoleSender().getMessages() : player.getMessages();
        received.forEach(message -> messages.add(message.replaceAll("§.", "")));
        if (player == null) server.getConsoleSender().clearMessages();
        else player.clearMessages();
        return messages;
    }

    public String lastMessage(StandInPlayer player) {
        List<String> messages = messages(player);
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /**
     * Puts the item in the player's hand, runs /sell hand and returns the answer.
     */
    public String sellHand(StandInPlayer player, ItemStack item) {
        player.getInventory().setItemInMainHand(item);
        command(player, "sell hand");
        return lastMessage(player);
    }

    public void click(StandInPlayer player, int slot, ClickType type) {
        player.click(slot, type);
        server.runAllTasks();
    }

    public void click(StandInPlayer player, int slot) {
        click(player, slot, ClickType.LEFT);
    }

    /**
     * The open menu's title, colour codes removed, or null when the player has none open.
     */
    public String title(StandInPlayer player) {
        return player.hasOpenInventory() ? player.getOpenInventory().getTitle().replaceAll("§.", "") : null;
    }

    public Inventory gui(StandInPlayer player) {
        return player.getOpenInventory().getTopInventory();
    }

    public static String name(ItemStack item) {
        return item.getItemMeta().getDisplayName().replaceAll("§.", "");
    }

    public static List<String> lore(ItemStack item) {
        List<String> lore = new ArrayList<>();
        item.getItemMeta().getLore().forEach(line -> lore.add(line.replaceAll("§.", "")));
        return lore;
    }

    /**
     * The number of items of a material in the player's inventory.
     */
    public static int count(StandInPlayer player, org.bukkit.Material material) {
        int count = 0;
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null && item.getType() == material) count += item.getAmount();
        }
        return count;
    }

    public boolean logged(String text) {
        return server.getLog().stream().anyMatch(line -> line.contains(text));
    }

    public double balance(StandInPlayer player, String economyPlugin) {
        return ((StandInEconomy) server.getPluginManager().getPlugin(economyPlugin)).getBalance(player);
    }

    public void setBalance(StandInPlayer player, String economyPlugin, double amount) {
        ((StandInEconomy) server.getPluginManager().getPlugin(economyPlugin)).setBalance(player, amount);
    }

    @Override
    public void close() {
        server.shutdown();
    }
}
