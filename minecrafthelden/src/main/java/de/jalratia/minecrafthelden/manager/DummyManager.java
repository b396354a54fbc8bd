package de.jalratia.minecrafthelden.manager;

import de.jalratia.minecrafthelden.MinecraftHelden;
import de.jalratia.minecrafthelden.external.FancyNPC.FancyNpcBridge;
import de.jalratia.minecrafthelden.utils.Msg;
import de.oliver.fancynpcs.api.npc.Npc;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Combat-Log-Dummys: Wer sich im Kampf ausloggt, lässt einen FancyNpcs-NPC mit seinem Skin
 * zurück (gespawnt über FancyNpcBridge). Ein Linksklick tötet den Dummy, der Besitzer verliert ein
 * Leben. Beim nächsten Join rechnet DummyJoinListener den Tod ab (ausstehender Zustand je
 * Besitzer).
 */
public class DummyManager {

    private final MinecraftHelden plugin;

    /** Ein gespawnter Dummy: NPC-Objekt von FancyNpcs, Name des Besitzers, Ablaufzeit (ms). */
    private record Dummy(Object npc, String ownerName, long despawnAt) {}

    /** Ein getöteter Dummy, der beim Join des Besitzers abgerechnet wird. */
    public record DummyKill(String killer, int livesLeft) {}

    /** Besitzer -> Dummy */
    private final Map<UUID, Dummy> dummies = new ConcurrentHashMap<>();
    /** Besitzer -> ausstehender Dummy-Tod */
    private final Map<UUID, DummyKill> pending = new ConcurrentHashMap<>();

    private BukkitTask task;

    public DummyManager(MinecraftHelden plugin) {
        this.plugin = plugin;
    }

    /**
     * Spawnt den Dummy an der Position des Besitzers. False, wenn FancyNpcs fehlt oder der Spawn
     * fehlschlägt. Der Dummy bleibt combatduration Sekunden stehen.
     */
    public boolean spawnDummy(Player owner) {
        if (!FancyNpcBridge.isAvailable()) return false;
        UUID id = owner.getUniqueId();
        despawnDummy(id);

        try {
            Object data = FancyNpcBridge.createNpcData(id, "dummy_" + owner.getName(), owner.getLocation());
            FancyNpcBridge.setSkinFromPlayer(data, id, owner);
            Object npc = FancyNpcBridge.createNpc(data);
            if (npc == null) return false;

            FancyNpcBridge.setDisplayName(npc, Msg.comp("&c" + owner.getName() + " &7(Dummy)"));
            FancyNpcBridge.setLookAtPlayer(npc, false);
            FancyNpcBridge.createAndSpawn(npc);

            long seconds = plugin.getConfig().getInt("combatduration", 30);
            dummies.put(id, new Dummy(npc, owner.getName(), System.currentTimeMillis() + seconds * 1000L));
            return true;
        } catch (Exception e) {
            plugin.getLogger().warning("Dummy für " + owner.getName() + " konnte nicht gespawnt werden: " + e.getMessage());
            return false;
        }
    }

    /**
     * Linksklick auf einen NPC (FancyNpcListener). Ist es ein Dummy, stirbt er: der Besitzer
     * verliert ein Leben, der Tod wird geloggt und bis zum Join des Besitzers gemerkt.
     */
    public void onNpcLeftClick(Npc npc, Player attacker) {
        UUID ownerId = null;
        Dummy dummy = null;
        for (Map.Entry<UUID, Dummy> en : dummies.entrySet()) {
            if (en.getValue().npc() == npc) {
                ownerId = en.getKey();
                dummy = en.getValue();
                break;
            }
        }
        if (ownerId == null) return; // kein Dummy

        // Wer nicht in den Kampf darf (PvP aus, Join-Schutz, Event), kann auch keinen Dummy töten.
        if (!plugin.combat().canEnterCombat(attacker.getUniqueId())) return;

        despawnDummy(ownerId);

        // LivesStore arbeitet auch für Offline-Spieler
        int livesLeft = Math.max(0, plugin.lives().getLives(ownerId) - 1);
        plugin.lives().setLives(ownerId, livesLeft);

        // Wie bei einem echten Tod endet der Kampf für beide
        plugin.combat().endCombat(ownerId, false);
        plugin.combat().endCombat(attacker.getUniqueId(), false);

        pending.put(ownerId, new DummyKill(attacker.getName(), livesLeft));

        Bukkit.broadcast(Msg.comp("&f[&6&lʜᴇʟᴅᴇɴ&f] &a" + attacker.getName() + " &fhat den Dummy von &c" + dummy.ownerName() + " &fgetötet!"));
        if (plugin.getConfig().getBoolean("webhooks.enabled", false)) {
            plugin.discord().dummyKill(attacker.getName(), dummy.ownerName(), livesLeft);
        }
    }

    /** Entfernt den Dummy des Besitzers, falls einer steht. */
    public void despawnDummy(UUID owner) {
        Dummy d = dummies.remove(owner);
        if (d != null) FancyNpcBridge.despawnAndDelete(d.npc());
    }

    /** Entfernt alle Dummys. */
    public void despawnAll() {
        for (UUID owner : dummies.keySet()) {
            despawnDummy(owner);
        }
    }

    /** Liefert den ausstehenden Dummy-Tod des Besitzers (oder null) und entfernt ihn. */
    public DummyKill takePendingKill(UUID owner) {
        return pending.remove(owner);
    }

    /** Eine Wiederbelebung hebt den ausstehenden Dummy-Tod auf. */
    public void clearPendingRevive(UUID owner) {
        pending.remove(owner);
    }

    /** Entfernt abgelaufene Dummys, jede Sekunde. */
    public void start() {
        if (task != null) task.cancel();
        task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            long now = System.currentTimeMillis();
            for (Map.Entry<UUID, Dummy> en : dummies.entrySet()) {
                if (en.getValue().despawnAt() <= now) despawnDummy(en.getKey());
            }
        }, 20L, 20L);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        despawnAll();
    }
}
