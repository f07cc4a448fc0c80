// Stand-in for the Bukkit CommandMap: the server's commands by name and alias.
package org.bukkit.command;

public interface CommandMap {
    /**
     * Registers the command under its name and aliases, plainly and as "prefix:name".
     */
    boolean register(String fallbackPrefix, Command command);

    Command getCommand(String name);

    /**
     * Runs the line's command; false when no command has that name.
     */
    boolean dispatch(CommandSender sender, String commandLine);
}
