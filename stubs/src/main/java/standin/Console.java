// Stand-in for a server's console start: loads a plug-in jar with the named outside plug-ins and reads console lines from standard input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Usage: {@code java -cp <stubs jar and server libraries> standin.Console <plugin jar> [OutsidePluginName ...]}.
 * The server folder is ./server, or the one named by the system property "standin.dir".
 */
public final class Console {
    private static final Pattern PLAYER_COMMAND = Pattern.compile("^([^\\s:]+):(?:\\s+/?|/)(.*)$");
    private static final String HELP = String.join(System.lineSeparator(),
            "help",
            "join <player> [world] [gamemode]",
            "quit <player>",
            "<player>: /<command line>",
            "give <player> <MATERIAL> [amount] [name=<text, _ for spaces>] [damage=<n>] [mob=<ENTITY>] [enchant=<NAME>:<level>]",
            "hold <player> <slot 0-8>",
            "sethand <player> <MATERIAL> [amount] [options as for give]",
            "perm <player> <node> | unperm <player> <node> | op <player>",
            "gui <player>",
            "inv <player>",
            "msgs <player>",
            "click <player> <slot> [LEFT|RIGHT|SHIFT_LEFT|SHIFT_RIGHT|MIDDLE|DROP|...]",
            "close <player>",
            "balance <player> [economy] [amount]",
            "tick [n]",
            "stop",
            "anything else: a console command, e.g. shop reload");

    private final StandInServer server;

    public Console(StandInServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.out.println("Usage: java -cp <stubs jar and server libraries> standin.Console <plugin jar> [OutsidePluginName ...]");
            System.exit(2);
        }
        StandInServer server = new StandInServer(new File(System.getProperty("standin.dir", "server")));
        for (String name : Arrays.copyOfRange(args, 1, args.length)) {
            JavaPlugin outside = OutsidePlugins.create(name);
            if (outside == null) {
                System.out.println("Unknown outside plug-in: " + name + " (known: " + String.join(", ", OutsidePlugins.names()) + ")");
                continue;
            }
            String canonical = OutsidePlugins.names().stream().filter(name::equalsIgnoreCase).findFirst().orElse(name);
            server.addPlugin(canonical, outside);
        }
        for (Plugin plugin : server.getPluginManager().getPlugins()) {
            server.enablePlugin(plugin);
        }
        server.enablePlugin(server.loadPlugin(new File(args[0])));
        server.runAllTasks();

