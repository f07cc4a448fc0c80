// Stand-in for the Bukkit ConfigurationSection: a tree of values read and written by '.'-separated paths.
package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ConfigurationSection {
    /**
     * The keys in their order; with deep, also the paths of everything below, relative to this
     * section.
     */
    Set<String> getKeys(boolean deep);

    Map<String, Object> getValues(boolean deep);

    boolean contains(String path);

    boolean isSet(String path);

    /**
     * The path from the root, e.g. "shops.blocks"; "" for the root.
     */
    String getCurrentPath();

    /**
     * The last part of the path, e.g. "blocks".
     */
    String getName();

    Object get(String path);

    Object get(String path, Object def);

    /**
     * Creates the sections along the path as needed; null removes the value.
     */
    void set(String path, Object value);

    ConfigurationSection createSection(String path);

    ConfigurationSection createSection(String path, Map<?, ?> map);

    String getString(String path);

    String getString(String path, String def);

    boolean isString(String path);

    int getInt(String path);

    int getInt(String path, int def);

    boolean isInt(String path);

    boolean getBoolean(String path);

    boolean getBoolean(String path, boolean def);

    double getDouble(String path);

    double getDouble(String path, double def);

    long getLong(String path, long def);

    List<?> getList(String path);

    List<?> getList(String path, List<?> def);

    boolean isList(String path);

    /**
     * Strings, numbers, booleans and characters of the list as strings; empty when missing.
     */
    List<String> getStringList(String path);

    /**
     * Numbers and number strings of the list as integers; empty when missing.
     */
    List<Integer> getIntegerList(String path);

    ConfigurationSection getConfigurationSection(String path);

    boolean isConfigurationSection(String path);
}
