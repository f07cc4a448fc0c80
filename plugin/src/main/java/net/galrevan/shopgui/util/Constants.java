/*
 * Holds shared values: the exact names of other plugins to integrate with, links for two bridge
 * plugins, a shop load timeout, and a fixed profile identity for base64 heads. The fields are
 * static but not final, so none of them is a compile-time constant.
 */
package net.galrevan.shopgui.util;

import java.util.UUID;

public class Constants {

    /**
     * Name given to the file logger.
     */
    public static String LOGGER_FILE_NAME = "ShopGUIPlusFileLogger";
    /**
     * External plugin names spelled exactly as written here, including case and the hyphen in one
     * of them.
     */
    public static String PLUGIN_BREWERY = "Brewery";
    public static String PLUGIN_BREWERYX = "BreweryX";
    public static String PLUGIN_CRACKSHOT = "CrackShot";
    public static String PLUGIN_CRAFTENGINE = "CraftEngine";
    public static String PLUGIN_CUSTOMITEMS = "CustomItems";
    public static String PLUGIN_EXECUTABLEITEMS = "ExecutableItems";
    public static String PLUGIN_EXECUTABLEBLOCKS = "ExecutableBlocks";
    public static String PLUGIN_COINSENGINE = "CoinsEngine";
    public static String PLUGIN_EXCELLENTECONOMY = "ExcellentEconomy";
    public static String PLUGIN_GEMSECONOMY = "GemsEconomy";
    public static String PLUGIN_GRINGOTTS = "Gringotts";
    public static String PLUGIN_HEADDATABASE = "HeadDatabase";
    public static String PLUGIN_ITEMSADDER = "ItemsAdder";
    public static String PLUGIN_LANGUTILS = "LangUtils";
    public static String PLUGIN_MINEABLESPAWNERS = "MineableSpawners";
    /**
     * Bridge plugin names, each paired with the spawner plugin named just above it.
     */
    public static String PLUGIN_MINEABLESPAWNERS_BRIDGE = "ShopGUIPlusMineableSpawnersBridge";
    public static String PLUGIN_MMOITEMS = "MMOItems";
    public static String PLUGIN_MYSQLTOKENS = "MySQL-Tokens";
    public static String PLUGIN_MYTHICMOBS = "MythicMobs";
    public static String PLUGIN_NEXO = "Nexo";
    public static String PLUGIN_ORAXEN = "Oraxen";
    public static String PLUGIN_PLAYERPOINTS = "PlayerPoints";
    public static String PLUGIN_QUALITYARMORY = "QualityArmory";
    public static String PLUGIN_SCORE = "SCore";
    public static String PLUGIN_SILKSPAWNERS = "SilkSpawners";
    public static String PLUGIN_SILKSPAWNERS_BRIDGE = "ShopGUIPlusSilkSpawnersBridge";
    public static String PLUGIN_SLIMEFUN = "Slimefun";
    public static String PLUGIN_TOKENENCHANT = "TokenEnchant";
    public static String PLUGIN_TOKENMANAGER = "TokenManager";
    public static String PLUGIN_VAULT = "Vault";
    public static String PLUGIN_VOTINGPLUGIN = "VotingPlugin";
    public static String PLUGIN_WEAPONMECHANICS = "WeaponMechanics";

    /**
     * Links to where each bridge plugin can be obtained, matching the two bridge names above.
     */
    public static String URL_MINEABLESPAWNERS_BRIDGE = "https://plugins.example/go/mineablespawners-bridge";
    public static String URL_SILKSPAWNERS_BRIDGE = "https://plugins.example/go/silkspawners-bridge";

    /**
     * Shop loading timeout, measured in seconds.
     */
    public static int SHOPS_LOAD_TIMEOUT_SECONDS = 10;

    /**
     * Fixed UUID and name for the head profile, parsed once when the class loads, so every base64
     * head shares one profile identity.
     */
    public static UUID BASE64_HEADS_PROFILE_UUID = UUID.fromString("f12a1300-d8e7-4b96-b14c-bb9ab2dfa17f");
    public static String BASE64_HEADS_PROFILE_NAME = "headprofile";

}
