// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.entity;

import java.net.InetSocketAddress;

import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.PluginMessageRecipient;

public interface Player extends HumanEntity, OfflinePlayer, PluginMessageRecipient {
    String getDisplayName();
    void setDisplayName(String name);
    Component displayName();
    void displayName(Component name);
    InetSocketAddress getAddress();
    String getClientBrandName();

    void kickPlayer(String message);
    void kick(Component message);

    boolean isSneaking();
    void setSneaking(boolean sneak);
    void setFlying(boolean value);
    boolean getAllowFlight();
    void setAllowFlight(boolean flight);

    int getFoodLevel();
    void setFoodLevel(int value);
    float getExp();
    int getLevel();

    Location getBedSpawnLocation();
    Location getRespawnLocation();

    void playSound(Location location, Sound sound, float volume, float pitch);
    void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch);
    void playSound(Location location, String sound, float volume, float pitch);
    void playSound(Location location, String sound, SoundCategory category, float volume, float pitch);
    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);

    void hidePlayer(Plugin plugin, Player player);
    void showPlayer(Plugin plugin, Player player);
    boolean canSee(Player player);
    void setResourcePack(String url, byte[] hash, String prompt);
    void setResourcePack(String url, byte[] hash, String prompt, boolean force);
    void updateInventory();
}
