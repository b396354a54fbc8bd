// Stand-in server behind the Paper API stand-in (plain, for tests and the console start), not a real server.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import de.oliver.fancynpcs.api.FancyNpcsPlugin;
import me.clip.placeholderapi.PlaceholderAPI;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import org.bukkit.BanEntry;
import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Keyed;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.HandlerList;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * The plain stand-in server behind the Paper API stand-in: no network, no game mechanics beyond the state the plugin reads
 * back. Damage and death happen only when a verb below (or the console) fires them.
 *
 * <pre>
 * StandInServer server = StandInServer.start(tempDir);          // server folder; worlds "world", "world_nether", "world_the_end"
 * server.provide("PlaceholderAPI");                             // optional: an enabled stand-in of another plugin
 * Plugin plugin = server.loadPlugin(new File("target/classes")); // plugin.yml, main class, onLoad + onEnable
 * StandInPlayer alice = server.join("Alice");                   // login + join; null if the login was refused
 * server.op("Alice");
 * server.as(alice, "helden lives");                             // the player types a command (preprocess event, then dispatch)
 * server.dispatch(server.console(), "pardon Bob");              // a command line run by a sender
 * server.tabComplete(alice, "helden ");
 * server.damage(alice, bob, 4);  server.kill(alice, bob);        // EntityDamageByEntityEvent / PlayerDeathEvent with drops
 * server.click(alice, 13);  server.use(alice, Material.COMPASS);  // InventoryClickEvent / PlayerInteractEvent RIGHT_CLICK_AIR
 * server.quit(alice);  server.tick(20);  server.awaitAsync(2000);
 * alice.messages();  server.console().messages();  server.log(); // what was sent / logged
 * server.shutdown();                                            // onDisable, stop async threads, reset Bukkit's server
 * </pre>
 */
public class StandInServer implements Server {
    private final File dir;
    private final PrintStream out;
    private final Logger logger;
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final StandInConsole console = new StandInConsole(this);
    private final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
    private final Map<UUID, StandInPlayer> known = new LinkedHashMap<>();
    private final Map<UUID, StandInPlayer> online = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Set<String> opNames = new HashSet<>();
    private final Map<BanList.Type, StandInBanList> banLists = new LinkedHashMap<>();
    private final List<StandInBossBar> bossBars = Collections.synchronizedList(new ArrayList<>());
    private final StandInScoreboard.Manager scoreboards = new StandInScoreboard.Manager();
    private final StandInMessenger messenger = new StandInMessenger();
    private final StandInScheduler scheduler = new StandInScheduler(this);
    private final JavaPluginLoader loader = new JavaPluginLoader(this);
    private final StandInPluginManager pluginManager = new StandInPluginManager(this, loader);
    private final Map<String, Command> commands = new LinkedHashMap<>();
    private final Map<String, Command> vanilla = new LinkedHashMap<>();
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private Thread mainThread;
    private long currentTick;

    private StandInServer(File dir, PrintStream out) {
        this.dir = dir;
        this.out = out;
        this.logger = logger(null);
        for (BanList.Type t : BanList.Type.values()) banLists.put(t, new StandInBanList());
        worlds.put("world", new StandInWorld(this, "world", World.Environment.NORMAL));
        worlds.put("world_nether", new StandInWorld(this, "world_nether", World.Environment.NETHER));
        worlds.put("world_the_end", new StandInWorld(this, "world_the_end", World.Environment.THE_END));
        registerVanillaCommands();
    }

    /** Starts a server in the folder (created if missing); the calling thread is its main thread. */
    public static StandInServer start(File dir) {
        return start(dir, System.out);
    }

    public static StandInServer start(File dir, PrintStream out) {
        if (Bukkit.getServer() instanceof StandInServer old) old.shutdown();
        dir.mkdirs();
        StandInServer s = new StandInServer(dir, out);
        s.mainThread = Thread.currentThread();
        Bukkit.setServer(s);
        s.loadPlayers();
        return s;
    }

