// Stand-in for the server console as a command sender: it may do anything, and what it is sent is printed and kept.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.ConsoleCommandSender;

public class StandInConsole implements ConsoleCommandSender {
    private final List<String> messages = new ArrayList<>();

    /**
     * Printed to standard output without colour codes; kept as sent.
     */
    @Override
    public void sendMessage(String message) {
        synchronized (messages) {
            messages.add(message);
        }
        System.out.println(ChatColor.stripColor(message));
    }

    /**
     * The messages received since the last clearMessages().
     */
    public List<String> getMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    public void clearMessages() {
        synchronized (messages) {
            messages.clear();
        }
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }
}
