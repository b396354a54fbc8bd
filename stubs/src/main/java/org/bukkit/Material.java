// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit;

import java.util.Locale;

public enum Material implements Keyed {
    STONE('S'), GRASS_BLOCK('S'), DIRT('S'), COARSE_DIRT('S'), PODZOL('S'), MYCELIUM('S'), COBBLESTONE('S'),
    BEDROCK('S'), SAND('S'), RED_SAND('S'), GRAVEL('S'), CLAY('S'), SANDSTONE('S'), DEEPSLATE('S'), OAK_LOG('S'),
    SPRUCE_LOG('S'), BIRCH_LOG('S'), JUNGLE_LOG('S'), ACACIA_LOG('S'), DARK_OAK_LOG('S'), MANGROVE_LOG('S'),
    CHERRY_LOG('S'), OAK_WOOD('S'), STRIPPED_OAK_LOG('S'), CRIMSON_STEM('S'), WARPED_STEM('S'), OAK_LEAVES('S'),
    SPRUCE_LEAVES('S'), BIRCH_LEAVES('S'), JUNGLE_LEAVES('S'), ACACIA_LEAVES('S'), DARK_OAK_LEAVES('S'),
    MANGROVE_LEAVES('S'), CHERRY_LEAVES('S'), AZALEA_LEAVES('S'), OAK_PLANKS('S'), SPRUCE_PLANKS('S'), GLASS('S'),
    CHEST('S'), TRAPPED_CHEST('S'), BARREL('S'), FURNACE('S'), CRAFTING_TABLE('S'), ENCHANTING_TABLE('S'), ANVIL('S'),
    SMITHING_TABLE('S'), SPAWNER('S'), CACTUS('S'), MAGMA_BLOCK('S'), RESPAWN_ANCHOR('S'), OBSIDIAN('S'),
    CRYING_OBSIDIAN('S'), NETHERRACK('S'), SOUL_SAND('S'), END_STONE('S'), DIAMOND_BLOCK('S'), IRON_BLOCK('S'),
    GOLD_BLOCK('S'), EMERALD_BLOCK('S'), NETHERITE_BLOCK('S'), TNT('S'), GLOWSTONE('S'), SNOW_BLOCK('S'), ICE('S'),
    PACKED_ICE('S'), HAY_BLOCK('S'), SHULKER_BOX('S'), ENDER_CHEST('S'), BEACON('S'), LODESTONE('S'), BARRIER('S'),
    END_PORTAL_FRAME('S'), GRAY_STAINED_GLASS_PANE('S'), BLACK_STAINED_GLASS_PANE('S'), WHITE_STAINED_GLASS_PANE('S'),
    GLASS_PANE('S'), PLAYER_HEAD('S'), SKELETON_SKULL('S'), CARVED_PUMPKIN('S'), PUMPKIN('S'), MELON('S'),
    WHITE_WOOL('S'), RED_BED('S'), WHITE_BED('S'), HOPPER('S'), DISPENSER('S'), DROPPER('S'), COMMAND_BLOCK('S'),
    AIR('N'), CAVE_AIR('N'), VOID_AIR('N'), WATER('N'), LAVA('N'), FIRE('N'), SOUL_FIRE('N'), SHORT_GRASS('N'),
    TALL_GRASS('N'), FERN('N'), DANDELION('N'), POPPY('N'), SEAGRASS('N'), TALL_SEAGRASS('N'), KELP('N'),
    KELP_PLANT('N'), SWEET_BERRY_BUSH('N'), COBWEB('N'), POWDER_SNOW('N'), NETHER_PORTAL('N'), END_PORTAL('N'),
    TORCH('N'), SNOW('N'), VINE('N'), LADDER('N'), OAK_SAPLING('N'), DEAD_BUSH('N'), SUGAR_CANE('N'), WHEAT('N'),
    RAIL('N'), OAK_SIGN('N'), STICK('I'), STRING('I'), PAPER('I'), LEATHER('I'), RABBIT_HIDE('I'), EMERALD('I'),
    DIAMOND('I'), IRON_INGOT('I'), GOLD_INGOT('I'), NETHERITE_INGOT('I'), NETHERITE_SCRAP('I'), NETHER_STAR('I'),
    COAL('I'), ARROW('I'), SPECTRAL_ARROW('I'), TIPPED_ARROW('I'), BOW('I'), CROSSBOW('I'), TRIDENT('I'), MACE('I'),
    SHIELD('I'), ELYTRA('I'), FISHING_ROD('I'), COMPASS('I'), RECOVERY_COMPASS('I'), CLOCK('I'), ENDER_PEARL('I'),
    ENDER_EYE('I'), ENCHANTED_GOLDEN_APPLE('I'), GOLDEN_APPLE('I'), APPLE('I'), BREAD('I'), COOKED_BEEF('I'),
    GOLDEN_CARROT('I'), TOTEM_OF_UNDYING('I'), FIREWORK_ROCKET('I'), FIREWORK_STAR('I'), GOAT_HORN('I'), SADDLE('I'),
    LEAD('I'), NAME_TAG('I'), BOOK('I'), ENCHANTED_BOOK('I'), WRITABLE_BOOK('I'), EXPERIENCE_BOTTLE('I'), POTION('I'),
    SPLASH_POTION('I'), LINGERING_POTION('I'), END_CRYSTAL('I'), FLINT_AND_STEEL('I'), BUCKET('I'), WATER_BUCKET('I'),
    LAVA_BUCKET('I'), MILK_BUCKET('I'), NETHERITE_UPGRADE_SMITHING_TEMPLATE('I'), TURTLE_HELMET('I'), WIND_CHARGE('I'),
    BLAZE_ROD('I'), BONE('I'), ROTTEN_FLESH('I'), GUNPOWDER('I'), FEATHER('I'), EGG('I'), SNOWBALL('I'),
    HEART_OF_THE_SEA('I'), ECHO_SHARD('I'), BUNDLE('I'), SPYGLASS('I'), EXPERIENCE_ORB('I'), LEATHER_HELMET('I'),
    LEATHER_CHESTPLATE('I'), LEATHER_LEGGINGS('I'), LEATHER_BOOTS('I'), CHAINMAIL_HELMET('I'),
    CHAINMAIL_CHESTPLATE('I'), CHAINMAIL_LEGGINGS('I'), CHAINMAIL_BOOTS('I'), IRON_HELMET('I'), IRON_CHESTPLATE('I'),
    IRON_LEGGINGS('I'), IRON_BOOTS('I'), GOLDEN_HELMET('I'), GOLDEN_CHESTPLATE('I'), GOLDEN_LEGGINGS('I'),
    GOLDEN_BOOTS('I'), DIAMOND_HELMET('I'), DIAMOND_CHESTPLATE('I'), DIAMOND_LEGGINGS('I'), DIAMOND_BOOTS('I'),
    NETHERITE_HELMET('I'), NETHERITE_CHESTPLATE('I'), NETHERITE_LEGGINGS('I'), NETHERITE_BOOTS('I'), WOODEN_SWORD('I'),
    WOODEN_AXE('I'), WOODEN_PICKAXE('I'), WOODEN_SHOVEL('I'), WOODEN_HOE('I'), STONE_SWORD('I'), STONE_AXE('I'),
    STONE_PICKAXE('I'), STONE_SHOVEL('I'), STONE_HOE('I'), IRON_SWORD('I'), IRON_AXE('I'), IRON_PICKAXE('I'),
    IRON_SHOVEL('I'), IRON_HOE('I'), GOLDEN_SWORD('I'), GOLDEN_AXE('I'), GOLDEN_PICKAXE('I'), GOLDEN_SHOVEL('I'),
    GOLDEN_HOE('I'), DIAMOND_SWORD('I'), DIAMOND_AXE('I'), DIAMOND_PICKAXE('I'), DIAMOND_SHOVEL('I'), DIAMOND_HOE('I'),
    NETHERITE_SWORD('I'), NETHERITE_AXE('I'), NETHERITE_PICKAXE('I'), NETHERITE_SHOVEL('I'), NETHERITE_HOE('I');

    private static final String SINGLE = " BOW CROSSBOW TRIDENT MACE SHIELD ELYTRA FISHING_ROD TOTEM_OF_UNDYING POTION SPLASH_POTION LINGERING_POTION "
        + "ENCHANTED_BOOK WRITABLE_BOOK SADDLE FLINT_AND_STEEL WATER_BUCKET LAVA_BUCKET MILK_BUCKET GOAT_HORN SPYGLASS BUNDLE SHULKER_BOX ";
    private static final String SIXTEEN = " ENDER_PEARL EGG SNOWBALL BUCKET OAK_SIGN ";

    private final char kind;

    Material(char kind) {
        this.kind = kind;
    }

    public boolean isAir() { return this == AIR || this == CAVE_AIR || this == VOID_AIR; }
    public boolean isItem() { return !isAir() && this != WATER && this != LAVA && this != FIRE && this != SOUL_FIRE && this != NETHER_PORTAL && this != END_PORTAL; }
    public boolean isSolid() { return kind == 'S'; }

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
        String n = name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replace(' ', '_');
        return getMaterial(n);
    }
}
