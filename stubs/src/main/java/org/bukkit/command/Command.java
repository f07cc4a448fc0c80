// Stand-in for the Bukkit Command: a named command with aliases, usage and permission.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public abstract class Command {
    private final String name;
    private String usage;
    private String permission;
    private List<String> aliases = new ArrayList<>();
    private CommandMap commandMap;

    protected Command(String name) {
        this.name = name;
        this.usage = "/" + name;
    }

    /**
     * Runs the command; false when it did not succeed.
     */
    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public String getName() {
        return name;
    }

    public String getUsage() {
        return usage;
    }

    public Command setUsage(String usage) {
        this.usage = usage == null ? "" : usage;
        return this;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public Command setAliases(List<String> aliases) {
        this.aliases = new ArrayList<>(aliases);
        return this;
    }

    /**
     * True when the sender may run it; otherwise the sender is told so.
     */
    public boolean testPermission(CommandSender target) {
        if (permission == null || permission.isEmpty() || target.hasPermission(permission)) {
            return true;
        }
        target.sendMessage("You do not have permission to use this command.");
        return false;
    }

    public boolean register(CommandMap commandMap) {
        if (this.commandMap != null && this.commandMap != commandMap) {
            return false;
        }
        this.commandMap = commandMap;
        return true;
    }

    /**
     * True when the command was registered with this map, which it then leaves.
     */
    public boolean unregister(CommandMap commandMap) {
        if (this.commandMap == null || this.commandMap != commandMap) {
            return false;
        }
        this.commandMap = null;
        return true;
    }
}