        Console console = new Console(server);
        boolean echo = System.console() == null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (echo) {
                System.out.println("> " + line);
            }
            if (line.equals("stop")) {
                break;
            }
            console.run(line);
            server.runAllTasks();
        }
        server.shutdown();
        System.exit(0);
    }

    /**
     * Runs one console line (see help); what it shows goes to standard output.
     */
    public void run(String line) {
        try {
            Matcher playerCommand = PLAYER_COMMAND.matcher(line);
            if (playerCommand.matches()) {
                StandInPlayer player = onlinePlayer(playerCommand.group(1));
                if (player != null) {
                    player.performCommand(playerCommand.group(2));
                }
                return;
            }
            String[] args = line.split(" +");
            switch (args[0].toLowerCase(Locale.ROOT)) {
                case "help" -> System.out.println(HELP);
                case "join" -> {
                    need(args, 2);
                    GameMode mode = args.length > 3 ? GameMode.valueOf(args[3].toUpperCase(Locale.ROOT)) : GameMode.SURVIVAL;
                    StandInPlayer player = server.join(args[1], args.length > 2 ? args[2] : StandInServer.DEFAULT_WORLD, mode);
                    System.out.println(player.getName() + " joined " + player.getWorld().getName() + " in " + player.getGameMode());
                }
                case "quit" -> {
                    need(args, 2);
                    server.quit(args[1]);
                    System.out.println(args[1] + " left");
                }
                case "give", "sethand" -> {
                    need(args, 3);
                    StandInPlayer player = player(args[1]);
                    if (player == null) {
                        return;
                    }
                    ItemStack item = buildItem(Arrays.copyOfRange(args, 2, args.length));
                    if (args[0].equalsIgnoreCase("sethand")) {
                        player.getInventory().setItemInMainHand(item);
                    } else {
                        HashMap<Integer, ItemStack> leftover = player.getInventory().addItem(item);
                        leftover.values().forEach(rest -> System.out.println("No room for " + rest.getAmount() + " " + rest.getType()));
                    }
                }
                case "hold" -> {
                    need(args, 3);
                    StandInPlayer player = player(args[1]);
                    if (player != null) {
                        player.getInventory().setHeldItemSlot(Integer.parseInt(args[2]));
                    }
                }
                case "perm", "unperm" -> {
                    need(args, 3);
                    StandInPlayer player = player(args[1]);
                    if (player != null && args[0].equalsIgnoreCase("perm")) {
                        player.addPermission(args[2]);
                    } else if (player != null) {
                        player.removePermission(args[2]);
                    }
                }
                case "op" -> {
                    need(args, 2);
                    StandInPlayer player = player(args[1]);
                    if (player != null) {
                        player.setOp(true);
                    }
                }
                case "gui" -> {
                    need(args, 2);
                    StandInPlayer player = player(args[1]);
                    if (player == null) {
                        return;
                    }
                    if (!player.hasOpenInventory()) {
                        System.out.println(player.getName() + " has no inventory open");
                        return;
                    }
                    InventoryView view = player.getOpenInventory();
                    System.out.println(ChatColor.stripColor(view.getTitle()));
                    printSlots(view.getTopInventory());
                }
                case "inv" -> {
                    need(args, 2);
                    StandInPlayer player = player(args[1]);
                    if (player != null) {
                        System.out.println(player.getName() + "'s inventory (held slot " + player.getInventory().getHeldItemSlot() + ")");
                        printSlots(player.getInventory());
                    }
                }
                case "msgs" -> {
                    need(args, 2);
                    StandInPlayer player = player(args[1]);
                    if (player != null) {
                        player.getMessages().forEach(message -> System.out.println(ChatColor.stripColor(message)));
                        player.getSounds().forEach(sound -> System.out.println("sound: " + sound));
                        player.clearMessages();
                        player.clearSounds();
                    }
                }
                case "click" -> {
                    need(args, 3);
                    StandInPlayer player = onlinePlayer(args[1]);
                    if (player != null) {
                        ClickType type = args.length > 3 ? ClickType.valueOf(args[3].toUpperCase(Locale.ROOT)) : ClickType.LEFT;
                        boolean cancelled = player.click(Integer.parseInt(args[2]), type).isCancelled();
                        System.out.println(player.getName() + " clicked " + args[2] + " " + type + (cancelled ? " (cancelled)" : ""));
                    }
                }
                case "close" -> {
                    need(args, 2);
                    StandInPlayer player = onlinePlayer(args[1]);
                    if (player != null) {
                        player.closeInventory();
                    }
                }
                case "balance" -> {
                    need(args, 2);
                    balance(args);
                }
                case "tick" -> {
                    if (args.length > 1) {
                        for (int i = Integer.parseInt(args[1]); i > 0; i--) {
                            server.tick();
                        }
                    } else {
                        server.runAllTasks();
                    }
                }
                default -> server.dispatch(server.getConsoleSender(), line);
            }
        } catch (IllegalArgumentException ex) {
            System.out.println("Error: " + ex.getMessage());
        }
    }

    private static void need(String[] args, int count) {
        if (args.length < count) {
            throw new IllegalArgumentException("missing arguments, see help");
        }
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = server.getStandInPlayer(name);
        if (player == null) {
            System.out.println("No player " + name + " has joined");
        }
        return player;
    }

    private StandInPlayer onlinePlayer(String name) {
        StandInPlayer player = player(name);
        if (player != null && !player.isOnline()) {
            System.out.println(name + " is not online");
            return null;
        }
        return player;
    }

    /**
     * MATERIAL [amount] [name=..] [damage=..] [mob=..] [enchant=NAME:level]...
     */
    private static ItemStack buildItem(String[] args) {
        Material material = Material.getMaterial(args[0].toUpperCase(Locale.ROOT));
        if (material == null) {
            throw new IllegalArgumentException("unknown material " + args[0]);
        }
        int first = 1;
        int amount = 1;
        if (args.length > 1 && args[1].matches("\\d+")) {
            amount = Integer.parseInt(args[1]);
            first = 2;
        }
        ItemStack item = new ItemStack(material, amount);
        for (String option : Arrays.copyOfRange(args, first, args.length)) {
            int equals = option.indexOf('=');
            String key = equals < 0 ? option : option.substring(0, equals).toLowerCase(Locale.ROOT);
            String value = equals < 0 ? "" : option.substring(equals + 1);
            switch (key) {
                case "name" -> {
                    ItemMeta meta = item.getItemMeta();
                    meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', value.replace('_', ' ')));
                    item.setItemMeta(meta);
                }
                case "damage" -> item.setDurability(Short.parseShort(value));
                case "mob" -> {
                    EntityType type = EntityType.valueOf(value.toUpperCase(Locale.ROOT));
                    if (!(item.getItemMeta() instanceof BlockStateMeta meta) || !(meta.getBlockState() instanceof CreatureSpawner spawner)) {
                        throw new IllegalArgumentException("mob= needs a spawner");
                    }
                    spawner.setSpawnedType(type);
                    meta.setBlockState(spawner);
                    item.setItemMeta(meta);
                }
                case "enchant" -> {
                    String[] parts = value.split(":");
                    Enchantment enchantment = Enchantment.getByName(parts[0].toUpperCase(Locale.ROOT));
                    if (enchantment == null) {
                        throw new IllegalArgumentException("unknown enchantment " + parts[0]);
                    }
                    item.addUnsafeEnchantment(enchantment, parts.length > 1 ? Integer.parseInt(parts[1]) : 1);
                }
                default -> throw new IllegalArgumentException("unknown option " + option);
            }
        }
        return item;
    }

    /**
     * Each non-empty slot as "slot: MATERIAL xAmount "name" [lore | lore]".
     */
    private static void printSlots(Inventory inventory) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) {
                System.out.println(slot + ": " + describe(item));
            }
        }
    }

    public static String describe(ItemStack item) {
        StringBuilder text = new StringBuilder(item.getType() + " x" + item.getAmount());
        if (item.hasItemMeta()) {
            ItemMeta meta = item.getItemMeta();
            if (meta.hasDisplayName()) {
                text.append(" \"").append(ChatColor.stripColor(meta.getDisplayName())).append('"');
            }
            if (meta.hasLore()) {
                List<String> lore = meta.getLore().stream().map(ChatColor::stripColor).toList();
                text.append(" [").append(String.join(" | ", lore)).append(']');
            }
        }
        return text.toString();
    }

    /**
     * With no economy, each present economy's balance (and "exp", the total experience); with an
     * economy, its balance; with an amount too, sets it first.
     */
    private void balance(String[] args) {
        StandInPlayer player = player(args[1]);
        if (player == null) {
            return;
        }
        OfflinePlayer account = server.getOfflinePlayer(player.getUniqueId());
        String wanted = args.length > 2 ? args[2] : null;
        boolean found = false;
        for (Plugin plugin : server.getPluginManager().getPlugins()) {
            if (plugin instanceof StandInEconomy economy && plugin.isEnabled() && (wanted == null || economy.getEconomyName().equalsIgnoreCase(wanted))) {
                if (args.length > 3) {
                    economy.setBalance(account, Double.parseDouble(args[3]));
                }
                System.out.println(economy.getEconomyName() + ": " + economy.getBalance(account));
                found = true;
            }
        }
        if (wanted == null || wanted.equalsIgnoreCase("exp")) {
            if (args.length > 3) {
                player.setTotalExperience(0);
                player.setLevel(0);
                player.setExp(0);
                player.giveExp((int) Double.parseDouble(args[3]));
            }
            System.out.println("exp: " + player.getTotalExperience());
            found = true;
        }
        if (!found) {
            System.out.println("No economy " + wanted);
        }
    }
}
