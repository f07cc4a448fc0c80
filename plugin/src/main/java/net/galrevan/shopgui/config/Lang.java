/*
 * Holds every player-facing message as an enum constant with a default text, and reads the live
 * text from a shared BConfig. setConfig stores that config and runs load, which writes the default
 * under each constant's path if the key is absent and then saves the file. After that, toString
 * returns the configured text for one constant, and toMsg returns it with the configured PREFIX in
 * front; both pass the result through ChatUtils.fixColors. setConfig must run before toString or
 * toMsg, because both dereference the static config field, which is null until then.
 */
package net.galrevan.shopgui.config;

import net.galrevan.shopgui.core.BConfig;
import net.galrevan.shopgui.util.ChatUtils;

/**
 * Each constant's name is also its config key: getPath turns underscores into dots, so a new
 * constant needs a name that yields a distinct path. The %name% tokens in the defaults are stored
 * and returned unchanged; nothing in this enum substitutes them.
 */
public enum Lang {

    /**
     * toMsg reads this key and puts it before the message, so its trailing colour code applies to
     * the start of every prefixed message.
     */
    PREFIX("&aShop > &f"),
    /**
     * Leading and trailing spaces in these defaults are part of the stored value, so they survive
     * into the text that toString returns.
     */
    LANG_CONSOLE("Console"), MSG_AND(" and "),
    MSG_ERROR("Error occurred, please contact the server owner and ask them to check the server console."),
    MSG_INGAMEONLY("This command can be used only in the game."),
    MSG_NOACCESS("You don't have access to do this."),
    MSG_NOTLOADED("Shops haven't been loaded yet, please try again later."),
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

    MSG_CMD_SHOP_CHECK_ITEM("This item's type is &c%material%&f with damage &c%damage%&f."),
    MSG_CMD_SHOP_CHECK_NOITEM("You have to hold an item in your hand in order to check its type."),

    MSG_CMD_SHOP_WORTH_NOITEM("You have to hold an item in your hand in order to check its worth."),
    MSG_CMD_SHOP_WORTH_NOTFOUND("This item is not listed within the shop."),
    MSG_CMD_SHOP_WORTH_FOUND("This item is %purchasable%&f and %sellable%&f."),
    MSG_CMD_SHOP_WORTH_FOUNDPURCHASEABLE("purchasable for &a%buyprice%&f from shop &a%buyShopId%"),
    MSG_CMD_SHOP_WORTH_FOUNDSELLABLE("sellable for &a%sellprice%&f from shop &a%sellShopId%"),
    MSG_CMD_SHOP_WORTH_FOUNDNOTPURCHASEABLE("not purchasable"),
    MSG_CMD_SHOP_WORTH_FOUNDNOTSELLABLE("not sellable"),

    MSG_CMD_SHOP_CHECKMODIFIERS_VIEW_VIEW("&c%player%&f's command modifiers:\nGlobal modifiers:\n%global%\nShop modifiers:\n%shop%\nItem modifiers:\n%item%"),
    MSG_CMD_SHOP_CHECKMODIFIERS_VIEW_VIEWPERMISSIONMODIFIERS("&c%player%&f's permission modifiers:\nGlobal modifiers:\n%global%Shop modifiers:\n%shop%\nItem modifiers:\n%item%"),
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

