/*
 * Wraps the FancyNpcs API through reflection, so the plugin can use NPCs without linking against
 * that library. resolve() looks up four API classes by name once and caches whether they exist.
 * createNpcData and createNpc check that flag, return null when the API is missing and pass
 * reflective errors on to the caller. createNpc needs an object that createNpcData returned. The
 * per-NPC helpers look up methods on the runtime class of the object they are given, turn null
 * input into a no-op or a null result, and swallow every failure.
 */
package de.jalratia.minecrafthelden.external.FancyNPC;

import java.lang.reflect.Method;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;

public final class FancyNpcBridge {
  private FancyNpcBridge() {}

  /**
   * Set after the first attempt whatever its outcome, so a failed lookup is never retried and
   * available keeps its first result.
   */
  private static boolean resolved = false;
  private static boolean available = false;

  private static Class<?> clsFancyPlugin;
  private static Class<?> clsNpcManager;
  private static Class<?> clsNpc;
  private static Class<?> clsNpcData;

  private static void resolve() {
    if (resolved) return;
    try {
      clsFancyPlugin = Class.forName("de.oliver.fancynpcs.api.FancyNpcsPlugin");
      clsNpcManager  = Class.forName("de.oliver.fancynpcs.api.npc.NpcManager");
      clsNpc         = Class.forName("de.oliver.fancynpcs.api.npc.Npc");
      clsNpcData     = Class.forName("de.oliver.fancynpcs.api.npc.NpcData");
      available = true;
    } catch (Throwable ignored) {
      available = false;
    }
    resolved = true;
  }

  public static boolean isAvailable() { resolve(); return available; }

    /**
     * NpcData.create(UUID, String, Location)
     * Returns null without FancyNpcs. Reflective failures propagate to the caller.
     */
  public static Object createNpcData(UUID uuid, String name, Location loc) throws Exception {
    resolve();
    if (!available) return null;
    // create is static, which is why invoke gets a null receiver.
    Method createMethod = clsNpcData.getMethod("create", UUID.class, String.class, Location.class);
    return createMethod.invoke(null, uuid, name, loc);
  }

    /**
     * Tries the UUID overload first, then the Player overload. All
     * failures are silent.
     */
  public static void setSkinFromPlayer(Object npcData, UUID playerUuid, Object player /*nullable*/) {
    if (npcData == null) return;
    try {
            // zuerst setSkinFromPlayer(UUID) versuchen
      Method m1 = npcData.getClass().getMethod("setSkinFromPlayer", UUID.class);
      m1.invoke(npcData, playerUuid);
      return;
    } catch (Throwable ignored) { }
    // Fallback: (Player) – nur falls die UUID-Variante fehlschlägt
    try {
      if (player != null) {
        Method m2 = npcData.getClass().getMethod("setSkinFromPlayer", org.bukkit.entity.Player.class);
        m2.invoke(npcData, player);
      }
    } catch (Throwable ignored) { }
  }

  public static Object createNpc(Object npcData) throws Exception {
    resolve();
    if (!available) return null;
    // The static get() supplies the plugin instance, and its NPC manager is then read from that
    // instance.
    Object plugin = clsFancyPlugin.getMethod("get").invoke(null);
    Object manager = clsFancyPlugin.getMethod("getNpcManager").invoke(plugin);
    // The method is looked up with the NpcData class as parameter type, so the argument must be an
    // NpcData instance or invoke throws.
    Method createNpcMethod = clsNpcManager.getMethod("createNpc", clsNpcData);
    return createNpcMethod.invoke(manager, npcData);
  }

  public static void createAndSpawn(Object npc) {
    if (npc == null) return;
    // Separate try blocks mean spawn is still attempted when create throws.
    try { npc.getClass().getMethod("create").invoke(npc); } catch (Throwable ignored) {}
    try { npc.getClass().getMethod("spawn").invoke(npc); } catch (Throwable ignored) {}
  }

  public static void setLookAtPlayer(Object npc, boolean enable) {
    if (npc == null) return;
    try { npc.getClass().getMethod("setLookAtPlayer", boolean.class).invoke(npc, enable); } catch (Throwable ignored) {}
  }

    /**
     * Falls back to setName(String) with the component's plain text if setDisplayName(Component)
     * is not found.
     */
  public static void setDisplayName(Object npc, Component c) {
    if (npc == null) return;
    try {
      Method m = npc.getClass().getMethod("setDisplayName", Component.class);
      m.invoke(npc, c);
    } catch (Throwable t) {
      try {
        Method m2 = npc.getClass().getMethod("setName", String.class);
        // A null component becomes an empty name.
        m2.invoke(npc, (c != null ? PlainTextComponentSerializer.plainText().serialize(c) : ""));
      } catch (Throwable ignored) {}
    }
  }

  public static Location getLocation(Object npc) {
    if (npc == null) return null;
    try {
      Object loc = npc.getClass().getMethod("getLocation").invoke(npc);
      // Any result that is not a Location, null included, yields null.
      return (loc instanceof Location l) ? l : null;
    } catch (Throwable ignored) { return null; }
  }

  public static void despawnAndDelete(Object npc) {
    if (npc == null) return;
    // delete is still attempted when despawn throws, for the same reason as in createAndSpawn.
    try { npc.getClass().getMethod("despawn").invoke(npc); } catch (Throwable ignored) {}
    try { npc.getClass().getMethod("delete").invoke(npc); } catch (Throwable ignored) {}
  }

  public static java.util.UUID getUuid(Object npc) {
    if (npc == null) return null;
    try {
      Object u = npc.getClass().getMethod("getUuid").invoke(npc);
      // Any result that is not a UUID yields null.
      return (u instanceof java.util.UUID uuid) ? uuid : null;
    } catch (Throwable ignored) { return null; }
  }
}
