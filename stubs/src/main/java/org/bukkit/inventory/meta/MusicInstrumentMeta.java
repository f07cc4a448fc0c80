// Stand-in for the Bukkit MusicInstrumentMeta: the sound a goat horn plays.
package org.bukkit.inventory.meta;

import org.bukkit.MusicInstrument;

public interface MusicInstrumentMeta extends ItemMeta {

    MusicInstrument getInstrument();

    void setInstrument(MusicInstrument instrument);
}