    /** Disables the plugins, then the players leave; stops the async threads and resets the static state so a fresh server can start. */
    public void shutdown() {
        pluginManager.disablePlugins();
        for (StandInPlayer p : new ArrayList<>(online.values())) quit(p);
        scheduler.shutdown();
        HandlerList.unregisterAll();
        PlaceholderAPI.unregisterAll();
        var npcs = FancyNpcsPlugin.get().getNpcManager();
        npcs.getAllNpcs().forEach(npcs::removeNpc);
        for (Plugin p : pluginManager.getPlugins()) {
            if (p.getClass().getClassLoader() instanceof URLClassLoader l && l != getClass().getClassLoader()) {
                try {
                    l.close();
                } catch (Exception ignored) {
                    // nothing left to release
                }
            }
        }
        if (Bukkit.getServer() == this) Bukkit.setServer(null);
    }

    // ---- output ----

    /** Prints one line of output (every player, console and log line goes through here). */
    public void out(String line) {
        synchronized (out) {
            out.println(line);
            out.flush();
        }
    }

    /** Every line logged by the server and the plugins, as printed. */
    public List<String> log() { return log; }

    private Logger logger(String pluginName) {
        Logger l = new Logger(pluginName == null ? "StandIn" : pluginName, null) { };
        l.setUseParentHandlers(false);
        l.setLevel(Level.ALL);
        l.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                if (r.getLevel().intValue() < Level.INFO.intValue()) return;
                String msg = r.getParameters() == null ? r.getMessage() : java.text.MessageFormat.format(r.getMessage(), r.getParameters());
                String line = (pluginName != null ? "[" + pluginName + "] " : "") + (r.getLevel() == Level.INFO ? "" : r.getLevel() + ": ") + msg;
                if (r.getThrown() != null) {
                    java.io.StringWriter sw = new java.io.StringWriter();
                    r.getThrown().printStackTrace(new java.io.PrintWriter(sw));
                    line += System.lineSeparator() + sw.toString().stripTrailing();
                }
                log.add(line);
                out(line);
            }

