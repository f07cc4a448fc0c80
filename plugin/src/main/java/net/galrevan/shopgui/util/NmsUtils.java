/*
 * Works out which Minecraft version the server runs, as an NmsVersion and as an NMS release
 * number, and reads or writes the skin texture on player-head items. Each value is resolved on its
 * first request and cached in a volatile static field. Resolution tries Paper's
 * getMinecraftVersion through reflection first, then the Bukkit version string, then the server
 * implementation's package name. The skin methods reflect into the authlib GameProfile held in the
 * skull meta's "profile" field, and they need a resolved version of at least v1_8.
 */
package net.galrevan.shopgui.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.galrevan.shopgui.exception.UnsupportedMinecraftVersionException;
import net.galrevan.shopgui.legacy.LegacyItemStackHandler;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class NmsUtils {

    /**
     * Finds "v<major>_<minor>" in a package name, e.g. "org.bukkit.craftbukkit.v1_8_R3" yields
     * "v1_8".
     */
    private static final Pattern MINECRAFT_SHORT_VERSION_PATTERN = Pattern.compile("(v\\d+_\\d+)");
    /**
     * Needs major.minor at the very start, followed by a dot, a hyphen or the end, so
     * "1.20.4-R0.1-SNAPSHOT" gives groups 1 and 20.
     */
    private static final Pattern MINECRAFT_VERSION_PATTERN = Pattern.compile("^(\\d+)\\.(\\d+)(?:\\.|-|$)");
    /**
     * Captures the digits after "R" or after a leading "<digits>.", up to a non-digit or the end:
     * "v1_20_R3" gives "3" and "26.1" gives "1".
     */
    private static final Pattern NMS_RELEASE_NUMBER_PATTERN = Pattern.compile("(?:R|\\b\\d+\\.)(\\d+)(?:\\D|$)");

    private static volatile NmsVersion nmsVersion;
    /**
     * Zero means not yet resolved.
     */
    private static volatile int nmsReleaseVersion;

    public static boolean isNmsVersionAtLeast(NmsVersion targetVersion) {
        // Compares major*100+minor numbers, so a v1_20 server (120) passes a v1_13 check (113).
        // The first call triggers resolution, which can throw
        // UnsupportedMinecraftVersionException.
        return readNmsVersion().extractVersionNumber() >= targetVersion.extractVersionNumber();
    }

    /**
     * Takes the name of an NmsVersion constant, e.g. "v1_13".
     */
    public static boolean isNMSVersionAtLeast(String targetVersion) {
        // Enum.valueOf throws IllegalArgumentException for any string that is not a constant name,
        // such as "1.13".
        return isNmsVersionAtLeast(NmsVersion.valueOf(targetVersion));
    }

    public static boolean isNmsVersionLowerThan(NmsVersion targetVersion) {
        return !isNmsVersionAtLeast(targetVersion);
    }

    /**
     * Checks if the server's NMS release number is at least the provided one.
     * On Paper the release number is looked up from the Minecraft version.
     */
    public static boolean isNmsReleaseVersionAtLeast(int targetReleaseVersion) {
        return readNmsReleaseVersion() >= targetReleaseVersion;
    }

    private static NmsVersion readNmsVersion() {
        // The volatile field is read once into a local, so the null check and the returned value
        // agree; concurrent first callers may each resolve and store.
        NmsVersion cachedVersion = nmsVersion;
        if (cachedVersion != null) {
            return cachedVersion;
        }

        cachedVersion = resolveNmsVersion();
        nmsVersion = cachedVersion;
        return cachedVersion;
    }

    private static NmsVersion resolveNmsVersion() {
        NmsVersion resolvedVersion = null;
        try {
            resolvedVersion = parseMinecraftVersion(getPaperMinecraftVersion());
        } catch (ReflectiveOperationException ignored) {
            // Not running on Paper; fall back to the Bukkit version.
        }
        // Null only when the string lacks a leading major.minor; a well-formed version with no
        // matching constant throws from parseShortNmsVersion rather than falling through.
        if (resolvedVersion == null) {
            resolvedVersion = parseMinecraftVersion(Bukkit.getBukkitVersion());
        }
        if (resolvedVersion == null) {
            // Last resort, which throws when the package name has no "v<major>_<minor>" part.
            resolvedVersion = parseShortNmsVersion(extractNmsVersion(MINECRAFT_SHORT_VERSION_PATTERN));
        }
        return resolvedVersion;
    }

    private static int readNmsReleaseVersion() {
        if (nmsReleaseVersion > 0) {
            return nmsReleaseVersion;
        }
        nmsReleaseVersion = resolveNmsReleaseVersion();
        return nmsReleaseVersion;
    }

    private static int resolveNmsReleaseVersion() {
        int resolvedReleaseVersion = 0;
        try {
            // On Paper, e.g. "1.20.4" maps to 3 through the table in parsePaperNmsReleaseVersion.
            resolvedReleaseVersion = parsePaperNmsReleaseVersion(getPaperMinecraftVersion());
        } catch (ReflectiveOperationException ignored) {
            // Not running on Paper; fall back to the server package name.
        }
        // Below 1 means Paper was absent or its version string yielded no number.
        if (resolvedReleaseVersion < 1) {
            try {
                // A package without a release number throws from extractNmsReleaseVersion; the
                // catch only covers a number that fails to parse.
                resolvedReleaseVersion = Integer.parseInt(extractNmsReleaseVersion());
            } catch (NumberFormatException e) {
                throw new UnsupportedMinecraftVersionException();
            }
        }
        return resolvedReleaseVersion;
    }

    private static String getPaperMinecraftVersion() throws ReflectiveOperationException {
        Server server = Bukkit.getServer();
        // getMethod also finds inherited public methods; when the server class has none by this
        // name it throws NoSuchMethodException, which callers catch as a
        // ReflectiveOperationException.
        Method getMinecraftVersion = server.getClass().getMethod("getMinecraftVersion");
        return (String) getMinecraftVersion.invoke(server);
    }

    private static String extractNmsVersion(Pattern pattern) {
        Matcher matcher = pattern.matcher(Bukkit.getServer().getClass().getPackage().getName());
        if (matcher.find()) {
            return matcher.group();
        }
        throw new UnsupportedMinecraftVersionException();
    }

    private static String extractNmsReleaseVersion() {
        String releaseCandidate = parseNmsReleaseVersion(Bukkit.getServer().getClass().getPackage().getName());
        if (releaseCandidate != null) {
            return releaseCandidate;
        }
        throw new UnsupportedMinecraftVersionException();
    }

    private static NmsVersion parseMinecraftVersion(String minecraftVersion) {
        Matcher matcher = MINECRAFT_VERSION_PATTERN.matcher(minecraftVersion);
        if (!matcher.find()) {
            return null;
        }
        // "1.21.4" becomes "v1_21"; the patch number is dropped.
        return parseShortNmsVersion("v" + matcher.group(1) + "_" + matcher.group(2));
    }

    private static int parsePaperNmsReleaseVersion(String minecraftVersion) {
        // Release numbers restart at 1 for 1.21, e.g. "1.20.6" gives 4 and "1.21.1" gives 1.
        switch (minecraftVersion) {
            case "1.20":
            case "1.20.1":
                return 1;
            case "1.20.2":
                return 2;
            case "1.20.3":
            case "1.20.4":
                return 3;
            case "1.20.5":
            case "1.20.6":
                return 4;
            case "1.21":
            case "1.21.1":
                return 1;
            case "1.21.2":
            case "1.21.3":
                return 2;
            case "1.21.4":
                return 3;
            case "1.21.5":
                return 4;
            case "1.21.6":
            case "1.21.7":
            case "1.21.8":
                return 5;
            case "1.21.9":
            case "1.21.10":
                return 6;
            case "1.21.11":
                return 7;
        }

        // Versions not in the table go through the release pattern, e.g. "26.1" gives 1; no match
        // gives 0, so the caller falls back to the package name.
        String releaseCandidate = parseNmsReleaseVersion(minecraftVersion);
        return releaseCandidate == null ? 0 : Integer.parseInt(releaseCandidate);
    }

    private static String parseNmsReleaseVersion(String versionString) {
        Matcher matcher = NMS_RELEASE_NUMBER_PATTERN.matcher(versionString);
        if (!matcher.find()) {
            return null;
        }
        return matcher.group(1);
    }

    private static NmsVersion parseShortNmsVersion(String shortVersion) {
        try {
            return NmsVersion.valueOf(shortVersion);
        } catch (IllegalArgumentException e) {
            // Turns an unknown constant name into the plugin's own version exception.
            throw new UnsupportedMinecraftVersionException();
        }
    }

    //Classpaths
    private static String getGameProfileClassPath() {
        // Each class-path lookup here throws on v1_7, and setHeadSkin does not catch that
        // exception, so it reaches the caller.
        if (isNmsVersionAtLeast(NmsVersion.v1_8)) {
            return "com.mojang.authlib.GameProfile";
        } else {
            throw new UnsupportedMinecraftVersionException();
        }
    }

    private static String getPropertyMapClassPath() {
        if (isNmsVersionAtLeast(NmsVersion.v1_8)) {
            return "com.mojang.authlib.properties.PropertyMap";
        } else {
            throw new UnsupportedMinecraftVersionException();
        }
    }

    private static String getPropertyClassPath() {
        if (isNmsVersionAtLeast(NmsVersion.v1_8)) {
            return "com.mojang.authlib.properties.Property";
        } else {
            throw new UnsupportedMinecraftVersionException();
        }
    }

    /**
     * Set the head texture for a skull item.
     * Not compatible with 1.7.
     *
     * @param item skull item.
     * @param texture the base64 value of the texture.
     * @return the same item, with the texture applied if possible.
     */
    static ItemStack setHeadSkin(ItemStack item, String texture) {
        // A non-head item, a null texture or an empty texture returns the item untouched.
        if (!LegacyItemStackHandler.isPlayerHead(item) || texture == null || texture.isEmpty()) {
            return item;
        }

        // Get the item's meta
        ItemMeta headMeta = item.getItemMeta();

        try {
            Class<?> profileClass = Class.forName(getGameProfileClassPath());
            Class<?> propertyClass = Class.forName(getPropertyClassPath());

            // Random UUID and a fixed name; only the "textures" property carries the skin.
            Object profile = profileClass.getConstructor(UUID.class, String.class).newInstance(UUID.randomUUID(), "base64");
            Object propertyMap = profile.getClass().getMethod("getProperties").invoke(profile);
            Object property = propertyClass.getConstructor(String.class, String.class).newInstance("textures", texture);
            // Reflection matches the erased put(Object, Object) signature, so the lookup uses
            // Object parameter types.
            propertyMap.getClass().getMethod("put", Object.class, Object.class).invoke(propertyMap, "textures", property);
            // getDeclaredField searches only the meta's runtime class, not its superclasses; if
            // the field is absent, the catch returns the item unchanged.
            Field profileField = headMeta.getClass().getDeclaredField("profile");
            profileField.setAccessible(true);
            profileField.set(headMeta, profile);
        } catch (ClassNotFoundException | NoSuchMethodException |
                InstantiationException | IllegalAccessException |
                InvocationTargetException | NoSuchFieldException x) {
            // Returning before setItemMeta discards the meta copy taken from getItemMeta, so the
            // item keeps its old skin.
            return item;
        }

        // Save the meta on the item instance
        item.setItemMeta(headMeta);
        return item;
    }

    /**
     * Get the base64 string of the skin applied on the skull.
     * @param item skull item.
     * @return an empty string if it's not a skull or an error found while getting the skin.
     */
    static String getHeadSkin(ItemStack item) {
        if (!LegacyItemStackHandler.isPlayerHead(item)) {
            // Non-head items have no profile to read.
            return "";
        }

        // Get the item's meta
        ItemMeta headMeta = item.getItemMeta();

        try {
            Field profileField = headMeta.getClass().getDeclaredField("profile");
            profileField.setAccessible(true);
            Object profile = profileField.get(headMeta);
            if (profile == null) {
                // A head with no profile set has no skin.
                return "";
            }

            Object propertyMap = profile.getClass().getMethod("getProperties").invoke(profile);

            // Reads the map's internal "properties" field, which holds the key-to-properties
            // multimap.
            Field propertyMapField = propertyMap.getClass().getDeclaredField("properties");
            propertyMapField.setAccessible(true);

            Object texturesCollection = propertyMapField.get(propertyMap);
            // Takes the first declared method named "get", whatever its parameters; invoking it
            // with "textures" gives the collection of properties under that key.
            Method getMethod = Arrays.stream(texturesCollection.getClass().getDeclaredMethods())
                    .filter(method -> method.getName().equals("get")).findFirst().orElse(null);
            if (getMethod == null) {
                return "";
            }

            texturesCollection = getMethod.invoke(texturesCollection, "textures");
            Method iteratorMethod = texturesCollection.getClass().getMethod("iterator");
            // The runtime classes of the collection and iterator may be non-public, and calling
            // even a public method on them reflectively then needs setAccessible.
            iteratorMethod.setAccessible(true);
            Object iterator = iteratorMethod.invoke(texturesCollection);

            Method nextMethod = iterator.getClass().getMethod("next");
            nextMethod.setAccessible(true);
            // Only the first textures property is read; on an empty collection next throws, invoke
            // wraps that in InvocationTargetException, and the catch returns "".
            Object property = nextMethod.invoke(iterator);

            Method getValueMethod = property.getClass().getMethod("getValue");
            String skinBase64 = (String) getValueMethod.invoke(property);

            // A null value falls through to the empty string below.
            if (skinBase64 != null) {
                return skinBase64;
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | NoSuchFieldException e) {
            return "";
        }

        return "";
    }
}
