// Stand-in for the Bukkit CommandSender: who runs a command and receives its messages.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    String getName();

    boolean hasPermission(String name);
}
