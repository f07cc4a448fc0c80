// Stand-in for the relocated NBT-API NbtApiException: an NBT read or write that failed.
package shaded.de.tr7zw.changeme.nbtapi;

public class NbtApiException extends RuntimeException {

    public NbtApiException(String message) {
        super(message);
    }
}
