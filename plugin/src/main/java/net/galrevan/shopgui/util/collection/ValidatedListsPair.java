package net.galrevan.shopgui.util.collection;

import java.util.List;

/**
 * The entries of a list that passed a check, and the ones that did not.
 */
public class ValidatedListsPair {

    public final List<Integer> validList;
    public final List<String> invalidList;

    public ValidatedListsPair(List<Integer> validList, List<String> invalidList) {
        this.validList = validList;
        this.invalidList = invalidList;
    }
}
