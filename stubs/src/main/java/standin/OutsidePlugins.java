// Stand-in for the outside plug-ins a server can have: makes each by name, and reads the custom-item ones' items.yml.
package standin;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.meowj.langutils.LangUtils;
import com.nexomc.nexo.NexoPlugin;
import com.pickupspawners.PickUpSpawners;
import com.songoda.epicspawners.EpicSpawners;
import com.ssomar.executableblocks.ExecutableBlocks;
import com.ssomar.executableitems.ExecutableItems;
import com.ssomar.score.SCore;

import de.dustplanet.silkspawners.SilkSpawners;

import io.lumine.mythic.bukkit.MythicBukkit;

import me.bukkit.mTokens.Inkzzz.Tokens;
import me.deecaad.weaponmechanics.WeaponMechanics;
import me.realized.tm.TokenManager;
import me.zombie_striker.qg.QualityArmoryPlugin;

import net.milkbowl.vault.Vault;
import net.momirealms.craftengine.bukkit.CraftEnginePlugin;

import org.black_ixx.playerpoints.PlayerPoints;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

import su.nightexpress.excellenteconomy.ExcellentEconomyPlugin;

public final class OutsidePlugins {

    private OutsidePlugins() {
    }

    /**
     * The names of the plug-ins create() knows.
     */
    public static List<String> names() {
        return List.of("Vault", "PlayerPoints", "TokenManager", "MySQL-Tokens", "ExcellentEconomy", "LangUtils",
                "SilkSpawners", "EpicSpawners", "PickUpSpawners", "CraftEngine", "ExecutableItems", "ExecutableBlocks",
                "SCore", "MythicMobs", "Nexo", "QualityArmory", "WeaponMechanics");
    }

    /**
     * A new, not yet enabled, plug-in object for the name (in any case), or null when the name is unknown.
     */
    public static JavaPlugin create(String name) {
        return switch (name.toLowerCase(Locale.ROOT)) {
            case "vault" -> new Vault();
            case "playerpoints" -> new PlayerPoints();
            case "tokenmanager" -> new TokenManager();
            case "mysql-tokens" -> new Tokens();
            case "excellenteconomy" -> new ExcellentEconomyPlugin();
            case "langutils" -> new LangUtils();
            case "silkspawners" -> new SilkSpawners();
            case "epicspawners" -> new EpicSpawners();
            case "pickupspawners" -> new PickUpSpawners();
            case "craftengine" -> new CraftEnginePlugin();
            case "executableitems" -> new ExecutableItems();
            case "executableblocks" -> new ExecutableBlocks();
            case "score" -> new SCore();
            case "mythicmobs" -> new MythicBukkit();
            case "nexo" -> new NexoPlugin();
            case "qualityarmory" -> new QualityArmoryPlugin();
            case "weaponmechanics" -> new WeaponMechanics();
            default -> null;
        };
    }

    /**
     * The entries of one section of items.yml in the plug-in's data folder, by id; empty when the file or the section is missing.
     */
    public static Map<String, ConfigurationSection> readDefinitions(JavaPlugin plugin, String section) {
        Map<String, ConfigurationSection> definitions = new LinkedHashMap<>();
        File file = new File(plugin.getDataFolder(), "items.yml");
        if (!file.exists()) {
            return definitions;
        }

        ConfigurationSection entries = YamlConfiguration.loadConfiguration(file).getConfigurationSection(section);
        if (entries != null) {
            for (String id : entries.getKeys(false)) {
                definitions.put(id, entries.getConfigurationSection(id));
            }
        }
        return definitions;
    }

    /**
     * An item made from a definition's "material" and optional "name" ('&' colour codes), marked with the id under the key;
     * null when there is no definition or its material is unknown.
     */
    public static ItemStack buildItem(ConfigurationSection definition, int amount, NamespacedKey key, String id) {
        if (definition == null) {
            return null;
        }
        Material material = Material.getMaterial(definition.getString("material", "").toUpperCase(Locale.ROOT));
        if (material == null) {
            return null;
        }
        return markedItem(material, definition.getString("name"), amount, key, id);
    }

    /**
     * An item of the material, named when the name is not null, marked with the id under the key.
     */
    public static ItemStack markedItem(Material material, String name, int amount, NamespacedKey key, String id) {
        ItemStack itemStack = new ItemStack(material, amount);
        ItemMeta meta = itemStack.getItemMeta();
        if (name != null) {
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
        }
        meta.getPersistentDataContainer().set(key, PersistentDataType.STRING, id);
        itemStack.setItemMeta(meta);
        return itemStack;
    }

    /**
     * The id the item is marked with under the key, or null when it has none.
     */
    public static String markOf(ItemStack itemStack, NamespacedKey key) {
        if (itemStack == null || !itemStack.hasItemMeta()) {
            return null;
        }
        return itemStack.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING);
    }
}
