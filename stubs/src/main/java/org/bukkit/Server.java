// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import net.kyori.adventure.audience.ForwardingAudience;
import net.kyori.adventure.text.Component;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * Declares only some of Paper's Server methods, so code that calls any other method will not
 * compile against this stub.
 */
public interface Server extends ForwardingAudience {
    String getName();
    String getVersion();
    String getBukkitVersion();
    String getMinecraftVersion();
    String getIp();
    int getPort();
    int getMaxPlayers();
    Logger getLogger();
    File getWorldContainer();
    boolean isPrimaryThread();

    Collection<? extends Player> getOnlinePlayers();
    Player getPlayer(String name);
    Player getPlayer(UUID id);
    Player getPlayerExact(String name);
    OfflinePlayer getOfflinePlayer(String name);
    OfflinePlayer getOfflinePlayer(UUID id);
    OfflinePlayer[] getOfflinePlayers();
    Entity getEntity(UUID id);

    World getWorld(String name);
    World getWorld(UUID id);
    List<World> getWorlds();

    PluginManager getPluginManager();
    BukkitScheduler getScheduler();
    ScoreboardManager getScoreboardManager();
    Messenger getMessenger();
    ConsoleCommandSender getConsoleSender();
    PluginCommand getPluginCommand(String name);
    boolean dispatchCommand(CommandSender sender, String commandLine);

    int broadcastMessage(String message);
    int broadcast(Component message);
    int broadcast(String message, String permission);

    Inventory createInventory(InventoryHolder owner, int size);
    Inventory createInventory(InventoryHolder owner, int size, String title);
    Inventory createInventory(InventoryHolder owner, int size, Component title);
    Inventory createInventory(InventoryHolder owner, InventoryType type);
    Inventory createInventory(InventoryHolder owner, InventoryType type, String title);

    BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags);
    boolean addRecipe(Recipe recipe);
    boolean removeRecipe(NamespacedKey key);
    BanList<?> getBanList(BanList.Type type);
    <T extends Keyed> Tag<T> getTag(String registry, NamespacedKey tag, Class<T> clazz);
}
