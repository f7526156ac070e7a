// Stand-in for the Bukkit server API: the world the players stand in.
package org.bukkit;

public class World {
}
