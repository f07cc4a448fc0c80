package net.galrevan.shopgui.enchantment;

import java.util.Arrays;
import java.util.List;

/**
 * One enchantment under its name before 1.20.5 (null when it did not exist yet), its name since
 * 1.20.5 and any further aliases.
 */
public class EnchantmentName {
    private final String nameBefore1_20_5;
    private final String nameSince1_20_5;
    private final List<String> aliases;

    public EnchantmentName(String nameBefore1_20_5, String nameSince1_20_5, String... aliases) {
        this.nameBefore1_20_5 = nameBefore1_20_5;
        this.nameSince1_20_5 = nameSince1_20_5;
        this.aliases = Arrays.asList(aliases);
    }

    public String getNameBefore1_20_5() {
        return nameBefore1_20_5;
    }

    public String getNameSince1_20_5() {
        return nameSince1_20_5;
    }

    public List<String> getAliases() {
        return aliases;
    }
}
