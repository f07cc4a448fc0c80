// Stand-in for the LangUtils plug-in: present so the shop uses its item names.
package com.meowj.langutils;

import org.bukkit.plugin.java.JavaPlugin;

public class LangUtils extends JavaPlugin {
}
