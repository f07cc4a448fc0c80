/*
 * Sells every sellable stack in the player's inventory, either to any shop or, when one shop id is
 * given, only to that shop. After the same loaded, game mode and world checks the other sell
 * commands make, execute walks the inventory slots and matches each stack to a shop item. It then
 * offers the whole stack to the shop manager's handleSell and clears the slot once all of it sold.
 * Successful sales add to running totals and to one SellAllResult per shop item, which after the
 * loop feed one summary message and one log line per shop item.
 */
package net.galrevan.shopgui.command.sell;

import java.util.HashMap;
import java.util.Map;

import net.galrevan.shopgui.shop.ShopTransactionResult;
import net.galrevan.shopgui.config.Lang;
import net.galrevan.shopgui.config.Settings;
import net.galrevan.shopgui.core.BSubCommand;
import net.galrevan.shopgui.player.PlayerData;
import net.galrevan.shopgui.shop.SellAllResult;
import net.galrevan.shopgui.shop.Shop;
import net.galrevan.shopgui.shop.item.ShopItem;
import net.galrevan.shopgui.shop.WrappedShopItem;
import net.galrevan.shopgui.util.ItemUtils;
import net.galrevan.shopgui.util.StringUtils;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class CmdSellAll extends BSubCommand {
	public CmdSellAll() {
		this.aliases.add("all");
		this.aliases.add("a");
		this.correctUsage = "/sell all";
		this.permission = "shopguiplus.sell.all";
		this.senderMustBePlayer = true;
	}

	@Override
	public void execute() {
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

		// Only exactly one argument selects a single shop; with no arguments or with more, every
		// shop is searched for each stack.
		boolean sellToSingleShop = false;
		String targetShopId = null;
		Shop shop = null;
		if (this.args.length == 1) {
			sellToSingleShop = true;
			targetShopId = this.args[0];
			shop = this.main.getShopManager().getShopById(targetShopId);
			if (shop == null) {
				this.msg(Lang.MSG_INVALIDSHOP.toMsg().replace("%shop%", targetShopId));
				return;
			}
		}

		PlayerData playerData = this.main.getPlayerManager().getPlayerData(this.player);
		int totalItems = 0;
		double totalEarnings = 0.0D;
		Map<ShopItem, SellAllResult> sellAllResults = new HashMap<>();

		for (int slot = 0; slot < this.player.getInventory().getContents().length; slot++) {
			ItemStack itemStack = this.player.getInventory().getContents()[slot];
			if (itemStack != null) {
				if (itemStack.getType() != Material.AIR) {
					WrappedShopItem wrappedShopItem;
					if (sellToSingleShop) {
						wrappedShopItem = shop.findShopItem(this.player, playerData, itemStack, Settings.sellHandExcludeFreeItems);
					} else {
						wrappedShopItem = this.main.getShopManager().findShopItemByItemStack(this.player, playerData, itemStack, Settings.sellHandExcludeFreeItems);
					}

					if (wrappedShopItem != null) {
						if (sellToSingleShop) {
							// A match whose shop id differs from the requested id, compared
							// without case, is skipped, and its stack stays in the inventory.
							if (!targetShopId.equalsIgnoreCase(wrappedShopItem.getShop().getId())) {
								continue;
							}
						}

						int offeredAmount = itemStack.getAmount();
						// The whole stack is offered and the detailed summary setting is passed
						// through; the last flag is false here, while /sell hand passes true.
						ShopTransactionResult result = this.main.getShopManager().handleSell(this.player, playerData, wrappedShopItem.getShop(), wrappedShopItem.getShopItem(), offeredAmount, Settings.sellAllDetailedSummary, false);
						// A failed sale keeps its stack and counts for nothing.
						if (result.getResult() != ShopTransactionResult.ShopTransactionResultType.SUCCESS) continue;
						totalItems += result.getAmount();
						totalEarnings += result.getPrice();

						// Sales of the same shop item merge into one entry, e.g. 64 sold for 32.0
						// and 32 sold for 16.0 become one result of 96 items for 48.0, which later
						// gives one log line.
						if (sellAllResults.containsKey(wrappedShopItem.getShopItem())) {
							SellAllResult sellAllResult = sellAllResults.get(wrappedShopItem.getShopItem());
							sellAllResult.incrementQuantity(result.getAmount());
							sellAllResult.incrementPrice(result.getPrice());
						} else {
							sellAllResults.put(wrappedShopItem.getShopItem(), new SellAllResult(wrappedShopItem.getShop().getId(), result.getAmount(), result.getPrice()));
						}

						// handleSell took the items sold, so the rest of a partly sold stack stays.
						if (result.getAmount() >= offeredAmount) this.player.getInventory().setItem(slot, new ItemStack(Material.AIR, 1));
					}
				}
			}
		}

		// The combined total is sent only when the detailed summary setting is off, the same flag
		// that went to each handleSell call.
		if (totalItems != 0) {
			this.player.updateInventory();

			if (!Settings.sellAllDetailedSummary) {
				this.msg(Lang.MSG_SELLALL_SOLD.toMsg()
						.replace("%quantity%", String.valueOf(totalItems))
						.replace("%price%", StringUtils.formatCurrencyString(totalEarnings)));
			}

			// Each shop item gets one line with its summed amount and price and the id of the shop
			// it sold to.
			if (Settings.logToConsole || Settings.logToFile) {
				for (Map.Entry<ShopItem, SellAllResult> sellAllResult : sellAllResults.entrySet()) {

					this.main.log(Settings.logFormatSellAll
							.replace("%player%", this.player.getName())
							.replace("%amount%", String.valueOf(sellAllResult.getValue().getQuantity()))
							.replace("%item%", ItemUtils.formatItemName(sellAllResult.getKey().getItem(), player))
							.replace("%price%", StringUtils.formatCurrencyString(sellAllResult.getValue().getPrice()))
							.replace("%shop%", sellAllResult.getValue().getShopId()));

				}
			}
		} else {
			// Reached when no sale succeeded, including when matches existed but every sale
			// failed.
			this.msg(Lang.MSG_SELLALL_NOITEMS.toMsg());
		}
	}
}