    MSG_MISSINGPLAYER("Player name not specified. Usage: %usage%"),
    MSG_INVALIDPLAYER("Invalid player name specified."),
    MSG_INVALIDSHOP("Shop with ID &c%shop%&f not found."),
    MSG_INVALIDPAGE("Shop &c%shop%&f with page &c%page%&f not found."),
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
    MSG_ITEM_CANNOTAFFORD("You need &c%price%&f to buy &c%amount% x %item%&f."),
    MSG_ITEM_CANNOTBUY("You can't buy this item."),
    MSG_ITEM_CANNOTSELL("You can't sell this item."),
    MSG_ITEM_BOUGHT("You bought &c%amount% x %item%&f for &c%price%&f."),
    MSG_ITEM_BOUGHTFREE("You received &c%amount% x %item%&f."),
    MSG_ITEM_NOTENOUGH("You don't have &c%amount% x %item%&f to sell."),
    MSG_ITEM_SOLD("You sold &a%amount% x %item%&f for &a%price%&f."),
    MSG_ITEM_SOLDFREE("You gave away &a%amount% x %item%&f."),
    MSG_ITEM_SOLDALL("You sold all &a%item%&f (&a%amount% x %item%&f) for &a%price%&f."),
    MSG_ITEM_SOLDALLFREE("You gave away all &a%item%&f (&a%amount% x %item%&f)."),
    MSG_ITEM_NOACCESS("You don't have access to this item."),

    MSG_ENCHANT_CANNOTAPPLY("Enchantment &c%enchantment%&f cannot be applied to the item you're holding."),
    MSG_ENCHANT_ALREADYAPPLIED("This item already has &c%enchantment%&f applied."),
    MSG_ENCHANT_LEVELDIFF("You need an item with at least &c%enchantment% %level%&f applied."),
    MSG_ENCHANT_CANNOTAFFORD("You need &c%price%&f to buy &c%enchantment%&f."),
    MSG_ENCHANT_MAX("This item already has the maximum amount of enchantments (%amount%)."),
    MSG_ENCHANT_TOOMANY("You can't enchant more than %amount% items at once."),
    MSG_ENCHANT_BOUGHT("You bought &c%enchantment%&f enchantment for &c%price%&f."),
    MSG_ENCHANT_BOUGHTFREE("You received &c%enchantment%&f."),

    MSG_PERMISSION_PERMISSIONSDISABLED("Permissions are disabled, please contact server's owner."),
    MSG_PERMISSION_ALREADYHAVE("You already have the &c%permission%&f permission."),
    MSG_PERMISSION_CANNOTAFFORD("You need &c%price%&f to buy &c%permission%&f."),
    MSG_PERMISSION_BOUGHT("You bought &c%permission%&f permission for &c%price%&f."),
    MSG_PERMISSION_BOUGHTFREE("You received &c%permission%&f."),

    MSG_COMMAND_BOUGHT("You bought &c%command%&f for &c%price%&f."),
    MSG_COMMAND_BOUGHTFREE("You received &c%command%&f."),
    MSG_COMMAND_CANNOTAFFORD("You need &c%price%&f to buy &c%command%&f command."),

    MSG_SELLHAND_NOITEM("You have to hold an item in your hand in order to sell it."),
    MSG_SELLHAND_INVALIDQUANTITY("Invalid quantity specified. Must be between 1 and %max%."),
    MSG_SELLHAND_CANNOTSELL("You can't sell this item."),
    MSG_SELLHAND_MULTIPLEQUANTITYONLY("You can't sell that quantity. Only multiples of %quantity% are allowed for this item."),
    MSG_SELLHANDALL_SOLD("You sold &a%quantity% x %item%&f for a total of &a%price%&f."),

    MSG_SELLALL_NOITEMS("You don't have any items you can sell."),
    MSG_SELLALL_NOITEMSOTHER("%player% doesn't have any items they can sell."),
    MSG_SELLALL_SOLD("You sold &a%quantity% items&f for a total of &a%price%&f."),
    MSG_SELLALL_SOLDOTHER("&a%player% &fsold &a%quantity% items&f for a total of &a%price%&f."),
    MSG_SELLALL_INVALIDSHOP("Invalid shop specified."),

    DIALOG_AMOUNTSELECTION_BUY_NAME("&2Buying %item%"),
    DIALOG_AMOUNTSELECTION_SELL_NAME("&cSelling %item%"),
    DIALOG_AMOUNTSELECTION_BULKBUY_NAME("&cBuying stacks of %item%"),
    DIALOG_AMOUNTSELECTION_BULKSELL_NAME("&cSelling stacks of %item%"),

