/*
 * Sells every sellable stack in a player's inventory, either to one named shop or to whichever
 * shop item matches each stack, and can act on behalf of another player. execute first resolves
 * the target player and the shop from the arguments, then runs the base class gamemode and world
 * checks. It then passes the inventory scan to a callback that runs once the target's player data
 * is handled. Each stack that sells has its slot emptied, and its amount and price are gathered
 * into SellAllResults for the final messages, which go to both the sender and the target when they
 * differ.
 */
package net.galrevan.shopgui.command.sell;

import net.galrevan.shopgui.config.Lang;
import net.galrevan.shopgui.config.Settings;
import net.galrevan.shopgui.database.Callback;
import net.galrevan.shopgui.player.PlayerData;
import net.galrevan.shopgui.shop.SellAllResults;
import net.galrevan.shopgui.shop.Shop;
import net.galrevan.shopgui.shop.ShopTransactionResult;
import net.galrevan.shopgui.shop.item.ShopItem;
import net.galrevan.shopgui.util.NmsUtils;
import net.galrevan.shopgui.util.NmsVersion;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class CmdSellAll extends CmdSellSubcommand {

	public CmdSellAll() {
		this.aliases.add("all");
		this.aliases.add("a");

		this.correctUsage = "/sell all [shop]";
		this.permission = "shopguiplus.sell.all";
		this.senderMustBePlayer = false;
	}

	@Override
	public void execute() {
		boolean executedByOther = false;
		Player targetPlayer = player;

		// A second argument names another player, which needs the extra others permission; since
		// senderMustBePlayer is false, this is also the path a non-player sender such as the
		// console can use.
		if (args.length >= 2) {
			if (assertCommandSenderHasPermission("shopguiplus.sell.all.others")) {
				targetPlayer = Bukkit.getPlayer(args[1]);
				executedByOther = true;

				if (targetPlayer == null) {
					msg(Lang.MSG_INVALIDPLAYER.toMsg());
					return;
				}
			} else {
				return;
			}
		} else {
			// Without a target argument the sender must be a player, and the usage hint gains a
			// [player] suffix.
			if (player == null) {
				msg(Lang.MSG_MISSINGPLAYER.toMsg().replace("%usage%", correctUsage + " [player]"));
				return;
			}
		}

		if (assertPlayerInAllowedGamemode(targetPlayer)) return;
		if (assertPlayerInAllowedWorld(targetPlayer)) return;

		boolean sellToSpecificShop = false;
		Shop shop = null;
		// The first argument picks a shop by id, except the literal "all" in any case, which
		// searches every shop; so "/sell all all <player>" sells to any shop for that player.
		if (args.length >= 1 && !args[0].equalsIgnoreCase("all")) {
			sellToSpecificShop = true;
			String shopId = args[0];
			shop = main.getShopManager().getShopById(shopId);
			if (shop == null) {
				msg(Lang.MSG_SELLALL_INVALIDSHOP.toMsg());
				return;
			}
		}

		// The anonymous callback can only capture effectively final locals, and all four of these
		// are reassigned above, so they are copied first.
		Player finalTargetPlayer = targetPlayer;
		boolean finalSellToSpecificShop = sellToSpecificShop;
		Shop finalShop = shop;
		boolean finalExecutedByOther = executedByOther;
		main.getPlayerManager().handlePlayerData(targetPlayer, new Callback<PlayerData>() {
			@Override
			public void onSuccess(PlayerData data) {
				int soldAmount = 0;
				SellAllResults results = new SellAllResults();

				ItemStack[] contents = finalTargetPlayer.getInventory().getContents();

				boolean sellAllExcludeArmorSlots = Settings.sellAllExcludeArmorSlots;
				boolean sellAllExcludeOffHand = Settings.sellAllExcludeOffHand && NmsUtils.isNmsVersionAtLeast(NmsVersion.v1_9);

				for (int slot = 0; slot < contents.length; slot++) {
					// In Bukkit player inventory contents, indices 36 to 39 are the armor slots
					// and 40 is the off hand; off-hand exclusion only applies on 1.9 or later,
					// where that slot exists.
					if (sellAllExcludeArmorSlots && slot >= 36 && slot <= 39) continue;
					if (sellAllExcludeOffHand && slot == 40) continue;

					ItemStack itemStack = contents[slot];

					if (itemStack == null || itemStack.getType() == Material.AIR) continue;

					ShopItem item = null;
					if (finalSellToSpecificShop) {
						item = finalShop.findShopItem(finalTargetPlayer, itemStack, Settings.sellAllExcludeFreeItems);
					} else {
						item = main.getShopManager().findShopItemByItemStack(finalTargetPlayer, itemStack, Settings.sellAllExcludeFreeItems);
					}
					// Stacks with no matching shop item stay in the inventory.
					if (item == null) continue;

					ShopTransactionResult result = main.getShopManager()
							.handleItemSellAll(finalTargetPlayer, item, false);
					// A sale that does not return SUCCESS skips the slot, so only stacks that
					// actually sold are counted and removed.
					if (result.getResult() != ShopTransactionResult.ShopTransactionResultType.SUCCESS)
						continue;

					soldAmount += result.getAmount();
					results.addSellResult(item, result.getAmount(), result.getPrice());

					finalTargetPlayer.getInventory().setItem(slot, new ItemStack(Material.AIR, 1));
				}

				// When nothing sold, the sender is told; when acting for another player, the
				// target also gets the plain no-items message, and no inventory sync is needed.
				if (soldAmount == 0) {
					if (finalExecutedByOther) {
						msg(Lang.MSG_SELLALL_NOITEMSOTHER.toMsg().replace("%player%", finalTargetPlayer.getName()));
						msgOther(finalTargetPlayer, Lang.MSG_SELLALL_NOITEMS.toMsg());
					} else {
						msg(Lang.MSG_SELLALL_NOITEMS.toMsg());
					}
					return;
				}

				// One client sync after the loop covers every slot cleared above.
				finalTargetPlayer.updateInventory();

				// The sender gets the OTHER variant naming the target, while the target is sent
				// the plain SOLD text below without the %player% replacement.
				Lang lang = finalExecutedByOther ? Lang.MSG_SELLALL_SOLDOTHER : Lang.MSG_SELLALL_SOLD;
				msg(lang.toMsg()
						.replace("%player%", finalTargetPlayer.getName())
						.replace("%quantity%", String.valueOf(soldAmount))
						.replace("%price%", results.getTotalEarningsList())
				);
				if (finalExecutedByOther) {
					msgOther(finalTargetPlayer, Lang.MSG_SELLALL_SOLD.toMsg()
							.replace("%quantity%", String.valueOf(soldAmount))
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
