/*
 * Sells every inventory stack that matches the item in the main hand, using the comparison rules
 * of the shop item found for that held item. After the gamemode, world and held-item checks, the
 * player-data callback looks up the shop item once. It then scans the inventory slots, sells and
 * empties each matching slot, and totals amounts and prices in SellAllResults. A summary message
 * naming the held item is sent only when something sold.
 */
package net.galrevan.shopgui.command.sell;

import net.galrevan.shopgui.config.Lang;
import net.galrevan.shopgui.config.Settings;
import net.galrevan.shopgui.database.Callback;
import net.galrevan.shopgui.player.PlayerData;
import net.galrevan.shopgui.shop.SellAllResults;
import net.galrevan.shopgui.shop.ShopTransactionResult;
import net.galrevan.shopgui.shop.item.ShopItem;
import net.galrevan.shopgui.util.InventoryUtils;
import net.galrevan.shopgui.util.ItemUtils;
import net.galrevan.shopgui.util.NmsUtils;
import net.galrevan.shopgui.util.NmsVersion;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class CmdSellHandAll extends CmdSellSubcommand {

	public CmdSellHandAll() {
		this.aliases.add("handall");
		this.aliases.add("ha");

		this.correctUsage = "/sell handall";
		this.permission = "shopguiplus.sell.hand.all";
		this.senderMustBePlayer = true;
	}

	@Override
	public void execute() {
		if (assertPlayerInAllowedGamemode(player)) return;
		if (assertPlayerInAllowedWorld(player)) return;
		if (assertPlayerHasItemInHand(player)) return;

		main.getPlayerManager().handlePlayerData(player, new Callback<PlayerData>() {
			@Override
			public void onSuccess(PlayerData data) {
				int soldAmount = 0;
				SellAllResults results = new SellAllResults();

				ItemStack itemInHand = InventoryUtils.getItemInPlayersMainHand(player);

				// The shop item is resolved from the held stack alone and reused for every
				// matching slot, so all sales in the loop go through this one item.
				ShopItem item = main.getShopManager().findShopItemByItemStack(player, data, itemInHand, Settings.sellHandExcludeFreeItems);
				if (item == null) {
					msg(Lang.MSG_SELLHAND_CANNOTSELL.toMsg());
					return;
				}

				ItemStack[] contents = player.getInventory().getContents();

				boolean sellHandExcludeArmorSlots = Settings.sellHandExcludeArmorSlots;
				boolean sellHandExcludeOffHand = Settings.sellHandExcludeOffHand && NmsUtils.isNmsVersionAtLeast(NmsVersion.v1_9);
				for (int slot = 0; slot < contents.length; slot++) {
					ItemStack itemStack = contents[slot];

					// Settings can skip the armor slots 36 to 39 and the off-hand slot 40; the
					// off-hand skip only applies from 1.9 on.
					if (sellHandExcludeArmorSlots && slot >= 36 && slot <= 39) continue;
					if (sellHandExcludeOffHand && slot == 40) continue;

					// Matching uses the shop item's own flags for meta, model, damage, NBT and
					// repair cost, so a stack that differs only in a field the item does not
					// compare still counts as a match.
					boolean itemEqualsFilter = ItemUtils.compareItemStacks(itemInHand, itemStack,
							item.isCompareMeta(),
							item.isCompareModel(),
							item.isCompareDamage(),
							item.isCompareNbt(),
							item.isCompareRepairCost()
					);
					if (!itemEqualsFilter) continue;

					// Only a SUCCESS result adds to the total and clears the slot; any other
					// result leaves the stack untouched.
					ShopTransactionResult result = main.getShopManager().handleItemSellAll(player, item, false);
					if (result.getResult() != ShopTransactionResult.ShopTransactionResultType.SUCCESS)
						continue;

					soldAmount += result.getAmount();
					results.addSellResult(item, result.getAmount(), result.getPrice());

					player.getInventory().setItem(slot, new ItemStack(Material.AIR, 1));
				}

				// Unlike sell all, no message is sent when nothing sold.
				if (soldAmount <= 0) return;

				// A single client sync covers all slots cleared in the loop.
				player.updateInventory();

				if (Settings.sellAllDetailedSummary) {
					msg(Lang.MSG_SELLHANDALL_SOLD.toMsg()
							.replace("%quantity%", String.valueOf(soldAmount))
							.replace("%item%", ItemUtils.formatItemName(itemInHand, player))
							.replace("%price%", results.getTotalEarningsList())
					);
				} else {
					msg(Lang.MSG_SELLHANDALL_SOLD.toMsg()
							.replace("%quantity%", String.valueOf(soldAmount))
							.replace("%item%", ItemUtils.formatItemName(itemInHand, player))
							.replace("%price%", results.getTotalEarningsList())
					);
				}
			}

			@Override
			public void onFailure(PlayerData data) {
				msg(Lang.MSG_ERROR.toMsg());
			}
		});
	}

}
