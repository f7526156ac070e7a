// Stand-in for the Bukkit server API: the effects a player can be shown.
package org.bukkit;

public enum Effect {
    FIREWORKS_SPARK
}
