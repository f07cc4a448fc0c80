// Stand-in for the Bukkit SimpleCommandMap: commands kept in the map "knownCommands" (plug-ins reach it by reflection).
package org.bukkit.command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SimpleCommandMap implements CommandMap {
    protected final Map<String, Command> knownCommands = new HashMap<>();

    @Override
    public boolean register(String fallbackPrefix, Command command) {
        String prefix = fallbackPrefix.toLowerCase(Locale.ROOT).trim();
        boolean registered = put(prefix, command.getName(), command, false);
        for (String alias : command.getAliases()) {
            put(prefix, alias, command, true);
        }
        command.register(this);
        return registered;
    }

    /**
     * An alias never replaces a command already known under that label.
     */
    private boolean put(String prefix, String label, Command command, boolean isAlias) {
        String key = label.toLowerCase(Locale.ROOT).trim();
        knownCommands.put(prefix + ":" + key, command);
        if (isAlias && knownCommands.containsKey(key)) {
            return false;
        }
        knownCommands.put(key, command);
        return true;
    }

    @Override
    public Command getCommand(String name) {
        return knownCommands.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split(" +");
        if (parts.length == 0 || parts[0].isEmpty()) {
            return false;
        }
        String label = parts[0].toLowerCase(Locale.ROOT);
        Command command = getCommand(label);
        if (command == null) {
            return false;
        }
        // Exceptions thrown by execute reach the caller unwrapped in this stub, whereas Bukkit's
        // SimpleCommandMap catches them and throws a CommandException naming the command line.
        command.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
        return true;
    }
}
