// Stand-in for the Bukkit server API: the 1.8 materials the plugins and their sample kits use, with
// their numeric ids and stack sizes.
package org.bukkit;

public enum Material {
    AIR(0), STONE(1), DIRT(3), COBBLESTONE(4), WOOD(5), LOG(17), GLASS(20), GOLD_BLOCK(41), IRON_BLOCK(42), TNT(46),
    TORCH(50), CHEST(54), DIAMOND_BLOCK(57), SIGN_POST(63, 1), WALL_SIGN(68, 1), EMERALD_BLOCK(133),
    REDSTONE_BLOCK(152), DOUBLE_PLANT(175), IRON_SPADE(256, 1), IRON_PICKAXE(257, 1), IRON_AXE(258, 1), APPLE(260),
    BOW(261, 1), ARROW(262), COAL(263), DIAMOND(264), IRON_INGOT(265), GOLD_INGOT(266), IRON_SWORD(267, 1),
    WOOD_SWORD(268, 1), STONE_SWORD(272, 1), DIAMOND_SWORD(276, 1), DIAMOND_PICKAXE(278, 1), BREAD(297),
    LEATHER_HELMET(298, 1), LEATHER_CHESTPLATE(299, 1), IRON_HELMET(306, 1), IRON_CHESTPLATE(307, 1),
    IRON_LEGGINGS(308, 1), IRON_BOOTS(309, 1), DIAMOND_HELMET(310, 1), DIAMOND_CHESTPLATE(311, 1),
    DIAMOND_LEGGINGS(312, 1), DIAMOND_BOOTS(313, 1), GOLDEN_APPLE(322), SIGN(323, 16), PAPER(339), BOOK(340),
    FISHING_ROD(346, 1), COOKED_BEEF(364), BOOK_AND_QUILL(386, 1), EMERALD(388), ENCHANTED_BOOK(403, 1);

    private final int id;
    private final int maxStack;

    Material(int id) {
        this(id, 64);
    }

    Material(int id, int maxStack) {
        this.id = id;
        this.maxStack = maxStack;
    }

    public int getId() {
        return id;
    }

    public int getMaxStackSize() {
        return maxStack;
    }

    public static Material getMaterial(int id) {
        for (Material m : values()) {
            if (m.id == id) return m;
        }
        return null;
    }

    /** Takes a material name (any case, spaces for underscores) or a numeric id; null when none matches. */
    public static Material matchMaterial(String name) {
        String key = name.toUpperCase().replace(' ', '_');
        if (key.matches("\\d+")) return getMaterial(Integer.parseInt(key));
        for (Material m : values()) {
            if (m.name().equals(key)) return m;
        }
        return null;
    }
}
