// Stand-in for the Bukkit BannerMeta: a banner's base colour and pattern layers.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.DyeColor;
import org.bukkit.block.banner.Pattern;

public interface BannerMeta extends ItemMeta {

    DyeColor getBaseColor();

    void setBaseColor(DyeColor color);

    List<Pattern> getPatterns();

    void addPattern(Pattern pattern);
}
