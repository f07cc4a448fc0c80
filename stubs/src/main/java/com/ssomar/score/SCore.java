// Stand-in for the SCore plug-in, the base ExecutableItems and ExecutableBlocks run on: only its presence counts.
package com.ssomar.score;

import org.bukkit.plugin.java.JavaPlugin;

public class SCore extends JavaPlugin {
}
