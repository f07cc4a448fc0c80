// Stand-in for the server's goat horn meta: the instrument.
package org.bukkit.inventory.meta;

import java.util.Map;

import org.bukkit.MusicInstrument;

class StandInMusicInstrumentMeta extends StandInItemMeta implements MusicInstrumentMeta {

    private MusicInstrument instrument;

    @Override
    public MusicInstrument getInstrument() {
        return instrument;
    }

    @Override
    public void setInstrument(MusicInstrument instrument) {
        this.instrument = instrument;
    }

    @Override
    protected Map<String, Object> state() {
        Map<String, Object> state = super.state();
        state.put("instrument", instrument);
        return state;
    }
}
