/*
 * Parses slot strings into integers, expanding ranges such as "2-4" into each slot inclusive.
 * Entries that are neither a plain number nor a range, after trimming, are returned unparsed as
 * the second list of the ValidatedListsPair.
 */
package net.galrevan.shopgui.util;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.galrevan.shopgui.util.collection.ValidatedListsPair;

public class ListUtils {

    public static ValidatedListsPair getIntegerListFromStringList(List<String> slots) {
        Map<Boolean, List<String>> partition = slots.stream()
                .collect(Collectors.partitioningBy(slot -> slot.trim().matches("\\d+(-\\d+)?")));
        List<Integer> slotList = partition.get(true).stream().flatMap(slot -> {
            String[] split = slot.trim().split("-");
            int start = Integer.parseInt(split[0]);
            int end = Integer.parseInt(split[split.length - 1]);
            // Counts from start toward end in either direction, so "5-3" gives 5, 4, 3; numbers
            // too large for int throw NumberFormatException.
            return IntStream.range(0, Math.abs(end - start) + 1).map(diff -> start + (start <= end ? diff : -diff)).boxed();
        }).collect(Collectors.toList());

        return new ValidatedListsPair(slotList, partition.get(false));
    }

}
