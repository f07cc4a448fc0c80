package net.galrevan.shopgui.util;

import java.io.File;
import java.io.IOException;

import net.galrevan.shopgui.ShopGuiPlugin;

public class FileUtils {

	/**
	 * Returns the file of that name in the plugin's data folder, creating the folder and an empty
	 * file when they are missing.
	 */
	public static File loadFile(String name) {
		File folder = ShopGuiPlugin.getInstance().getDataFolder();
		File file = new File(folder, name);

		try {
			folder.mkdirs();
			file.createNewFile();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		return file;
	}
}
