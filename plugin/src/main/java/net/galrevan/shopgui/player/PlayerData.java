/*
 * Holds one player's identity, price modifiers and GUI session state. Callers set the click times,
 * the open GUI and the two flags through setters and read them back later. resetOpenGui clears the
 * open GUI and both flags in one step.
 */
package net.galrevan.shopgui.player;

import java.util.UUID;

import net.galrevan.shopgui.gui.gui.OpenGui;
import net.galrevan.shopgui.modifier.command.CommandPriceModifiers;

public class PlayerData
{
    private UUID id;
    private String name;
    /**
     * There is no setter, so the object given to the constructor is the one returned for the life
     * of this data.
     */
    private CommandPriceModifiers priceModifiers;

    /**
     * Both click times start at 0, the same as a long's default, so a caller that reads them
     * before any setter runs gets 0.
     */
    private long lastGuiClick;
    private long lastAmountSelectionGuiClick;
    /**
     * Null means no GUI is open; hasOpenGui tests exactly this.
     */
    private OpenGui openGui;
    /**
     * Only setSwitchingGui and resetOpenGui change this flag.
     */
    private boolean switchingGui;
    private boolean allowAllShopsAccessFromCurrentGui;

    public PlayerData(UUID id, String name, CommandPriceModifiers priceModifiers) {
        this.id = id;
        this.name = name;
        this.priceModifiers = priceModifiers;

        this.lastGuiClick = 0;
        this.lastAmountSelectionGuiClick = 0;
    }

    public UUID getId() {
        return id;
    }

    /**
     * Changing the id here does not move the entry in PlayerManager's map, which stays under the
     * UUID used when it was stored.
     */
    public void setId(UUID id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CommandPriceModifiers getPriceModifiers() {
        return priceModifiers;
    }

    public long getLastGuiClick() {
        return lastGuiClick;
    }

    public void setLastGuiClick(long lastGuiClick) {
        this.lastGuiClick = lastGuiClick;
    }

    public long getLastAmountSelectionGuiClick() {
        return lastAmountSelectionGuiClick;
    }

    public void setLastAmountSelectionGuiClick(long lastAmountSelectionGuiClick) {
        this.lastAmountSelectionGuiClick = lastAmountSelectionGuiClick;
    }

    public OpenGui getOpenGui() {
        return openGui;
    }

    public void setOpenGui(OpenGui openGui) {
        this.openGui = openGui;
    }

    public boolean hasOpenGui(){
        return openGui != null;
    }

    /**
     * Marks that no GUI is open and that no switch to another GUI is under way. The all-shops
     * access of the closed GUI ends with it.
     */
    public void resetOpenGui() {
        this.openGui = null;
        this.switchingGui = false;
        this.allowAllShopsAccessFromCurrentGui = false;
    }

    public boolean isSwitchingGui() {
        return this.switchingGui;
    }

    public void setSwitchingGui(boolean status) {
        this.switchingGui = status;
    }

    public boolean isAllowAllShopsAccessFromCurrentGui() {
        return allowAllShopsAccessFromCurrentGui;
    }

    /**
     * Set when the main menu is opened; while true, the shops reached from it skip their
     * permission checks.
     */
    public void setAllowAllShopsAccessFromCurrentGui(boolean allowAllShopsAccessFromCurrentGui) {
        this.allowAllShopsAccessFromCurrentGui = allowAllShopsAccessFromCurrentGui;
    }
}
