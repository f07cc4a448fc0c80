// Stand-in for the Bukkit Attribute: an entity attribute an item can modify.
package org.bukkit.attribute;

import org.bukkit.Keyed;

public interface Attribute extends Keyed {
}
