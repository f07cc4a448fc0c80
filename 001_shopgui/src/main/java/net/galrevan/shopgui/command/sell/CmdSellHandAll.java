/*
 * Sells every inventory stack that matches the item in hand. After loaded, game mode and world
 * checks, the held item is matched once to a shop item: the main hand, or on 1.9+ the off hand
 * when the main hand is empty. That shop item and its shop are then used for each slot whose stack
 * compares equal to the held one. Each matching stack is offered whole to handleSell, failed sales
 * are skipped, and fully sold slots are cleared before a total is sent.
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
import net.galrevan.shopgui.shop.item.ShopItem;
import net.galrevan.shopgui.shop.WrappedShopItem;
import net.galrevan.shopgui.util.ItemUtils;
import net.galrevan.shopgui.util.NmsUtils;
import net.galrevan.shopgui.util.StringUtils;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class CmdSellHandAll extends BSubCommand {
	public CmdSellHandAll() {
		this.aliases.add("handall");
		this.aliases.add("ha");
		this.correctUsage = "/sell handall";
		this.permission = "shopguiplus.sell.hand.all";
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

		PlayerData playerData = this.main.getPlayerManager().getPlayerData(this.player);
		ItemStack itemStackInHand;
		if (NmsUtils.isNMSVersionAtLeast("v1_9")) {
			itemStackInHand = (this.player.getInventory().getItemInMainHand() != null && this.player.getInventory().getItemInMainHand().getType() != Material.AIR) ? this.player.getInventory().getItemInMainHand() : this.player.getInventory().getItemInOffHand();
		} else {
			itemStackInHand = this.player.getItemInHand();
		}

		if (itemStackInHand == null || itemStackInHand.getType() == Material.AIR) {
			this.msg(Lang.MSG_SELLHAND_NOITEM.toMsg());
			return;
		}

		// Only the held stack is looked up, so every stack sold later goes to this shop item and
		// shop, never to a shop matched for that stack alone.
		WrappedShopItem wrappedShopItem = this.main.getShopManager().findShopItemByItemStack(this.player, playerData, itemStackInHand, Settings.sellHandExcludeFreeItems);
		if (wrappedShopItem == null) {
			this.msg(Lang.MSG_SELLHAND_CANNOTSELL.toMsg());
			return;
		}
		ShopItem shopItem = wrappedShopItem.getShopItem();

		int totalItems = 0;
		double totalEarnings = 0.0D;
		Map<ShopItem, SellAllResult> sellAllResults = new HashMap<>();
		for (int slot = 0; slot < this.player.getInventory().getContents().length; slot++) {
			ItemStack itemStack = this.player.getInventory().getContents()[slot];

			// Each slot is compared against the held stack, with metadata counted only when the
			// shop item's isCompareMeta is true.
			if (ItemUtils.compareItemStacks(itemStackInHand, itemStack, shopItem.isCompareMeta())) {
				int offeredAmount = itemStack.getAmount();
				// One call per matching stack, e.g. stacks of 64, 64 and 10 give three handleSell
				// calls, and 138 items in total if all three succeed.
				ShopTransactionResult result = this.main.getShopManager().handleSell(this.player, playerData, wrappedShopItem.getShop(), wrappedShopItem.getShopItem(), offeredAmount, Settings.sellAllDetailedSummary, false);
				// A failed sale keeps its stack and counts for nothing.
				if (result.getResult() != ShopTransactionResult.ShopTransactionResultType.SUCCESS) continue;
				totalItems += result.getAmount();
				totalEarnings += result.getPrice();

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

		// Nothing is sent when no stack sold. The total names the item from the held stack and is
		// skipped when the detailed summary setting is on, the flag passed to each handleSell
		// call.
		if (totalItems > 0) {
			this.player.updateInventory();

			if (!Settings.sellAllDetailedSummary) {
				this.msg(Lang.MSG_SELLHANDALL_SOLD.toMsg()
						.replace("%quantity%", String.valueOf(totalItems))
						.replace("%item%", ItemUtils.formatItemName(itemStackInHand, this.player))
						.replace("%price%", StringUtils.formatCurrencyString(totalEarnings)));
			}
		}
	}
}
