/*
 * Holds every player-facing message with a built-in default text, and reads the live text from the
 * config object supplied by BConfig. setConfig must be called first: it stores that config, writes
 * the enum default into any key the config lacks, and saves. After that, toString returns a
 * message by its dotted path and toMsg returns it with the PREFIX text in front, both with '&'
 * color codes translated. Placeholders such as %player% or %price% are returned unchanged.
 */
package net.galrevan.shopgui.config;

import net.galrevan.shopgui.core.BConfig;

import org.bukkit.ChatColor;

/**
 * Each constant's name doubles as its config key, with underscores turned into path separators by
 * getPath, so MSG_CMD_SHOP_ADDMODIFIER_ITEM_USAGE is stored at
 * MSG.CMD.SHOP.ADDMODIFIER.ITEM.USAGE.
 */
public enum Lang {
    /**
     * Stored at the single-level key PREFIX and prepended to other messages by toMsg; the trailing
     * &f resets the color so the appended message starts white.
     */
    PREFIX("&aShop > &f"),
    LANG_CONSOLE("Console"),
    MSG_ERROR("Error occured, please contact the server owner."),
    MSG_INGAMEONLY("This command can be used only in the game."),
    MSG_NOACCESS("You don't have access to do this."),
    MSG_NOTLOADED("Your data isn't loaded yet, please try again later."),
    MSG_NOTLOADEDTARGET("This player's data isn't loaded yet, please try again later."),
    MSG_RELOADED("Configuration reloaded!"),
    MSG_USAGE_SUBCOMMAND("Invalid command usage. Correct usage: %usage%"),
    MSG_CMD_SHOP_ADDMODIFIER_ITEM_USAGE("/shop addmodifier item <player> <shop> <item> <value> [buy|sell]"),
    MSG_CMD_SHOP_ADDMODIFIER_ITEM_ADDED("You set &c%player%&f's %type% price modifier for the %item% item in %shop% shop to &c%modifier%&f."),
    MSG_CMD_SHOP_ADDMODIFIER_ITEM_ADDEDBY("Your %type% price modifier for the %item% item in %shop% shop was set to &c%modifier%&f by &c%player%&f."),
    MSG_CMD_SHOP_ADDMODIFIER_SHOP_USAGE("/shop addmodifier shop <player> <shop> <value> [buy|sell]"),
    MSG_CMD_SHOP_ADDMODIFIER_SHOP_ADDED("You set &c%player%&f's %type% price modifier for all items in %shop% shop to &c%modifier%&f."),
    MSG_CMD_SHOP_ADDMODIFIER_SHOP_ADDEDBY("Your %type% price modifier for all items in %shop% shop was set to &c%modifier%&f by &c%player%&f."),
    MSG_CMD_SHOP_ADDMODIFIER_GLOBAL_USAGE("/shop addmodifier global <player> <value> [buy|sell]"),
    MSG_CMD_SHOP_ADDMODIFIER_GLOBAL_ADDED("You set &c%player%&f's %type% price modifier to &c%modifier%&f."),
    MSG_CMD_SHOP_ADDMODIFIER_GLOBAL_ADDEDBY("Your %type% price modifier was set to &c%modifier%&f by &c%player%&f."),
    MSG_CMD_SHOP_CHECKMODIFIERS_VIEW_VIEW("&c%player%&f's modifiers:\nGlobal modifiers:\n%global%\nShop modifiers:\n%shop%\nItem modifiers:\n%item%"),
    MSG_CMD_SHOP_CHECKMODIFIERS_VIEW_ENTRY_ITEM("Item: &c%item%&f, shop: &c%shop%&f, buy: &c%buy%&f, sell: &c%sell%&f"),
    MSG_CMD_SHOP_CHECKMODIFIERS_VIEW_ENTRY_SHOP("Shop: &c%shop%&f, buy: &c%buy%&f, sell: &c%sell%&f"),
    MSG_CMD_SHOP_CHECKMODIFIERS_VIEW_ENTRY_GLOBAL("Buy: &c%buy%&f, sell: &c%sell%&f"),
    MSG_CMD_SHOP_RESETMODIFIER_ITEM_USAGE("/shop resetmodifier item <player> <shop> <item> [buy|sell]"),
    MSG_CMD_SHOP_RESETMODIFIER_ITEM_RESET("You reset &c%player%&f's %type% price modifier for the %item% item in %shop% shop."),
    MSG_CMD_SHOP_RESETMODIFIER_ITEM_RESETBY("Your %type% price modifier for the %item% item in %shop% shop was reset by &c%player%&f."),
    MSG_CMD_SHOP_RESETMODIFIER_SHOP_USAGE("/shop resetmodifier shop <player> <shop> [buy|sell]"),
    MSG_CMD_SHOP_RESETMODIFIER_SHOP_RESET("You reset &c%player%&f's %type% price modifier for all items in %shop% shop."),
    MSG_CMD_SHOP_RESETMODIFIER_SHOP_RESETBY("Your %type% price modifier for all items in %shop% shop was reset by &c%player%&f."),
    MSG_CMD_SHOP_RESETMODIFIER_GLOBAL_USAGE("/shop resetmodifier global <player> [buy|sell]"),
    MSG_CMD_SHOP_RESETMODIFIER_GLOBAL_RESET("You reset &c%player%&f's %type% price modifier."),
    MSG_CMD_SHOP_RESETMODIFIER_GLOBAL_RESETBY("Your %type% price modifier was reset by &c%player%&f."),
    MSG_MODIFIER_INVALIDAMOUNT("Invalid modifier value specified. Valid values are for instance 0.50 which is 50%, 2.0 which is 200% etc."),
    MSG_MODIFIER_INVALIDTYPE("Invalid modifier type specified. Valid values are buy, sell and both."),
    MSG_MODIFIER_BUY("buy"),
    MSG_MODIFIER_SELL("sell"),
    MSG_MODIFIER_BOTH("buy & sell"),
    MSG_INVALIDPLAYER("Invalid player name specified."),
    MSG_INVALIDSHOP("Shop with ID &c%shop%&f not found."),
    MSG_INVALIDITEM("Item with ID &c%item%&f not found in &c%shop%&f."),
    MSG_NOACCESSTOSHOP("You don't have access to &c%shop%&f shop."),
    MSG_NODIRECTACCESSTOSHOP("You can't access the &c%shop%&f shop."),
    MSG_MAINMENUDISABLED("You can't use this command. Please use /shop <id> instead."),
    MSG_WORLDBLACKLISTED("You can't access %shop% in this world."),
    MSG_WORLDBANNED("You can't access the shop in this world."),
    MSG_WORLDBANNEDTARGET("%player% can't access the shop in that world."),
    MSG_GAMEMODEBANNED("You can't access the shop when in gamemode %gamemode%."),
    MSG_GAMEMODEBANNEDTARGET("%player% can't access the shop when in gamemode %gamemode%."),
    MSG_ITEM_FULLINVENTORY("You don't have enough free space in your inventory."),
    MSG_ITEM_CANNOTAFFORD("You need &c%price%$&f to buy &c%amount% x %item%&f."),
    MSG_ITEM_CANNOTBUY("You can't buy this item."),
    MSG_ITEM_CANNOTSELL("You can't sell this item."),
    MSG_ITEM_BOUGHT("You bought &c%amount% x %item%&f for &c%price%$&f."),
    MSG_ITEM_BOUGHTFREE("You received &c%amount% x %item%&f."),
    MSG_ITEM_NOTENOUGH("You don't have &c%amount% x %item%&f to sell."),
    MSG_ITEM_SOLD("You sold &a%amount% x %item%&f for &a%price%$&f."),
    MSG_ITEM_SOLDFREE("You gave away &a%amount% x %item%&f."),
    MSG_ITEM_SOLDALL("You sold all %item%&f (&a%amount% x %item%&f) for &a%price%$&f."),
    MSG_ITEM_SOLDALLFREE("You gave away all %item%&f (&a%amount% x %item%&f)."),
    MSG_ITEM_NOACCESS("You don't have access to this item."),
    MSG_ENCHANT_CANNOTAPPLY("Enchantment &c%enchantment%&f cannot be applied to the item you're holding."),
    MSG_ENCHANT_ALREADYAPPLIED("This item already has &c%enchantment%&f applied."),
    MSG_ENCHANT_LEVELDIFF("You need an item with at least &c%enchantment% %level%&f applied."),
    MSG_ENCHANT_CANNOTAFFORD("You need &c%price%$&f to buy &c%enchantment%&f."),
    MSG_ENCHANT_MAX("This item already has the maximum amount of enchantments (%amount%)."),
    MSG_ENCHANT_TOOMANY("You can't enchant more than %amount% items at once."),
    MSG_ENCHANT_BOUGHT("You bought &c%enchantment%&f enchantment for &c%price%$&f."),
    MSG_PERMISSION_PERMISSIONSDISABLED("Permissions are disabled, please contact server's owner."),
    MSG_PERMISSION_ALREADYHAVE("You already have the &c%permission%&f permission."),
    MSG_PERMISSION_CANNOTAFFORD("You need &c%price%$&f to buy &c%permission%&f."),
    MSG_PERMISSION_BOUGHT("You bought &c%permission%&f permission for &c%price%$&f."),
    MSG_COMMAND_BOUGHT("You bought &c%command%&f for &c%price%$&f."),
    MSG_COMMAND_CANNOTAFFORD("You need &c%price%$&f to buy this command."),
    MSG_SELLHAND_NOITEM("You have to hold an item in your hand in order to sell it."),
    MSG_SELLHAND_INVALIDQUANTITY("Invalid quantity specified. Must be between 1 and %max%."),
    MSG_SELLHAND_CANNOTSELL("You can't sell this item."),
    MSG_SELLHAND_MULTIPLEQUANTITYONLY("You can't sell that quantity. Only multiples of %quantity% are allowed for this item."),
    MSG_SELLHANDALL_SOLD("You sold %quantity% x %item% for a total of %price%$."),
    MSG_SELLALL_NOITEMS("You don't have any items you can sell."),
    MSG_SELLALL_SOLD("You sold %quantity% items for a total of %price%$."),
    DIALOG_AMOUNTSELECTION_BUY_NAME("&2Buying %item%"),
    DIALOG_AMOUNTSELECTION_SELL_NAME("&cSelling %item%"),
    DIALOG_AMOUNTSELECTION_BULKBUY_NAME("&cBuying stacks of %item%"),
    DIALOG_AMOUNTSELECTION_BULKSELL_NAME("&cSelling stacks of %item%"),
    SHOP_PERMISSION_ALREADYOWNED("&4(Already owned)"),
    SHOP_PERMISSION_NOTOWNED("&a(Not owned)");

