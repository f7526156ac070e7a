// Stand-in for the Bukkit server API: a placed block; the stand-in's blocks are signs.
package org.bukkit.block;

import org.bukkit.Material;

public class Block {
    private Material type;
    private final BlockState state;

    public Block(Material type, BlockState state) {
        this.type = type;
        this.state = state;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
    }

    public BlockState getState() {
        return state;
    }
}
