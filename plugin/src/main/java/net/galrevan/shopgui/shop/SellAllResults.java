/*
 * Collects what a sell-all sold, merging repeated sales of the same shop item into one result, and
 * formats the total earned per economy provider as a single line of text.
 */
package net.galrevan.shopgui.shop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.galrevan.shopgui.config.Lang;
import net.galrevan.shopgui.provider.economy.EconomyProvider;
import net.galrevan.shopgui.shop.item.ShopItem;
import net.galrevan.shopgui.util.ChatUtils;

public class SellAllResults {

    private List<SellAllResult> results = new ArrayList<>();

    public List<SellAllResult> getResults() {
        return results;
    }

    /**
     * Merges by ShopItem.equals, so selling 10 units for 5.0 and then 6 units for 3.0 leaves one
     * result with quantity 16 and price 8.0.
     */
    public void addSellResult(ShopItem shopItem, int amount, double price) {
        Optional<SellAllResult> optionalExistingResult = results.stream()
                .filter(result -> result.getShopItem().equals(shopItem))
                .findFirst();

        if (optionalExistingResult.isPresent()) {
            SellAllResult existingResult = optionalExistingResult.get();
            existingResult.setQuantity(existingResult.getQuantity() + amount);
            existingResult.setPrice(existingResult.getPrice() + price);
        } else {
            results.add(new SellAllResult(shopItem, amount, price));
        }
    }

    public String getTotalEarningsList() {
        StringBuilder builder = new StringBuilder();
        // Prices are summed per provider of each item's shop. Because this is a HashMap, the order
        // of providers in the output is unspecified.
        Map<EconomyProvider, Double> totalPricePerEconomyProvider = new HashMap<>();

        for (SellAllResult result : this.results) {
            EconomyProvider ep = result.getShopItem().getShop().getEconomyProvider();
            if(totalPricePerEconomyProvider.containsKey(ep)) {
                totalPricePerEconomyProvider.put(ep, totalPricePerEconomyProvider.get(ep) + result.getPrice());
            } else {
                totalPricePerEconomyProvider.put(ep, result.getPrice());
            }
        }

        List<Map.Entry<EconomyProvider, Double>> totalEarnings = new ArrayList<>(totalPricePerEconomyProvider.entrySet());
        for ( int i = 0; i < totalEarnings.size(); i++) {
            Map.Entry<EconomyProvider, Double> totalEarningInfo = totalEarnings.get(i);
            EconomyProvider ep = totalEarningInfo.getKey();
            double price = totalEarningInfo.getValue();
            builder.append(ChatUtils.formatCurrencyString(ep, price));
            // With three totals A, B and C, index 0 adds ", ", index 1 adds MSG_AND and index 2
            // adds nothing, giving "A, B" followed by MSG_AND and "C". A single total gets no
            // separator, and no results give an empty string.
            if ( i < ( totalEarnings.size() - 2 ) ) {
                builder.append(", ");
            } else if (i == ( totalEarnings.size() - 2 ) ) {
                builder.append(Lang.MSG_AND);
            }
        }

        return builder.toString();
    }
}
