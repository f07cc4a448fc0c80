package net.galrevan.shopgui.economy;

/**
 * The economies shops can charge in: economyType in config.yml names the default one, and a
 * shop's economy key may name another.
 */
public enum EconomyType {
    CUSTOM, EXCELLENT_ECONOMY, EXP, MYSQL_TOKENS, PLAYER_POINTS, TOKEN_MANAGER, VAULT
}
