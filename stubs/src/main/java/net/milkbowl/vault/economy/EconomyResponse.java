// Stand-in for Vault's EconomyResponse: the outcome of a deposit or withdrawal.
package net.milkbowl.vault.economy;

public class EconomyResponse {

    public enum ResponseType {
        SUCCESS,
        FAILURE
    }

    /**
     * The amount asked for.
     */
    public final double amount;
    /**
     * The player's balance after the call.
     */
    public final double balance;
    public final ResponseType type;
    /**
     * Why the call failed; null on success.
     */
    public final String errorMessage;

    public EconomyResponse(double amount, double balance, ResponseType type, String errorMessage) {
        this.amount = amount;
        this.balance = balance;
        this.type = type;
        this.errorMessage = errorMessage;
    }
}
