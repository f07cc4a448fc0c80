/*
 * Routes /sell to the first of its all, hand and hand-all subcommands whose aliases contain the
 * first argument, passing it the full argument array. No arguments or an unknown first argument
 * get the usage message.
 */
package net.galrevan.shopgui.command;

import net.galrevan.shopgui.ShopGuiPlugin;
import net.galrevan.shopgui.command.sell.CmdSellAll;
import net.galrevan.shopgui.command.sell.CmdSellHand;
import net.galrevan.shopgui.command.sell.CmdSellHandAll;
import net.galrevan.shopgui.config.Lang;
import net.galrevan.shopgui.core.BCommand;
import net.galrevan.shopgui.core.BSubCommand;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class CmdSell extends BCommand implements CommandExecutor {

	public CmdSell(ShopGuiPlugin main) {
		super(main);
		this.subcommands.add(new CmdSellAll());
		this.subcommands.add(new CmdSellHand());
		this.subcommands.add(new CmdSellHandAll());
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(args.length > 0) {
			for(BSubCommand subCommand : this.subcommands) {
				if(subCommand.aliases.contains(args[0])) {
					subCommand.execute(sender, args);
					return true;
				}
			}
		}

		sender.sendMessage(Lang.MSG_USAGE_SUBCOMMAND.toMsg()
			.replace("%usage%", "/sell <hand|all>"));
		// Always returns true, so Bukkit never prints the plugin.yml usage text; the usage message
		// above takes its place.
		return true;
	}

}
