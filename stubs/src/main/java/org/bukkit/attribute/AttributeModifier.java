// Stand-in for the Bukkit AttributeModifier: a change an item makes to an attribute.
package org.bukkit.attribute;

public class AttributeModifier {
}
