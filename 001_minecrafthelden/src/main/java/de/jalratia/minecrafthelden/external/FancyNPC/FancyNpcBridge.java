package de.jalratia.minecrafthelden.external.FancyNPC;

import java.lang.reflect.Method;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;

/** Soft-Interop ohne harte API-Dependency */
public final class FancyNpcBridge {
    private FancyNpcBridge() {
    }

    /**
     * Lookup runs once. A failed result is cached, so FancyNpcs loaded after the first call stays
     * unavailable.
     */
    private static boolean resolved = false, available = false;
    private static Class<?> clsFancyPlugin, clsNpcManager, clsNpc, clsNpcData;

    private static void resolve() {
        if (resolved)
            return;
        // Throwable is caught because a missing or broken API can raise linkage errors as well as
        // ClassNotFoundException.
        try {
            clsFancyPlugin = Class.forName("de.oliver.fancynpcs.api.FancyNpcsPlugin");
            clsNpcManager = Class.forName("de.oliver.fancynpcs.api.npc.NpcManager");
            clsNpc = Class.forName("de.oliver.fancynpcs.api.npc.Npc");
            clsNpcData = Class.forName("de.oliver.fancynpcs.api.npc.NpcData");
            available = true;
        } catch (Throwable ignored) {
            available = false;
        }
        resolved = true;
    }

    public static boolean isAvailable() {
        resolve();
        return available;
    }

    /**
     * Returns null without FancyNpcs. Reflective failures propagate to the caller.
     */
    public static Object createNpcData(UUID uuid, String name, Location loc) throws Exception {
        resolve();
        if (!available)
            return null;
        Method mCreate = clsNpcData.getMethod("create", UUID.class, String.class, Location.class);
        Object data = mCreate.invoke(null, uuid, name, loc);
        return data;
    }

    /**
     * Tries the UUID overload first, then the overload for the player's runtime class. All
     * failures are silent.
     */
    public static void setSkinFromPlayer(Object npcData, java.util.UUID playerUuid, Object player) {
        if (npcData == null)
            return;
        try {
            // zuerst setSkinFromPlayer(UUID) versuchen
            java.lang.reflect.Method m1 = npcData.getClass().getMethod("setSkinFromPlayer", java.util.UUID.class);
            m1.invoke(npcData, playerUuid);
        } catch (Throwable t) {
            // sonst mit Player-Objekt probieren
            try {
                if (player != null) {
                    java.lang.reflect.Method m2 = npcData.getClass()
                            .getMethod("setSkinFromPlayer", player.getClass());
                    m2.invoke(npcData, player);
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Reaches the NpcManager through the static FancyNpcsPlugin.get() singleton. Returns null
     * without FancyNpcs.
     */
    public static Object createNpc(Object npcData) throws Exception {
        resolve();
        if (!available)
            return null;
        Object plugin = clsFancyPlugin.getMethod("get").invoke(null);
        Object manager = clsFancyPlugin.getMethod("getNpcManager").invoke(plugin);
        Method mCreateNpc = clsNpcManager.getMethod("createNpc", clsNpcData);
        return mCreateNpc.invoke(manager, npcData);
    }

    /**
     * create and spawn are tried separately, so a failing create does not stop spawn.
     */
    public static void createAndSpawn(Object npc) {
        if (npc == null)
            return;
        try {
            npc.getClass().getMethod("create").invoke(npc);
        } catch (Throwable ignored) {
        }
        try {
            npc.getClass().getMethod("spawn").invoke(npc);
        } catch (Throwable ignored) {
        }
    }

    public static void setLookAtPlayer(Object npc, boolean enable) {
        if (npc == null)
            return;
        try {
            npc.getClass().getMethod("setLookAtPlayer", boolean.class).invoke(npc, enable);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Falls back to setName(String) with the component's toString() if setDisplayName(Component)
     * is not found.
     */
    public static void setDisplayName(Object npc, Component c) {
        if (npc == null)
            return;
        try {
            npc.getClass().getMethod("setDisplayName", Component.class).invoke(npc, c);
        } catch (Throwable t) {
            try {
                npc.getClass().getMethod("setName", String.class).invoke(npc, c != null ? c.toString() : "");
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Returns null on any failure or on a result that is not a Location.
     */
    public static Location getLocation(Object npc) {
        if (npc == null)
            return null;
        try {
            Object loc = npc.getClass().getMethod("getLocation").invoke(npc);
            if (!(loc instanceof Location))
                return null;
            return (Location) loc;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Despawns before deleting. Each step is tried on its own.
     */
    public static void despawnAndDelete(Object npc) {
        if (npc == null)
            return;
        try {
            npc.getClass().getMethod("despawn").invoke(npc);
        } catch (Throwable ignored) {
        }
        try {
            npc.getClass().getMethod("delete").invoke(npc);
        } catch (Throwable ignored) {
        }
    }

    public static UUID getUuid(Object npc) {
        if (npc == null)
            return null;
        try {
            Object u = npc.getClass().getMethod("getUuid").invoke(npc);
            if (!(u instanceof UUID))
                return null;
            return (UUID) u;
        } catch (Throwable ignored) {
            return null;
        }
    }

}
