package net.galrevan.shopgui.nbt;

/**
 * The tag types an "nbt" entry may name in its "type" key. The value path is the key of the
 * entry that holds the tag's value: a string for the single values and the arrays written as
 * text, a string list for STRING_ARRAY and a section of further entries for COMPOUND.
 */
public enum NbtTagType {
    BYTE("value"),
    SHORT("value"),
    INT("value"),
    LONG("value"),
    FLOAT("value"),
    DOUBLE("value"),
    BYTE_ARRAY("value"),
    STRING("value"),
    STRING_ARRAY("values"),
    COMPOUND("tags"),
    INT_ARRAY("value");

    private final String valuePath;

    NbtTagType(String valuePath) {
        this.valuePath = valuePath;
    }

    public String getValuePath() {
        return valuePath;
    }
}
