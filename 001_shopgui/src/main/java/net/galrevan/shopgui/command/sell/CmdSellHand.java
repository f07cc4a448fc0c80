/*
 * Sells the held item, all of it or a given quantity, to whichever shop the shop manager matches
 * it to. When the setting to sell all matching items is on and a "handall" subcommand is
 * registered, the call goes to it with the same sender and arguments, and nothing here runs.
 * Otherwise the usual loaded, game mode and world checks come first. Then the quantity is checked,
 * and one handleSell call does the sale and its reporting.
 */
package net.galrevan.shopgui.command.sell;

import java.util.Optional;

import net.galrevan.shopgui.config.Lang;
import net.galrevan.shopgui.config.Settings;
import net.galrevan.shopgui.core.BSubCommand;
import net.galrevan.shopgui.player.PlayerData;
import net.galrevan.shopgui.shop.Shop;
import net.galrevan.shopgui.shop.item.ShopItem;
import net.galrevan.shopgui.shop.WrappedShopItem;
import net.galrevan.shopgui.util.NmsUtils;
import net.galrevan.shopgui.util.NumberUtils;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class CmdSellHand extends BSubCommand {
	public CmdSellHand() {
		this.aliases.add("hand");
		this.aliases.add("h");
		this.correctUsage = "/sell hand [quantity]";
		this.permission = "shopguiplus.sell.hand";
		this.senderMustBePlayer = true;
	}

	@Override
	public void execute() {
		// Delegation comes before the checks below, so they are left to the delegate.
		if (Settings.sellHandSellsAllItems) {
			Optional<BSubCommand> subCommandOptional = this.main.getCmdSell().findSubcommand("handall");
			if (subCommandOptional.isPresent()) {
				subCommandOptional.get().execute(this.sender, this.args, false);
				return;
			}
		}

		if (!this.main.getPlayerManager().isPlayerLoaded(this.player)) {
			this.msg(Lang.MSG_NOTLOADED.toMsg());
			return;
		}

		if (Settings.disableShopsInGamemodes.contains(this.player.getGameMode())) {
			this.msg(Lang.MSG_GAMEMODEBANNED.toMsg().replace("%gamemode%", this.player.getGameMode().toString().toLowerCase()));
			return;
		}

		if (Settings.disableShopsInWorlds.contains(this.player.getLocation().getWorld().getName())) {
			this.msg(Lang.MSG_WORLDBANNED.toMsg().replace("%world%", this.player.getLocation().getWorld().getName()));
			return;
		}

		PlayerData playerData = this.main.getPlayerManager().getPlayerData(this.player);
		ItemStack itemStack;
		// From 1.9 on the main hand wins when it holds something; otherwise the off hand is used,
		// which may itself be empty and is then caught by the air check below.
		if (NmsUtils.isNMSVersionAtLeast("v1_9")) {
			itemStack = (this.player.getInventory().getItemInMainHand() != null && this.player.getInventory().getItemInMainHand().getType() != Material.AIR) ? this.player.getInventory().getItemInMainHand() : this.player.getInventory().getItemInOffHand();
		} else {
			itemStack = this.player.getItemInHand();
		}

		if (itemStack != null && itemStack.getType() != Material.AIR) {
			// Defaults to the whole stack, and only the first argument is read: on a stack of 64,
			// "10" is accepted, while "0", "65" or a non-number is rejected with 64 as the
			// maximum.
			int quantity = itemStack.getAmount();

			if (this.args.length > 0) {
				String rawQuantity = this.args[0];
				if (NumberUtils.isPositiveInteger(rawQuantity)) {
					if (Integer.valueOf(rawQuantity) >= 1 && Integer.valueOf(rawQuantity) <= itemStack.getAmount()) {
						quantity = Integer.valueOf(rawQuantity);
					} else {
						this.msg(Lang.MSG_SELLHAND_INVALIDQUANTITY.toMsg().replace("%max%", String.valueOf(itemStack.getAmount())));
						return;
					}
				} else {
					this.msg(Lang.MSG_SELLHAND_INVALIDQUANTITY.toMsg().replace("%max%", String.valueOf(itemStack.getAmount())));
					return;
				}
			}

			WrappedShopItem wrappedShopItem = this.main.getShopManager().findShopItemByItemStack(this.player, playerData, itemStack, Settings.sellHandExcludeFreeItems);
			if (wrappedShopItem == null) {
				this.msg(Lang.MSG_SELLHAND_CANNOTSELL.toMsg());
				return;
			}

			ShopItem shopItem = wrappedShopItem.getShopItem();
			Shop shop = wrappedShopItem.getShop();
			// Unless any quantity is allowed, the quantity must divide the stack evenly: on 64, 16
			// passes (64 % 16 = 0) but 10 fails (64 % 10 = 4), and the message shows the stack
			// size.
			if (!Settings.sellHandAllowAllQuantities &&
					itemStack.getAmount() % quantity > 0) {
				this.msg(Lang.MSG_SELLHAND_MULTIPLEQUANTITYONLY.toMsg().replace("%quantity%", String.valueOf(itemStack.getAmount())));
			} else {
				// Both flags are true here, while the inventory-wide commands pass false as the
				// last one; the result is not checked.
				this.main.getShopManager().handleSell(this.player, playerData, shop, shopItem, quantity, true, true);
			}
		} else {
			this.msg(Lang.MSG_SELLHAND_NOITEM.toMsg());
		}
	}
}
