// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit;

import java.util.Locale;

/**
 * Lists only the materials this stub needs, and isSolid is true only for those built with 'S';
 * Bukkit's Material has far more constants.
 */
public enum Material implements Keyed {
    STONE('S'), GRASS_BLOCK('S'), DIRT('S'), BEDROCK('S'), OAK_LOG('S'), SPRUCE_LOG('S'), BIRCH_LOG('S'),
    JUNGLE_LOG('S'), ACACIA_LOG('S'), DARK_OAK_LOG('S'), MANGROVE_LOG('S'), CHERRY_LOG('S'), OAK_WOOD('S'),
    STRIPPED_OAK_LOG('S'), CRIMSON_STEM('S'), WARPED_STEM('S'), OAK_LEAVES('S'), SPRUCE_LEAVES('S'), BIRCH_LEAVES('S'),
    JUNGLE_LEAVES('S'), ACACIA_LEAVES('S'), DARK_OAK_LEAVES('S'), MANGROVE_LEAVES('S'), CHERRY_LEAVES('S'),
    AZALEA_LEAVES('S'), CHEST('S'), TRAPPED_CHEST('S'), BARREL('S'), FURNACE('S'), ENCHANTING_TABLE('S'), ANVIL('S'),
    SPAWNER('S'), CACTUS('S'), MAGMA_BLOCK('S'), RESPAWN_ANCHOR('S'), NETHERRACK('S'), END_STONE('S'),
    NETHERITE_BLOCK('S'), SHULKER_BOX('S'), BARRIER('S'), GRAY_STAINED_GLASS_PANE('S'), PLAYER_HEAD('S'), HOPPER('S'),
    DISPENSER('S'), DROPPER('S'), AIR('N'), CAVE_AIR('N'), VOID_AIR('N'), WATER('N'), LAVA('N'), FIRE('N'),
    SOUL_FIRE('N'), SEAGRASS('N'), TALL_SEAGRASS('N'), KELP('N'), KELP_PLANT('N'), SWEET_BERRY_BUSH('N'), COBWEB('N'),
    POWDER_SNOW('N'), NETHER_PORTAL('N'), END_PORTAL('N'), STICK('I'), STRING('I'), PAPER('I'), LEATHER('I'),
    RABBIT_HIDE('I'), EMERALD('I'), DIAMOND('I'), IRON_INGOT('I'), GOLD_INGOT('I'), NETHERITE_INGOT('I'),
    NETHERITE_SCRAP('I'), NETHER_STAR('I'), ARROW('I'), SPECTRAL_ARROW('I'), BOW('I'), CROSSBOW('I'), TRIDENT('I'),
    MACE('I'), ELYTRA('I'), COMPASS('I'), CLOCK('I'), ENDER_PEARL('I'), ENCHANTED_GOLDEN_APPLE('I'), GOLDEN_APPLE('I'),
    APPLE('I'), TOTEM_OF_UNDYING('I'), FIREWORK_ROCKET('I'), NAME_TAG('I'), BOOK('I'), ENCHANTED_BOOK('I'),
    END_CRYSTAL('I'), NETHERITE_UPGRADE_SMITHING_TEMPLATE('I'), TURTLE_HELMET('I'), WIND_CHARGE('I'),
    HEART_OF_THE_SEA('I'), LEATHER_HELMET('I'), LEATHER_CHESTPLATE('I'), LEATHER_LEGGINGS('I'), LEATHER_BOOTS('I'),
    CHAINMAIL_HELMET('I'), CHAINMAIL_CHESTPLATE('I'), CHAINMAIL_LEGGINGS('I'), CHAINMAIL_BOOTS('I'), IRON_HELMET('I'),
    IRON_CHESTPLATE('I'), IRON_LEGGINGS('I'), IRON_BOOTS('I'), GOLDEN_HELMET('I'), GOLDEN_CHESTPLATE('I'),
    GOLDEN_LEGGINGS('I'), GOLDEN_BOOTS('I'), DIAMOND_HELMET('I'), DIAMOND_CHESTPLATE('I'), DIAMOND_LEGGINGS('I'),
    DIAMOND_BOOTS('I'), NETHERITE_HELMET('I'), NETHERITE_CHESTPLATE('I'), NETHERITE_LEGGINGS('I'),
    NETHERITE_BOOTS('I'), DIAMOND_SWORD('I'), NETHERITE_SWORD('I'), NETHERITE_AXE('I'), NETHERITE_PICKAXE('I'),
    NETHERITE_SHOVEL('I'), NETHERITE_HOE('I');

    private static final String SINGLE = " BOW CROSSBOW TRIDENT MACE ELYTRA TOTEM_OF_UNDYING ENCHANTED_BOOK SHULKER_BOX ";
    private static final String SIXTEEN = " ENDER_PEARL ";

    private final char kind;

    Material(char kind) {
        this.kind = kind;
    }

    public boolean isAir() { return this == AIR || this == CAVE_AIR || this == VOID_AIR; }
    /**
     * KELP_PLANT, TALL_SEAGRASS, SWEET_BERRY_BUSH and POWDER_SNOW count as items here, though in
     * Bukkit these block-only materials are not items.
     */
    public boolean isItem() { return !isAir() && this != WATER && this != LAVA && this != FIRE && this != SOUL_FIRE && this != NETHER_PORTAL && this != END_PORTAL; }
    public boolean isSolid() { return kind == 'S'; }

    /**
     * Derived from the name alone, so "IRON_BOOTS" gives 1 by its suffix, ENDER_PEARL gives 16,
     * and every other material not in SINGLE gives 64.
     */
    public int getMaxStackSize() {
        String n = name();
        if (SINGLE.contains(" " + n + " ") || n.endsWith("_SWORD") || n.endsWith("_AXE") || n.endsWith("_PICKAXE") || n.endsWith("_SHOVEL")
                || n.endsWith("_HOE") || n.endsWith("_HELMET") || n.endsWith("_CHESTPLATE") || n.endsWith("_LEGGINGS") || n.endsWith("_BOOTS")) return 1;
        return SIXTEEN.contains(" " + n + " ") ? 16 : 64;
    }

    @Override public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT)); }

    public static Material getMaterial(String name) {
        try { return valueOf(name); } catch (IllegalArgumentException e) { return null; }
    }

    public static Material matchMaterial(String name) {
        // Replaces each single space with an underscore and keeps other characters, so "diamond
        // sword" becomes DIAMOND__SWORD and gives null; Bukkit collapses whitespace runs and drops
        // non-word characters.
        String n = name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replace(' ', '_');
        return getMaterial(n);
    }
}
