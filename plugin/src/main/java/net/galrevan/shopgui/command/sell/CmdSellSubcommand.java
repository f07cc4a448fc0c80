/*
 * Base class for the sell subcommands, supplying an empty execute and the guard checks they share.
 * Each assert method sends its own denial message and returns true when the player is blocked, so
 * callers return at once on true and go on only on false.
 */
package net.galrevan.shopgui.command.sell;

import net.galrevan.shopgui.config.Lang;
import net.galrevan.shopgui.config.Settings;
import net.galrevan.shopgui.core.BSubCommand;
import net.galrevan.shopgui.util.InventoryUtils;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class CmdSellSubcommand extends BSubCommand {

	@Override
	public void execute() {

	}

	boolean assertPlayerInAllowedWorld(Player player) {
		// The ban list is checked against the name of the world the player is currently standing
		// in.
		if (Settings.disableShopsInWorlds.contains(player.getLocation().getWorld().getName())) {
			msg(Lang.MSG_WORLDBANNED.toMsg().replace("%world%", player.getLocation().getWorld().getName()));
			return true;
		}
		return false;
	}

	boolean assertPlayerInAllowedGamemode(Player player) {
		if (Settings.disableShopsInGamemodes.contains(player.getGameMode())) {
			// The gamemode is shown in lower case, so CREATIVE appears as creative.
			msg(Lang.MSG_GAMEMODEBANNED.toMsg().replace("%gamemode%", player.getGameMode().toString().toLowerCase()));
			return true;
		}
		return false;
	}

	boolean assertPlayerHasItemInHand(Player player) {
		ItemStack itemInHand = InventoryUtils.getItemInPlayersMainHand(player);
		if (itemInHand == null || itemInHand.getType() == Material.AIR) {
			msg(Lang.MSG_SELLHAND_NOITEM.toMsg());
			return true;
		}
		return false;
	}

}
