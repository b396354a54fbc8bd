// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe implements Recipe, Keyed {
    private final NamespacedKey key;
    private final ItemStack output;
    private String[] rows;
    private final Map<Character, Material> ingredients = new HashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.output = result.clone();
    }

    /**
     * Row count and width are not checked here, unlike Bukkit, which rejects shapes outside one to
     * three rows of equal length.
     */
    public ShapedRecipe shape(String... shape) {
        this.rows = shape.clone();
        ingredients.clear();
        for (String row : shape) for (char c : row.toCharArray()) if (c != ' ') ingredients.put(c, null);
        return this;
    }

    public ShapedRecipe setIngredient(char key, Material ingredient) {
        if (!ingredients.containsKey(key)) throw new IllegalArgumentException("Symbol does not appear in the shape: " + key);
        ingredients.put(key, ingredient);
        return this;
    }

    @Override public ItemStack getResult() { return output.clone(); }
    @Override public NamespacedKey getKey() { return key; }
}
