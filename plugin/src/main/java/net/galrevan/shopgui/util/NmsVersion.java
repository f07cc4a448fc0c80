/*
 * Lists the supported version lines, each parsed from its constant name into a major part, a minor
 * part and a comparable number. Callers compare versions through that number rather than through
 * declaration order.
 */
package net.galrevan.shopgui.util;

import net.galrevan.shopgui.exception.UnsupportedMinecraftVersionException;

public enum NmsVersion {
    v1_7,
    v1_8,
    v1_9,
    v1_10,
    v1_11,
    v1_12,
    v1_13,
    v1_14,
    v1_15,
    v1_16,
    v1_17,
    v1_18,
    v1_19,
    v1_20,
    v1_21,
    v26_1,
    v26_2,
    v26_3;

    private final int majorVersion;
    private final int minorVersion;
    private final int versionNumber;

    /**
     * "v1_21" becomes "1_21", then 1 and 21; a name without exactly one underscore throws while
     * the enum initialises.
     */
    NmsVersion() {
        String[] parts = name().substring(1).split("_");
        if (parts.length != 2) {
            throw new UnsupportedMinecraftVersionException();
        }

        majorVersion = Integer.parseInt(parts[0]);
        minorVersion = Integer.parseInt(parts[1]);
        // v1_21 gives 121 and v26_1 gives 2601, so the ordering holds while minor parts stay below
        // 100.
        versionNumber = majorVersion * 100 + minorVersion;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public int extractVersionNumber() {
        return versionNumber;
    }
}