    SHOP_PERMISSION_ALREADYOWNED("&4(Already owned)"),
    SHOP_PERMISSION_NOTOWNED("&a(Not owned)"),

    /**
     * Each default starts with a space, so the text can follow a number directly without adding a
     * separator.
     */
    MSG_NUMBERFORMAT_SHORTSCALE_THOUSAND(" Thousand"),
    MSG_NUMBERFORMAT_SHORTSCALE_MILLION(" Million"),
    MSG_NUMBERFORMAT_SHORTSCALE_BILLION(" Billion"),
    MSG_NUMBERFORMAT_SHORTSCALE_TRILLION(" Trillion"),
    MSG_NUMBERFORMAT_SHORTSCALE_QUADRILLION(" Quadrillion"),
    MSG_NUMBERFORMAT_SHORTSCALE_QUINTILLION(" Quintillion"),
    MSG_NUMBERFORMAT_SHORTSCALE_SEXTILLION(" Sextillion"),
    MSG_NUMBERFORMAT_SHORTSCALE_SEPTILLION(" Septillion"),
    MSG_NUMBERFORMAT_SHORTSCALE_OCTILLION(" Octillion"),
    MSG_NUMBERFORMAT_SHORTSCALE_NONILLION(" Nonillion"),
    MSG_NUMBERFORMAT_SHORTSCALE_DECILLION(" Decillion");

    /**
     * Shared by all constants and read again on every toString or toMsg call, so the text reflects
     * whatever the config holds at that moment rather than a copy taken at load.
     */
    private static BConfig config;

    /**
     * Used only by load, which writes it when the key is missing; once the key exists, the
     * configured text wins and this value is no longer read.
     */
    private String defaultValue;

    Lang(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Assigning the field before calling load is required, because load reads config. Calling this
     * again with another BConfig switches every constant to that config and fills in its missing
     * keys.
     */
    public static void setConfig(BConfig config) {
        Lang.config = config;
        load();
    }

    /**
     * Walks values() in declaration order, so keys added to a fresh file appear in that order.
     */
    private static void load() {
        for (Lang lang : values()) {
            // Only missing keys get the default, so values already edited in the file are kept
            // across loads.
            if (config.getConfig().getString(lang.getPath()) == null) {
                config.getConfig().set(lang.getPath(), lang.getDefaultValue());
            }
        }
        // Saved once after the loop, not once per key, and saved even when every key was already
        // present.
        config.save();
    }

    /**
     * String.replace swaps every underscore, not just the first; for example,
     * MSG_CMD_SHOP_CHECK_NOITEM gives "MSG.CMD.SHOP.CHECK.NOITEM". It uses name() rather than
     * toString(), because toString() is overridden to look up this same path and would recurse.
     */
    public String getPath() {
        return this.name().replace("_", ".");
    }

    public String getDefaultValue() {
        return this.defaultValue;
    }

    /**
     * Because of this override, concatenating a constant into a string, or passing it where a
     * String is expected via toString, yields the configured coloured text, not the constant's
     * name; use name() or getPath() when the identifier is wanted.
     */
    @Override
    public String toString() {
        // The lookup happens on each call and is not cached, so a value changed in the config is
        // picked up the next time this runs.
        return fixColors(config.getConfig().getString(getPath()));
    }

    /**
     * The raw prefix and raw message are joined before colour translation, so codes at the end of
     * the prefix carry into the message; with the defaults and MSG_RELOADED, "&aShop > &f" +
     * "Configuration reloaded!" is translated as one string.
     */
    public String toMsg() {
        return fixColors(config.getConfig().getString(PREFIX.getPath()) + config.getConfig().getString(getPath()));
    }

    /**
     * All colour translation in this enum goes through this one helper, so changing how colour
     * codes are handled here needs only this line changed.
     */
    private String fixColors(String s) {
        return ChatUtils.fixColors(s);
    }

}
