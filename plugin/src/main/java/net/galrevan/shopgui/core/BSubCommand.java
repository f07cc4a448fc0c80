package net.galrevan.shopgui.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.galrevan.shopgui.ShopGuiPlugin;
import net.galrevan.shopgui.config.Lang;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * One subcommand of /shop or /sell. The command hands over the sender and its arguments; the
 * common checks run here, then execute() does the subcommand's own work with sender, player and
 * args set.
 */
public abstract class BSubCommand {

    /**
     * Names the subcommand is called by, matched against the command's first argument.
     */
    public List<String> aliases = new ArrayList<>();

    protected String correctUsage;
    /**
     * Checked before execute(); null means no permission is needed.
     */
    protected String permission;
    protected boolean senderMustBePlayer;

    protected ShopGuiPlugin main = ShopGuiPlugin.getInstance();

    protected CommandSender sender;
    /**
     * The sender as a player, or null when the sender is not a player (e.g. the console).
     */
    protected Player player;
    /**
     * The arguments after the alias.
     */
    protected String[] args;

    public abstract void execute();

    /**
     * args[0] is the alias the subcommand was called by; it is dropped, so args[0] in execute() is
     * the first argument after it.
     */
    public void execute(CommandSender sender, String[] args) {
        execute(sender, args, true);
    }

    /**
     * With argsWithAlias false the arguments are taken as they are, as when one subcommand hands
     * over to another. A console sender of a player-only subcommand gets MSG_INGAMEONLY, and a
     * sender without the permission gets MSG_NOACCESS; execute() then does not run.
     */
    public void execute(CommandSender sender, String[] args, boolean argsWithAlias) {
        this.sender = sender;
        this.player = sender instanceof Player ? (Player) sender : null;
        this.args = argsWithAlias ? Arrays.copyOfRange(args, 1, args.length) : args;

        if (senderMustBePlayer && player == null) {
            msg(Lang.MSG_INGAMEONLY.toMsg());
            return;
        }

        if (permission != null && !sender.hasPermission(permission)) {
            msg(Lang.MSG_NOACCESS.toMsg());
            return;
        }

        execute();
    }

    protected void msg(String message) {
        sender.sendMessage(message);
    }

    protected void msgOther(Player player, String message) {
        player.sendMessage(message);
    }

    protected void sendCorrectUsage() {
        msg(Lang.MSG_USAGE_SUBCOMMAND.toMsg().replace("%usage%", correctUsage));
    }

    /**
     * The player's name, or LANG_CONSOLE for any sender that is not a player.
     */
    protected String getSenderName() {
        return player != null ? player.getName() : Lang.LANG_CONSOLE.toString();
    }

    /**
     * Returns true when the sender has the permission. Otherwise the sender gets MSG_NOACCESS and
     * false is returned.
     */
    protected boolean assertCommandSenderHasPermission(String permission) {
        if (sender.hasPermission(permission)) {
            return true;
        }

        msg(Lang.MSG_NOACCESS.toMsg());
        return false;
    }
}
