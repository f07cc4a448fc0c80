// Stand-in for the relocated NBT-API NBT entry point: reads and edits an item's data components (the 1.20.5+ item format).
package shaded.de.tr7zw.changeme.nbtapi;

import java.util.function.Consumer;
import java.util.function.Function;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.StandInItemMeta;

import shaded.de.tr7zw.changeme.nbtapi.iface.ReadWriteNBT;
import shaded.de.tr7zw.changeme.nbtapi.iface.ReadableNBT;

public class NBT {

    private NBT() {
    }

    /**
     * Runs the action on the item's components and stores the result on the item itself.
     */
    public static void modifyComponents(ItemStack item, Consumer<ReadWriteNBT> action) {
        ItemMeta meta = item.getItemMeta();
        action.accept(new NBTCompound(((StandInItemMeta) meta).getComponentMap()));
        item.setItemMeta(meta);
    }

    /**
     * Reads a copy of the item's components; the item is not changed.
     */
    public static <T> T getComponents(ItemStack item, Function<ReadableNBT, T> getter) {
        ItemMeta meta = item.getItemMeta();
        return getter.apply(new NBTCompound(((StandInItemMeta) meta).getComponentMap()));
    }
}
