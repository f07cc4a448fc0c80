// Stand-in for the Bukkit MusicInstrument: the goat horn sounds, known by key.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Bukkit's MusicInstrument also has getByKey for looking an instrument up by key, but this stub
 * lacks it.
 */
public final class MusicInstrument implements Keyed {

    private static final List<MusicInstrument> VALUES = new ArrayList<>();

    public static final MusicInstrument PONDER_GOAT_HORN = new MusicInstrument("ponder_goat_horn");
    public static final MusicInstrument SING_GOAT_HORN = new MusicInstrument("sing_goat_horn");
    public static final MusicInstrument SEEK_GOAT_HORN = new MusicInstrument("seek_goat_horn");
    public static final MusicInstrument FEEL_GOAT_HORN = new MusicInstrument("feel_goat_horn");
    public static final MusicInstrument ADMIRE_GOAT_HORN = new MusicInstrument("admire_goat_horn");
    public static final MusicInstrument CALL_GOAT_HORN = new MusicInstrument("call_goat_horn");
    public static final MusicInstrument YEARN_GOAT_HORN = new MusicInstrument("yearn_goat_horn");
    public static final MusicInstrument DREAM_GOAT_HORN = new MusicInstrument("dream_goat_horn");

    private final NamespacedKey key;

    private MusicInstrument(String key) {
        this.key = NamespacedKey.minecraft(key);
        VALUES.add(this);
    }

    public static Collection<MusicInstrument> values() {
        return Collections.unmodifiableList(VALUES);
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key.toString();
    }
}