    /**
     * Used only by load to fill a missing key; once the key exists in the config, the config's
     * text wins over this value.
     */
    private String defaultValue;
    /**
     * Shared by all constants and null until setConfig runs, so toString and toMsg must not be
     * called before then because both dereference it.
     */
    private static BConfig config;

    Lang(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getPath() {
        // Every underscore becomes a dot, so MSG_ITEM_BOUGHT maps to MSG.ITEM.BOUGHT; a name
        // cannot produce a key segment that itself contains an underscore.
        return this.name().replace("_", ".");
    }

    public String getDefaultValue() {
        return this.defaultValue;
    }

    @Override
    public String toString() {
        // Reads the config on every call rather than caching, so a value changed in the config
        // object shows up on the next call; a missing key comes back as an empty string through
        // fixColors.
        return fixColors(config.getConfig().getString(getPath()));
    }

    public String toMsg() {
        // Prefix and message are joined before color translation, so "&aShop > &f" plus
        // "Configuration reloaded!" becomes one string whose codes are all translated in a single
        // pass.
        return fixColors(config.getConfig().getString(PREFIX.getPath())
                + config.getConfig().getString(getPath()));
    }

    public static void setConfig(BConfig bConfig) {
        config = bConfig;
        // Defaults are filled in right away so every key has a value before the first message
        // lookup.
        load();
    }

    private static void load() {
        // Walks all constants in declaration order; one missing key does not stop the others from
        // being checked.
        for (Lang value : Lang.values()) {
            // Only keys with no string value get the default; any text already present in the
            // config, edited or not, is left untouched.
            if(config.getConfig().getString(value.getPath()) == null) {
                config.getConfig().set(value.getPath(), value.getDefaultValue());
            }
        }
        // Saved once after the loop, and even when nothing was added, so defaults written above
        // persist to the config's storage.
        config.save();
    }

    private String fixColors(String text) {
        // getString yields null for an absent key; returning an empty string here keeps callers
        // from receiving null.
        if(text == null) {
            return "";
        }
        // Bukkit swaps '&' for the section sign only when the next character is a valid color or
        // format code, so "&c" turns red while the '&' in "buy & sell" stays as is because a space
        // follows it.
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
