/*
 * Reads one menu's layout from a configuration section into a title, a row count, a fill item and
 * a list of buttons. The constructor calls load once. load reads the plain settings and the fill
 * item first, then builds each button through loadGuiButton, so every button receives the fill
 * item that was already loaded. Later lookups scan the buttons list by exact id, by id prefix or
 * by slot. The inventory helpers pass the call on to the matching button, or do nothing when the
 * id is unknown.
 */
package net.galrevan.shopgui.settings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import net.galrevan.shopgui.ShopGuiPlugin;
import net.galrevan.shopgui.exception.item.ItemLoadException;
import net.galrevan.shopgui.gui.element.button.GuiButton;
import net.galrevan.shopgui.gui.element.button.GuiButtonValueType;
import net.galrevan.shopgui.util.ItemUtils;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

@Getter
@Setter
public class MenuSettings {

	private String name;
	private int rows;
	private boolean replaceButtonsType;
	private ItemStack fillItem;
	/**
	 * Buttons are kept in the order their keys appear in the config; duplicate ids are not
	 * rejected, and the id lookups return the first match.
	 */
	private List<GuiButton> buttons = new ArrayList<>();

	public MenuSettings(FileConfiguration config, String path) {
		load(config, path);
	}

	private void load(FileConfiguration config, String path) {
		this.name = config.getString(path + ".name", "");

		// A positive size that is a multiple of 9 wins, so size 27 gives 3 rows. A size of 20, or
		// a missing size (read as 0), falls back to rows, which defaults to 6.
		if(config.getInt(path + ".size") > 0 && config.getInt(path + ".size") % 9 == 0) {
			this.rows = config.getInt(path + ".size") / 9;
		} else {
			this.rows = config.getInt(path + ".rows", 6);
		}

		this.replaceButtonsType = config.getBoolean(path + ".replaceButtonsType", false);

		// AIR is the default, and it stays in place when the fillItem entry is absent or fails to
		// load, since that failure is ignored.
		this.fillItem = new ItemStack(Material.AIR, 1);
		if(config.get(path + ".fillItem") != null) {
            try {
				fillItem = ItemUtils.loadItemStackFromConfig(config, path + ".fillItem");
            } catch (ItemLoadException ignored) {
            }
        }

		if(config.getConfigurationSection(path + ".buttons") != null) {
			// Each direct child key under buttons is one button; an item load failure for one
			// button is logged and the remaining buttons still load.
			for (String buttonId : config.getConfigurationSection(path + ".buttons").getKeys(false)) {
				try {
					loadGuiButton(config, path, buttonId);
				} catch (ItemLoadException e) {
					ShopGuiPlugin.getInstance().warning("Error occurred when loading button " + path + " > " + buttonId + ", button not loaded: " + e.getMessage());
				}
			}
		}
	}

	/**
	 * The slots list takes precedence over a single slot; with neither key present the button gets
	 * an empty slot list. A failure loading the main item propagates to load, while a failing
	 * state item only drops that state.
	 */
	private boolean loadGuiButton(FileConfiguration config, String path, String buttonId) {
		List<Integer> slots = new ArrayList<>();
		if(config.get(path + ".buttons." + buttonId + ".slots") != null) {
			slots = config.getIntegerList(path + ".buttons." + buttonId + ".slots");
		} else if(config.get(path + ".buttons." + buttonId + ".slot") != null) {
			slots = List.of(config.getInt(path + ".buttons." + buttonId + ".slot"));
		}

		GuiButton guiButton = new GuiButton(slots, buttonId,
				ItemUtils.loadItemStackFromConfig(config, path + ".buttons." + buttonId + ".item"),
				config.getInt(path + ".buttons." + buttonId + ".value", 1));

		// Only the value types whose path is actually set are added, so absent types get no value
		// at all rather than 0.
		for (GuiButtonValueType type : GuiButtonValueType.values()) {
			String valuePath = path + ".buttons." + buttonId + "." + type.getValuePath();
			if (config.isSet(valuePath)) {
				guiButton.addValue(type, config.getInt(valuePath));
			}
		}

		guiButton.setFillItem(fillItem);
		// The base item is registered as the default state before the named states from the states
		// section are added.
		guiButton.addState("default", guiButton.getItemStack());

		String statesPath = path + ".buttons." + buttonId + ".states";
		if(config.isConfigurationSection(statesPath)) {
			for(String stateKey : config.getConfigurationSection(statesPath).getKeys(false)) {
				try {
					ItemStack itemStack = ItemUtils.loadItemStackFromConfig(config, statesPath + "." + stateKey);
					if(itemStack != null) {
						guiButton.addState(stateKey, itemStack);
					}
				} catch (ItemLoadException e) {
				}
			}
		}

		return this.buttons.add(guiButton);
	}

	/**
	 * Exact id match that returns the first button found, or null when no button has that id.
	 */
	public GuiButton getButton(String id) {
		for(GuiButton button : this.buttons) {
			if(button.getId().equals(id)) {
				return button;
			}
		}

		return null;
	}

	/**
	 * Compares against each button's getSlot and returns the first match from the given
	 * collection, or null.
	 */
	public GuiButton getButton(int slot, Collection<GuiButton> buttons) {
		for(GuiButton button : buttons) {
			if(button.getSlot() == slot) {
				return button;
			}
		}

		return null;
	}

	/**
	 * Matches by prefix, so the id "add" selects both "add1" and "add10". The break keeps each
	 * button in the result at most once, and the result follows the order of the buttons list. No
	 * ids yields an empty list.
	 */
	public List<GuiButton> getButtons(String... ids) {
		List<String> idList = List.of(ids);
		List<GuiButton> buttons = new ArrayList<>();

		for(GuiButton button : this.buttons) {
			for(String id : idList) {
				if(button.getId().startsWith(id)) {
					buttons.add(button);
					break;
				}
			}
		}

		return buttons;
	}

	/**
	 * Narrows the search to buttons whose ids start with one of the given prefixes, then picks the
	 * first of them at the slot.
	 */
	public GuiButton getButton(int slot, String... ids) {
		return getButton(slot, getButtons(ids));
	}

	/**
	 * Returns false for an unknown id instead of failing, and otherwise checks the button's full
	 * slot list.
	 */
	public boolean isButtonsSlot(String buttonId, int slot) {
		GuiButton button = getButton(buttonId);
		if(button == null) {
			return false;
		}

		return button.getSlots().contains(slot);
	}

	public void setInInventory(String buttonId, Inventory inv) {
		GuiButton button = getButton(buttonId);
		if(button == null) {
			return;
		}

		button.setInInventory(inv);
	}

	public void setBlankInInventory(String buttonId, Inventory inv) {
		GuiButton button = getButton(buttonId);
		if(button == null) {
			return;
		}

		button.setBlankInInventory(inv);
	}
}
