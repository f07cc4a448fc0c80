/*
 * Handles /shop by trying each case in turn and stopping at the first that applies. With no
 * arguments, it opens the main menu for the sender. Otherwise it tries a subcommand alias, then
 * the name of an online player to open a menu for, then "reload", and finally treats the argument
 * as a shop to open for the sender.
 */
package net.galrevan.shopgui.command;

import net.galrevan.shopgui.ShopGuiPlugin;
import net.galrevan.shopgui.command.shop.CmdShopAddModifier;
import net.galrevan.shopgui.command.shop.CmdShopCheckModifiers;
import net.galrevan.shopgui.command.shop.CmdShopResetModifier;
import net.galrevan.shopgui.command.shop.CmdShopWorth;
import net.galrevan.shopgui.config.Lang;
import net.galrevan.shopgui.config.Settings;
import net.galrevan.shopgui.core.BCommand;
import net.galrevan.shopgui.core.BSubCommand;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CmdShop extends BCommand implements CommandExecutor {

	public CmdShop(ShopGuiPlugin main) {
		super(main);

		this.subcommands.add(new CmdShopAddModifier());
		this.subcommands.add(new CmdShopCheckModifiers());
		this.subcommands.add(new CmdShopResetModifier());
		this.subcommands.add(new CmdShopWorth());
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(args.length < 1) {
			if(!(sender instanceof Player)) {
				sender.sendMessage(Lang.PREFIX + Lang.MSG_INGAMEONLY.toString());
				return true;
			}

			if(Settings.disableMainMenu) {
				sender.sendMessage(Lang.PREFIX + Lang.MSG_MAINMENUDISABLED.toString());
				return true;
			}

			Player player = (Player) sender;
			// Players with the bypass permissions skip the gamemode and world checks, but only on
			// this no-argument main-menu path.
			if(!player.hasPermission("shopguiplus.bypassgamemode") && Settings.disableShopsInGamemodes.contains(player.getGameMode())) {
				sender.sendMessage(Lang.PREFIX + Lang.MSG_GAMEMODEBANNED.toString().replace("%gamemode%", player.getGameMode().toString().toLowerCase()));
				return true;
			}

			if(!player.hasPermission("shopguiplus.bypassworld") && Settings.disableShopsInWorlds.contains(player.getLocation().getWorld().getName())) {
				sender.sendMessage(Lang.PREFIX + Lang.MSG_WORLDBANNED.toString().replace("%world%", player.getLocation().getWorld().getName()));
				return true;
			}

			if(player.hasPermission("shopguiplus.shop")) {
				main.getShopManager().openMainMenu(player);
			} else {
				player.sendMessage(Lang.PREFIX + Lang.MSG_NOACCESS.toString());
			}
			return true;
		}

		// Subcommand aliases are checked first, so an alias match wins over a player name or a
		// shop name.
		for(BSubCommand subCommand : this.subcommands) {
			if(subCommand.aliases.contains(args[0])) {
				subCommand.execute(sender, args);
				return true;
			}
		}

		// The player lookup comes before the reload check, so "reload" only reaches it when
		// Bukkit.getPlayer finds no one for that text.
		if(Bukkit.getPlayer(args[0]) != null) {
			Player targetPlayer = Bukkit.getPlayer(args[0]);

			// Opening a menu for someone else needs shopguiplus.others. The target's gamemode is
			// always checked, while the world check can be turned off with
			// disableSudoWorldPermissionCheck; bypass permissions are not consulted here.
			if(!sender.hasPermission("shopguiplus.others")) {
				sender.sendMessage(Lang.PREFIX + Lang.MSG_NOACCESS.toString());
				return true;
			}

			if(Settings.disableShopsInGamemodes.contains(targetPlayer.getGameMode())) {
				sender.sendMessage(Lang.PREFIX + Lang.MSG_GAMEMODEBANNEDTARGET.toString()
					.replace("%player%", targetPlayer.getName())
					.replace("%gamemode%", targetPlayer.getGameMode().toString().toLowerCase()));
				return true;
			}

			if(!Settings.disableSudoWorldPermissionCheck &&
				Settings.disableShopsInWorlds.contains(targetPlayer.getLocation().getWorld().getName())) {
				sender.sendMessage(Lang.PREFIX + Lang.MSG_WORLDBANNEDTARGET.toString()
					.replace("%player%", targetPlayer.getName())
					.replace("%world%", targetPlayer.getLocation().getWorld().getName()));
				return true;
			}

			// With a second argument, that shop is opened for the target, but only if their player
			// data is loaded. With the name alone, the target gets the main menu unless it is
			// disabled, and no loaded check applies.
			if(args.length >= 2) {
				if(main.getPlayerManager().isPlayerLoaded(targetPlayer)) {
					main.getPlayerManager().getPlayerData(targetPlayer);

					main.getShopManager().openShopMenu(Bukkit.getPlayer(args[0]), args[1], false);
				} else {
					sender.sendMessage(Lang.PREFIX + Lang.MSG_NOTLOADEDTARGET.toString());
				}
			} else {
				if(Settings.disableMainMenu) {
					sender.sendMessage(Lang.PREFIX + Lang.MSG_MAINMENUDISABLED.toString());
					return true;
				}

				main.getShopManager().openMainMenu(targetPlayer);
			}

			return true;
		}

		if(args[0].equalsIgnoreCase("reload")) {
			if(sender.hasPermission("shopguiplus.reload")) {
				// Open menus are closed before configs and shops are rebuilt by load().
				main.getShopManager().closeAllGuis();
				main.load();
				sender.sendMessage(Lang.PREFIX + Lang.MSG_RELOADED.toString());
			} else {
				sender.sendMessage(Lang.PREFIX + Lang.MSG_NOACCESS.toString());
			}

			return true;
		}

		//single shop open via command
		if(!(sender instanceof Player)) {
			sender.sendMessage(Lang.PREFIX + Lang.MSG_INGAMEONLY.toString());
			return true;
		}

		// Opening a shop by name for yourself checks gamemode and world with no bypass permission,
		// and requires your player data to be loaded.
		Player p = (Player)sender;
		if(Settings.disableShopsInGamemodes.contains(p.getGameMode())) {
			sender.sendMessage(Lang.PREFIX + Lang.MSG_GAMEMODEBANNED.toString().replace("%gamemode%", p.getGameMode().toString().toLowerCase()));
			return true;
		}

		if(Settings.disableShopsInWorlds.contains(p.getLocation().getWorld().getName())) {
			sender.sendMessage(Lang.PREFIX + Lang.MSG_WORLDBANNED.toString().replace("%world%", p.getLocation().getWorld().getName()));
			return true;
		}

		if(!main.getPlayerManager().isPlayerLoaded(p)) {
			sender.sendMessage(Lang.PREFIX + Lang.MSG_NOTLOADED.toString());
			return true;
		}

		main.getShopManager().openShopMenu(p, args[0], true);
		return true;
	}

}
