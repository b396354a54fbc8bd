// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataHolder;

/**
 * Declares only a subset of Paper's ItemMeta methods; the real interface also has hasLore,
 * getEnchants and many more.
 */
public interface ItemMeta extends Cloneable, PersistentDataHolder, ConfigurationSerializable {
    boolean hasDisplayName();
    String getDisplayName();
    void setDisplayName(String name);
    Component displayName();
    void displayName(Component displayName);
    List<String> getLore();
    void setLore(List<String> lore);
    void lore(List<? extends Component> lore);
    void setCustomModelData(Integer data);
    void setUnbreakable(boolean unbreakable);
    boolean hasEnchant(Enchantment ench);
    boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction);
    void addItemFlags(ItemFlag... flags);
    ItemMeta clone();
}
