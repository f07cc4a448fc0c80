/*
 * Keeps the plugin reference and a list of subcommands, and finds the subcommand whose alias list
 * contains a given alias.
 */
package net.galrevan.shopgui.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.galrevan.shopgui.ShopGuiPlugin;

public class BCommand {
    public ShopGuiPlugin main;
    public List<BSubCommand> subcommands;

    public BCommand(ShopGuiPlugin main) {
        this.main = main;
        this.subcommands = new ArrayList<>();
    }

    /**
     * The loop never stops early, so if two subcommands share an alias, the later one in the list
     * wins. An unknown alias gives an empty Optional.
     */
    public Optional<BSubCommand> findSubcommand(String alias) {
        Optional<BSubCommand> result = Optional.empty();
        for (BSubCommand subCommand : subcommands) {
            if (subCommand.aliases.contains(alias)) result = Optional.of(subCommand);

        }
        return result;
    }
}
