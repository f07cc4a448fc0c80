package net.galrevan.shopgui.api;

/**
 * SUCCESS is the only success value; every other constant names the reason an attempt failed.
 */
public enum ShopTransactionResultType {
	SUCCESS,
	FAILURE_CANCELLED,
	FAILURE_NO_MONEY,
	FAILURE_NO_ITEMS,
	FAILURE_FULL_INVENTORY;
}