            @Override public void flush() { }
            @Override public void close() { }
        });
        return l;
    }

    // ---- plugins ----

    /** Loads a plugin jar or classes directory by its plugin.yml, runs onLoad and enables it. */
    public Plugin loadPlugin(File file) {
        Plugin plugin;
        try {
            PluginDescriptionFile d = loader.getPluginDescription(file);
            plugin = loader.loadPlugin(file, new File(dir, "plugins/" + d.getName()), logger(d.getName()));
        } catch (InvalidDescriptionException | InvalidPluginException e) {
            String why = e.getCause() instanceof InvalidDescriptionException d ? d.getMessage() : e.getMessage();
            throw new IllegalStateException("Could not load '" + file + "': " + why, e);
        }
        pluginManager.add(plugin);
        registerCommands(plugin);
        try {
            plugin.onLoad();
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Error occurred while loading " + plugin.getDescription().getFullName(), t);
        }
        pluginManager.enablePlugin(plugin);
        return plugin;
    }

    /** Adds an enabled stand-in plugin of the given name (for softdepend checks such as "PlaceholderAPI"). */
    public Plugin provide(String name) {
        Plugin p = loader.standIn(name, new File(dir, "plugins/" + name), logger(name));
        pluginManager.add(p);
        pluginManager.enablePlugin(p);
        return p;
    }

    private void registerCommands(Plugin plugin) {
        for (Map.Entry<String, Map<String, Object>> e : plugin.getDescription().getCommands().entrySet()) {
            PluginCommand cmd = new PluginCommand(e.getKey(), plugin);
            Map<String, Object> props = e.getValue();
            if (props.get("description") != null) cmd.setDescription(props.get("description").toString());
            if (props.get("usage") != null) cmd.setUsage(props.get("usage").toString());
            if (props.get("permission") != null) cmd.setPermission(props.get("permission").toString());
            if (props.get("permission-message") != null) cmd.setPermissionMessage(props.get("permission-message").toString());
            List<String> aliases = new ArrayList<>();
            Object a = props.get("aliases");
            if (a instanceof List<?> l) for (Object o : l) aliases.add(o.toString());
            else if (a != null) aliases.add(a.toString());
            cmd.setAliases(aliases);
            String prefix = plugin.getName().toLowerCase() + ":";
            commands.putIfAbsent(e.getKey().toLowerCase(), cmd);
            commands.put(prefix + e.getKey().toLowerCase(), cmd);
            for (String alias : aliases) {
                commands.putIfAbsent(alias.toLowerCase(), cmd);
                commands.put(prefix + alias.toLowerCase(), cmd);
            }
        }
    }

    /** The permission's default from the plugins' plugin.yml for an op or non-op; null if no plugin declares it. */
    Boolean permissionDefault(String permission, boolean op) {
        for (Plugin p : pluginManager.getPlugins()) {
            for (Map.Entry<?, ?> e : p.getDescription().getRawPermissions().entrySet()) {
                if (!String.valueOf(e.getKey()).equalsIgnoreCase(permission)) continue;
                Object def = e.getValue() instanceof Map<?, ?> m ? m.get("default") : null;
                String d = def == null ? "op" : def.toString().toLowerCase();
                // Bukkit also reads "!operator", "notoperator", "!admin" and "notadmin" as not-op,
                // but here they fall to the default and give op, as does any other unknown value.
                return switch (d) {
                    case "true" -> true;
                    case "false" -> false;
                    case "not op", "!op", "notop" -> !op;
                    default -> op;
                };
            }
        }
        return null;
    }

    // ---- commands ----

    private Command command(String label) {
        Command c = commands.get(label);
        return c != null ? c : vanilla.get(label.startsWith("minecraft:") ? label.substring(10) : label);
    }

    /** Runs a command line as the sender; false if there is no such command. */
    public boolean dispatch(CommandSender sender, String line) { return dispatchCommand(sender, line); }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        String[] parts = line.split(" ");
        if (parts.length == 0 || parts[0].isEmpty()) return false;
        String label = parts[0].toLowerCase();
        Command cmd = command(label);
        if (cmd == null) return false;
        try {
            cmd.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
        } catch (CommandException e) {
            throw e;
        } catch (Throwable t) {
            throw new CommandException("Unhandled exception executing '" + commandLine + "' in " + cmd, t);
        }
        return true;
    }

    /** The completions the sender would get for the line (the last word may be empty). */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] parts = (line.startsWith("/") ? line.substring(1) : line).split(" ", -1);
        Command cmd = command(parts[0].toLowerCase());
        // A line without a space gives no completions here, where a server completes the command
        // label itself from the registered names.
        if (cmd == null || parts.length < 2) return new ArrayList<>();
        List<String> r = cmd.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        return r == null ? new ArrayList<>() : r;
    }

    /** The player types "/line": PlayerCommandPreprocessEvent, then the command; false if cancelled or unknown. */
    public boolean as(Player player, String line) {
        PlayerCommandPreprocessEvent e = new PlayerCommandPreprocessEvent(player, line.startsWith("/") ? line : "/" + line);
        if (!e.callEvent()) return false;
        try {
            if (dispatchCommand(player, e.getMessage().substring(1))) return true;
            player.sendMessage("Unknown command. Type \"/help\" for help.");
        } catch (CommandException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex.getCause());
            player.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
        }
        return false;
    }

    private void vanillaCommand(String name, boolean everyone, BiConsumer<CommandSender, String[]> body) {
        vanilla.put(name, new Command(name) {
            {
                if (!everyone) setPermission("minecraft.command." + name);
            }

            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                if (testPermission(sender)) body.accept(sender, args);
                return true;
            }
        });
    }

    private StandInPlayer target(CommandSender sender, String[] args, int i) {
        StandInPlayer p = args.length > i ? (StandInPlayer) getPlayer(args[i]) : sender instanceof StandInPlayer sp ? sp : null;
        if (p == null) sender.sendMessage("No player was found");
        return p;
    }

    private static String rest(String[] args, int from) { return String.join(" ", Arrays.copyOfRange(args, Math.min(from, args.length), args.length)); }

    private void registerVanillaCommands() {
        vanillaCommand("ban", false, (s, a) -> {
            if (a.length < 1) { s.sendMessage("Usage: /ban <name> [reason]"); return; }
            String reason = a.length > 1 ? rest(a, 1) : "Banned by an operator.";
            getBanList(BanList.Type.NAME).addBan(a[0], reason, null, s.getName());
            Player p = getPlayerExact(a[0]);
            if (p != null) p.kick(Component.text("You are banned from this server.\nReason: " + reason));
            s.sendMessage("Banned " + a[0] + ": " + reason);
        });
        vanillaCommand("pardon", false, (s, a) -> {
            if (a.length < 1) { s.sendMessage("Usage: /pardon <name>"); return; }
            if (!getBanList(BanList.Type.NAME).isBanned(a[0])) { s.sendMessage("Nothing changed. The player isn't banned"); return; }
            getBanList(BanList.Type.NAME).pardon(a[0]);
            s.sendMessage("Unbanned " + a[0]);
        });
        vanillaCommand("kick", false, (s, a) -> {
            StandInPlayer p = target(s, a, 0);
            if (p == null) return;
            String reason = a.length > 1 ? rest(a, 1) : "Kicked by an operator";
            p.kick(Component.text(reason));
            s.sendMessage("Kicked " + p.getName() + ": " + reason);
        });
        vanillaCommand("op", false, (s, a) -> {
            if (a.length < 1) { s.sendMessage("Usage: /op <name>"); return; }
            op(a[0]);
            s.sendMessage("Made " + a[0] + " a server operator");
        });
        vanillaCommand("deop", false, (s, a) -> {
            if (a.length < 1) { s.sendMessage("Usage: /deop <name>"); return; }
            getOfflinePlayer(a[0]).setOp(false);
            s.sendMessage("Made " + a[0] + " no longer a server operator");
        });
        vanillaCommand("kill", false, (s, a) -> {
            StandInPlayer p = target(s, a, 0);
            if (p == null) return;
            kill(p, null);
            s.sendMessage("Killed " + p.getName());
        });
        vanillaCommand("say", false, (s, a) -> broadcastMessage("[" + (s instanceof ConsoleCommandSender ? "Server" : s.getName()) + "] " + rest(a, 0)));
        vanillaCommand("give", false, (s, a) -> {
            StandInPlayer p = target(s, a, 0);
            Material m = a.length > 1 ? Material.matchMaterial(a[1]) : null;
            if (p == null) return;
            if (m == null) { s.sendMessage("Unknown item"); return; }
            int n = a.length > 2 ? Integer.parseInt(a[2]) : 1;
            p.getInventory().addItem(new ItemStack(m, n));
            s.sendMessage("Gave " + n + " [" + m.getKey().getKey() + "] to " + p.getName());
        });
        vanillaCommand("gamemode", false, (s, a) -> {
            if (a.length < 1) { s.sendMessage("Usage: /gamemode <mode> [player]"); return; }
            StandInPlayer p = target(s, a, 1);
            if (p == null) return;
            p.setGameMode(GameMode.valueOf(a[0].toUpperCase()));
            s.sendMessage("Set " + p.getName() + "'s game mode to " + p.getGameMode());
        });
        vanillaCommand("list", true, (s, a) -> {
            List<String> names = new ArrayList<>();
            for (Player p : getOnlinePlayers()) names.add(p.getName());
            s.sendMessage("There are " + names.size() + " of a max of " + getMaxPlayers() + " players online: " + String.join(", ", names));
        });
    }

    // ---- players ----

    static UUID offlineUuid(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }

    StandInPlayer known(UUID id) {
        synchronized (known) {
            return known.get(id);
        }
    }

    boolean isOpName(String name) { return name != null && opNames.contains(name.toLowerCase()); }

    void setOpName(String name, boolean op) {
        if (op) opNames.add(name.toLowerCase());
        else opNames.remove(name.toLowerCase());
    }

    /** The player with this name, online or not, created if never seen. */
    public StandInPlayer player(String name) {
        UUID id = offlineUuid(name);
        synchronized (known) {
            return known.computeIfAbsent(id, k -> {
                StandInPlayer p = new StandInPlayer(this, name, worlds.get("world").getSpawnLocation());
                if (isOpName(name)) p.setOp(true);
                return p;
            });
        }
    }

    private File userCache() { return new File(dir, "usercache.txt"); }

    /** The players who joined in this server folder before (a real server keeps its player data across restarts). */
    private void loadPlayers() {
        try {
            if (!userCache().isFile()) return;
            for (String line : Files.readAllLines(userCache().toPath())) {
                String[] f = line.split(" ");
                player(f[1]).restore(Long.parseLong(f[2]), Long.parseLong(f[3]));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void savePlayers() {
        List<String> lines = new ArrayList<>();
        synchronized (known) {
            for (StandInPlayer k : known.values()) {
                if (k.hasPlayedBefore()) lines.add(k.getUniqueId() + " " + k.getName() + " " + k.getFirstPlayed() + " " + k.getLastPlayed());
            }
        }
        try {
            Files.write(userCache().toPath(), lines);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Makes the named player (online or not) an operator. */
    public void op(String name) {
        setOpName(name, true);
        StandInPlayer p = known(offlineUuid(name));
        if (p != null) p.setOp(true);
    }

    /** A player logs in and joins: PlayerLoginEvent (refused when banned or full), then PlayerJoinEvent. Null if refused. */
    public StandInPlayer join(String name) {
        StandInPlayer p = player(name);
        if (p.isOnline()) return p;
        // No AsyncPlayerPreLoginEvent is fired before this login event, unlike a server, which
        // fires it for every login.
        PlayerLoginEvent login = new PlayerLoginEvent(p, "localhost", InetAddress.getLoopbackAddress());
        BanEntry<String> ban = banLists.get(BanList.Type.NAME).getBanEntry(name);
        if (ban != null) login.disallow(PlayerLoginEvent.Result.KICK_BANNED, "You are banned from this server.\nReason: " + ban.getReason());
        else if (online.size() >= getMaxPlayers()) login.disallow(PlayerLoginEvent.Result.KICK_FULL, "The server is full!");
        login.callEvent();
        if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
            p.record("login refused", ChatColor.stripColor(login.getKickMessage()));
            return null;
        }
        online.put(p.getUniqueId(), p);
        p.setOnline(true);
        ((StandInWorld) p.getWorld()).addEntity(p);
        PlayerJoinEvent join = new PlayerJoinEvent(p, Component.text(name + " joined the game", NamedTextColor.YELLOW));
        join.callEvent();
        if (join.joinMessage() != null) broadcast(join.joinMessage());
        return p;
    }

    /** The player leaves: InventoryCloseEvent if something is open, PlayerQuitEvent. */
    public void quit(Player player) {
        quit((StandInPlayer) player, PlayerQuitEvent.QuitReason.DISCONNECTED, Component.text(player.getName() + " left the game", NamedTextColor.YELLOW));
    }

    private void quit(StandInPlayer p, PlayerQuitEvent.QuitReason reason, Component message) {
        if (!p.isOnline()) return;
        p.closeInventory();
        PlayerQuitEvent e = new PlayerQuitEvent(p, message, reason);
        e.callEvent();
        online.remove(p.getUniqueId());
        p.setOnline(false);
        ((StandInWorld) p.getWorld()).removeEntity(p);
        for (StandInBossBar b : new ArrayList<>(bossBars)) b.removePlayer(p);
        if (e.quitMessage() != null) broadcast(e.quitMessage());
        savePlayers();
    }

    /** PlayerKickEvent; unless cancelled the player sees "(kicked) reason" and leaves. */
    public boolean kick(Player player, Component reason) {
        StandInPlayer p = (StandInPlayer) player;
        if (!p.isOnline()) return false;
        PlayerKickEvent e = new PlayerKickEvent(p, reason, Component.text(p.getName() + " left the game", NamedTextColor.YELLOW));
        if (!e.callEvent()) return false;
        p.record("kicked", StandInPlayer.plain(e.reason()));
        quit(p, PlayerQuitEvent.QuitReason.KICKED, e.leaveMessage());
        return true;
    }

    /**
     * The attacker (may be null) hits the victim: EntityDamageByEntityEvent (EntityDamageEvent without attacker). Unless
     * cancelled, health drops; at 0 the victim dies (for a player: PlayerDeathEvent). False if cancelled or ignored.
     */
    public boolean damage(Entity victim, Entity attacker, double amount) {
        if (victim instanceof Player p && (p.getGameMode() == GameMode.CREATIVE || p.getGameMode() == GameMode.SPECTATOR)) return false;
        EntityDamageEvent e = attacker != null
                ? new EntityDamageByEntityEvent(attacker, victim, attacker instanceof Projectile ? EntityDamageEvent.DamageCause.PROJECTILE : EntityDamageEvent.DamageCause.ENTITY_ATTACK, amount)
                : new EntityDamageEvent(victim, EntityDamageEvent.DamageCause.CUSTOM, amount);
        if (!e.callEvent() || !(victim instanceof LivingEntity l)) return false;
        l.setLastDamageCause(e);
        Entity source = attacker instanceof Projectile pr && pr.getShooter() instanceof Entity sh ? sh : attacker;
        if (source instanceof Player killer) l.setKiller(killer);
        // Every hit lands in full, with no invulnerability ticks after a previous hit and no armor
        // or other reduction, unless a listener changes the damage.
        double health = Math.max(0, l.getHealth() - e.getFinalDamage());
        out("* " + l.getName() + " took " + e.getFinalDamage() + " damage" + (source != null ? " from " + source.getName() : "") + ", health " + health);
        if (health <= 0) die(l);
        else l.setHealth(health);
        return true;
    }

    /** The victim dies, the killer (may be null) credited: for a player PlayerDeathEvent with the inventory as drops. */
    public void kill(LivingEntity victim, Player killer) {
        victim.setKiller(killer);
        victim.setLastDamageCause(killer != null
                ? new EntityDamageByEntityEvent(killer, victim, EntityDamageEvent.DamageCause.ENTITY_ATTACK, victim.getHealth())
                : new EntityDamageEvent(victim, EntityDamageEvent.DamageCause.KILL, victim.getHealth()));
        die(victim);
    }

    private void die(LivingEntity l) {
        if (!(l instanceof StandInPlayer p)) {
            l.setHealth(0);
            // Other entities die with no drops and no experience and vanish at once, and no
            // EntityResurrectEvent is fired for them, unlike a server, which rolls their loot and
            // fires that event for every living entity that dies.
            new EntityDeathEvent(l, new ArrayList<>(), 0).callEvent();
            l.remove();
            return;
        }
        var inv = p.getInventory();
        EquipmentSlot hand = inv.getItemInMainHand().getType() == Material.TOTEM_OF_UNDYING ? EquipmentSlot.HAND
                : inv.getItemInOffHand().getType() == Material.TOTEM_OF_UNDYING ? EquipmentSlot.OFF_HAND : null;
        EntityResurrectEvent res = new EntityResurrectEvent(p, hand);
        res.setCancelled(hand == null);
        res.callEvent();
        if (!res.isCancelled()) {
            if (hand != null) {
                ItemStack totem = inv.getItem(hand);
                totem.setAmount(totem.getAmount() - 1);
                inv.setItem(hand, totem.getAmount() > 0 ? totem : null);
            }
            // Only health is reset here; the game's totem also clears the player's effects and
            // grants regeneration, absorption and fire resistance.
            p.setHealth(1);
            p.record("totem", "Totem of Undying");
            return;
        }
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack s : inv.getContents()) if (s != null && !s.getType().isAir()) drops.add(s.clone());
        Player killer = p.getKiller();
        Component msg = Component.text(p.getName() + (killer != null ? " was slain by " + killer.getName() : " died"));
        p.setHealth(0);
        PlayerDeathEvent death = new PlayerDeathEvent(p, drops, Math.min(100, p.getLevel() * 7), msg);
        death.callEvent();
        if (death.isCancelled()) {
            if (p.getHealth() <= 0) p.setHealth(1);
            return;
        }
        if (!death.getKeepInventory()) {
            inv.clear();
            for (ItemStack keep : death.getItemsToKeep()) inv.addItem(keep);
        }
        Location at = p.getLocation();
        for (ItemStack d : death.getDrops()) if (d != null && !d.getType().isAir()) at.getWorld().dropItemNaturally(at, d);
        if (death.deathMessage() != null) broadcast(death.deathMessage());
        if (!p.isOnline()) return;
        // The player respawns at once, where a server waits until the client asks to respawn.
        Location to = p.getBedSpawnLocation() != null ? p.getBedSpawnLocation() : worlds.get("world").getSpawnLocation();
        PlayerRespawnEvent respawn = new PlayerRespawnEvent(p, to, p.getBedSpawnLocation() != null, false);
        respawn.callEvent();
        p.moveTo(respawn.getRespawnLocation());
        p.setHealth(p.getMaxHealth());
        p.setFoodLevel(20);
        p.setFireTicks(0);
        p.setFallDistance(0);
        for (var effect : p.getActivePotionEffects()) p.removePotionEffect(effect.getType());
        p.setKiller(null);
    }

    /** A click on a raw slot of the player's open view: InventoryClickEvent; unless cancelled the slot and cursor swap. */
    public InventoryClickEvent click(Player player, int rawSlot) { return click(player, rawSlot, ClickType.LEFT); }

    public InventoryClickEvent click(Player player, int rawSlot, ClickType type) {
        InventoryView view = player.getOpenInventory();
        // The action is always PICKUP_ALL or MOVE_TO_OTHER_INVENTORY whatever the slot and cursor
        // hold, and a plain click swaps them even when they could stack. A server reports actions
        // such as PLACE_ALL, SWAP_WITH_CURSOR or NOTHING and merges like items.
        InventoryClickEvent e = new InventoryClickEvent(view, view.getSlotType(rawSlot), rawSlot, type,
                type.isShiftClick() ? InventoryAction.MOVE_TO_OTHER_INVENTORY : InventoryAction.PICKUP_ALL);
        if (!e.callEvent() || rawSlot < 0) return e;
        ItemStack current = view.getItem(rawSlot);
        if (type.isShiftClick()) {
            if (current == null) return e;
            Inventory other = view.getInventory(rawSlot) == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
            Map<Integer, ItemStack> left = other.addItem(current.clone());
            view.setItem(rawSlot, left.isEmpty() ? null : left.get(0));
        } else {
            ItemStack cursor = player.getItemOnCursor();
            view.setItem(rawSlot, cursor.getType().isAir() ? null : cursor);
            player.setItemOnCursor(current);
        }
        return e;
    }

    /** A right click into the air with this material in the main hand (a stack of it already there is kept). */
    public PlayerInteractEvent use(Player player, Material material) {
        var inv = player.getInventory();
        if (inv.getItemInMainHand().getType() != material) inv.setItemInMainHand(material.isAir() ? null : new ItemStack(material));
        ItemStack hand = inv.getItemInMainHand();
        // This fires even with an empty hand, where a server sends no event for a right click into
        // the air with nothing held.
        PlayerInteractEvent e = new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, hand.getType().isAir() ? null : hand, null, null, EquipmentSlot.HAND);
        e.callEvent();
        return e;
    }

    /** Runs n server ticks; sync tasks due in a tick run in it. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            currentTick++;
            for (StandInWorld w : worlds.values()) w.tick();
            scheduler.heartbeat(currentTick);
        }
    }

    /** Waits until no async task runs; true if they all finished within the timeout. */
    public boolean awaitAsync(long timeoutMillis) { return scheduler.awaitAsync(timeoutMillis); }

    public StandInConsole console() { return console; }
    public List<StandInBossBar> bossBars() { return new ArrayList<>(bossBars); }
    public Map<NamespacedKey, Recipe> recipes() { return recipes; }

    // ---- Server ----

    @Override public String getName() { return "Paper"; }
    @Override public String getVersion() { return "StandIn (MC: 1.21.1)"; }
    @Override public String getBukkitVersion() { return "1.21.1-R0.1-SNAPSHOT"; }
    @Override public String getMinecraftVersion() { return "1.21.1"; }
    @Override public String getIp() { return ""; }
    @Override public int getPort() { return 25565; }
    /**
     * The limit is fixed at 20, the server.properties default, rather than read from
     * configuration.
     */
    @Override public int getMaxPlayers() { return 20; }
    @Override public Logger getLogger() { return logger; }
    @Override public File getWorldContainer() { return dir; }
    @Override public boolean isPrimaryThread() { return Thread.currentThread() == mainThread; }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        synchronized (online) {
            // This returns a snapshot copy, where a server returns a live read-only view that
            // changes as players join and leave.
            return List.copyOf(online.values());
        }
    }

    @Override
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) return exact;
        Player best = null;
        for (Player p : getOnlinePlayers()) {
            if (p.getName().toLowerCase().startsWith(name.toLowerCase()) && (best == null || p.getName().length() < best.getName().length())) best = p;
        }
        return best;
    }

    @Override public Player getPlayer(UUID id) { return online.get(id); }

    @Override
    public Player getPlayerExact(String name) {
        for (Player p : getOnlinePlayers()) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player p = getPlayerExact(name);
        if (p != null) return p;
        synchronized (known) {
            for (StandInPlayer k : known.values()) if (k.getName().equalsIgnoreCase(name)) return new StandInOfflinePlayer(this, k.getName(), k.getUniqueId());
        }
        // A name never seen gets the offline-mode UUID, where an online-mode server looks the name
        // up in the account service instead.
        return new StandInOfflinePlayer(this, name, offlineUuid(name));
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player p = getPlayer(id);
        if (p != null) return p;
        StandInPlayer k = known(id);
        return new StandInOfflinePlayer(this, k != null ? k.getName() : null, id);
    }

    @Override
    public OfflinePlayer[] getOfflinePlayers() {
        synchronized (known) {
            return known.values().stream().map(k -> new StandInOfflinePlayer(this, k.getName(), k.getUniqueId())).toArray(OfflinePlayer[]::new);
        }
    }

    @Override
    public Entity getEntity(UUID id) {
        for (StandInWorld w : worlds.values()) for (Entity e : w.getEntities()) if (e.getUniqueId().equals(id)) return e;
        return null;
    }

    /**
     * The lookup is case-sensitive, where a server lowercases the name before looking it up.
     */
    @Override public World getWorld(String name) { return worlds.get(name); }

    @Override
    public World getWorld(UUID id) {
        for (StandInWorld w : worlds.values()) if (w.getUID().equals(id)) return w;
        return null;
    }

    @Override public List<World> getWorlds() { return new ArrayList<>(worlds.values()); }
    @Override public StandInPluginManager getPluginManager() { return pluginManager; }
    @Override public BukkitScheduler getScheduler() { return scheduler; }
    @Override public ScoreboardManager getScoreboardManager() { return scoreboards; }
    @Override public Messenger getMessenger() { return messenger; }
    @Override public ConsoleCommandSender getConsoleSender() { return console; }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase()) instanceof PluginCommand p ? p : null;
    }

    @Override
    public Iterable<? extends Audience> audiences() {
        List<Audience> all = new ArrayList<>(getOnlinePlayers());
        all.add(console);
        return all;
    }

    @Override public int broadcastMessage(String message) { return toEveryone(s -> s.sendMessage(message)); }
    @Override public int broadcast(Component message) { return toEveryone(s -> s.sendMessage(message)); }

    /** Sends to every online player and the console; the number of players. */
    private int toEveryone(Consumer<CommandSender> send) {
        Collection<? extends Player> players = getOnlinePlayers();
        players.forEach(send);
        send.accept(console);
        return players.size();
    }

    @Override
    public int broadcast(String message, String permission) {
        int n = 0;
        for (Player p : getOnlinePlayers()) {
            if (p.hasPermission(permission)) {
                p.sendMessage(message);
                n++;
            }
        }
        console.sendMessage(message);
        return n;
    }

    @Override public Inventory createInventory(InventoryHolder owner, int size) { return createInventory(owner, size, InventoryType.CHEST.getDefaultTitle()); }
    @Override public Inventory createInventory(InventoryHolder owner, int size, String title) { return createInventory(owner, size, net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer.legacySection().deserialize(title)); }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        if (size < 9 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
        return StandInInventory.of(owner, InventoryType.CHEST, size, title);
    }

    @Override public Inventory createInventory(InventoryHolder owner, InventoryType type) { return createInventory(owner, type, type.getDefaultTitle()); }

    @Override
    public Inventory createInventory(InventoryHolder owner, InventoryType type, String title) {
        return StandInInventory.of(owner, type, type.getDefaultSize(), net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer.legacySection().deserialize(title));
    }

    @Override
    public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        // The flags are ignored, unlike a server, which sets them on the new bar.
        StandInBossBar bar = new StandInBossBar(title, color, style);
        bossBars.add(bar);
        return bar;
    }

    @Override
    public boolean addRecipe(Recipe recipe) {
        if (recipe instanceof Keyed k) {
            if (recipes.containsKey(k.getKey())) throw new IllegalStateException("Duplicate recipe ignored with ID " + k.getKey());
            recipes.put(k.getKey(), recipe);
        }
        return true;
    }

    @Override public boolean removeRecipe(NamespacedKey key) { return recipes.remove(key) != null; }
    @Override public BanList<?> getBanList(BanList.Type type) { return banLists.get(type); }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Keyed> Tag<T> getTag(String registry, NamespacedKey tag, Class<T> clazz) {
        // Only these three Material tags resolve, whatever the registry argument, and all other
        // tags and classes give null, where a server returns every tag of the named registry.
        if (clazz != Material.class) return null;
        return (Tag<T>) switch (tag.getKey()) {
            case "logs" -> Tag.LOGS;
            case "logs_that_burn" -> Tag.LOGS_THAT_BURN;
            case "leaves" -> Tag.LEAVES;
            default -> null;
        };
    }
}
