// Stand-in for the Bukkit CommandExecutor: runs a plug-in command.
package org.bukkit.command;

public interface CommandExecutor {
    /**
     * False makes the server show the command's usage.
     */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
