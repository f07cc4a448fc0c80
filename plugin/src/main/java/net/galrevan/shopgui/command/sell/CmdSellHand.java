/*
 * Sells all or part of the stack in the player's main hand to the shop item that matches it, or
 * hands the whole command to the handall subcommand when sellHandSellsAllItems is set. Otherwise
 * the gamemode, world and held-item checks run in that order, then the player-data callback checks
 * the quantity, finds the shop item and calls handleItemSellHand.
 */
package net.galrevan.shopgui.command.sell;

import java.util.Optional;

import net.galrevan.shopgui.config.Lang;
import net.galrevan.shopgui.config.Settings;
import net.galrevan.shopgui.core.BSubCommand;
import net.galrevan.shopgui.database.Callback;
import net.galrevan.shopgui.player.PlayerData;
import net.galrevan.shopgui.shop.item.ShopItem;
import net.galrevan.shopgui.util.InventoryUtils;
import net.galrevan.shopgui.util.NumberUtils;

import org.bukkit.inventory.ItemStack;

public class CmdSellHand extends CmdSellSubcommand {

	public CmdSellHand() {
		this.aliases.add("hand");
		this.aliases.add("h");

		this.correctUsage = "/sell hand [quantity]";
		this.permission = "shopguiplus.sell.hand";
		this.senderMustBePlayer = true;
	}

	@Override
	public void execute() {
		if (Settings.sellHandSellsAllItems) {
			// If no handall subcommand is registered, execution falls through to the ordinary
			// single-stack sale below.
			Optional<BSubCommand> subcommand = main.getCmdSell().findSubcommand("handall");
			if (subcommand.isPresent()) {
				subcommand.get().execute(sender, args, false);
				return;
			}
		}

		if (assertPlayerInAllowedGamemode(player)) return;
		if (assertPlayerInAllowedWorld(player)) return;
		if (assertPlayerHasItemInHand(player)) return;

		main.getPlayerManager().handlePlayerData(player, new Callback<PlayerData>() {
			@Override
			public void onSuccess(PlayerData data) {
				ItemStack itemInHand = InventoryUtils.getItemInPlayersMainHand(player);
				int amount = itemInHand.getAmount();

				// The optional quantity must be a whole number from 1 up to the held stack size,
				// and with no argument the whole stack is sold; holding 32, an argument of 40 is
				// rejected with %max% set to 32.
				if (args.length > 0) {
					String amountStr = args[0];
					if (!NumberUtils.isPositiveInteger(amountStr) ||
							Integer.parseInt(amountStr) < 1 ||
							Integer.parseInt(amountStr) > itemInHand.getAmount()) {
						msg(Lang.MSG_SELLHAND_INVALIDQUANTITY.toMsg().replace("%max%", String.valueOf(itemInHand.getAmount())));
						return;
					}

					amount = Integer.parseInt(amountStr);
				}

				ShopItem item = main.getShopManager().findShopItemByItemStack(player, data, itemInHand, Settings.sellHandExcludeFreeItems);
				if (item == null) {
					msg(Lang.MSG_SELLHAND_CANNOTSELL.toMsg());
					return;
				}

				// Unless any quantity is allowed, the amount must divide the held stack evenly:
				// holding 64, 16 passes (64 % 16 = 0) but 10 is rejected (64 % 10 = 4).
				if (!Settings.sellHandAllowAllQuantities && itemInHand.getAmount() % amount > 0) {
					msg(Lang.MSG_SELLHAND_MULTIPLEQUANTITYONLY.toMsg()
							.replace("%quantity%", String.valueOf(itemInHand.getAmount()))
					);
					return;
				}

				main.getShopManager().handleItemSellHand(player, item, amount, true, true);
			}

			@Override
			public void onFailure(PlayerData data) {
				msg(Lang.MSG_ERROR.toMsg());
			}
		});
	}

}
