/*
 * Runs a small HTTP server inside the plugin that serves a stats dashboard page and several JSON
 * endpoints about players' lives, deaths and kills. Index reads its on/off switch and port from
 * the plugin config once, when it is constructed. start() binds the server and registers one
 * handler per path prefix, and stop() shuts it down. On every request, each API handler re-reads
 * lives.yml, deaths.yml and kills.yml from the plugin data folder and combines them with Bukkit
 * player lookups. The handlers build plain maps and send them as JSON through the shared
 * sendJsonResponse, sendResponse and sendError helpers. The page's embedded script calls these
 * endpoints to fill its tabs.
 */
package de.jalratia.minecrafthelden;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Holds at most one HttpServer at a time in the server field. The handler classes are inner,
 * non-static classes, so they read this instance's plugin field and call its private response
 * helpers directly. The expected order is start() first and stop() at shutdown. Calling stop()
 * before start(), or after start() returned early, does nothing because server is still null.
 */
public class Index {

    /**
     * Gives every handler access to the plugin config (lives defaults), the logger and the data
     * folder that holds the YAML files. It is read on each request, not copied, so config changes
     * to startingLives or maxLives show up in later responses.
     */
    private final MinecraftHelden plugin;
    /**
     * Assigned only after HttpServer.create succeeds inside start(). It stays null when the panel
     * is disabled or binding throws, and stop() uses exactly that to decide whether there is
     * anything to shut down.
     */
    private HttpServer server;
    /**
     * Port and enabled flag are fixed when Index is built. Editing webpanel.port or
     * webpanel.enabled later has no effect on this instance; a new Index has to be constructed to
     * pick up the change.
     */
    private final int port;
    /**
     * When false, start() only logs a line and returns, so no socket is opened and none of the
     * handlers below ever run.
     */
    private final boolean enabled;

    public Index(MinecraftHelden plugin) {
        this.plugin = plugin;
        // A missing key yields false, so the panel stays off unless the config explicitly sets
        // webpanel.enabled to true.
        this.enabled = plugin.getConfig().getBoolean("webpanel.enabled", false);
        // A missing key falls back to 8081. The value goes unchanged into InetSocketAddress in
        // start(), which binds that port on every local address.
        this.port = plugin.getConfig().getInt("webpanel.port", 8081);
    }

    /**
     * Creates the server, attaches the five handlers and starts listening. It returns right away
     * because the server accepts connections on its own thread. A failure to bind is logged rather
     * than thrown, so plugin startup continues without the panel.
     */
    public void start() {
        // The disabled check happens before any socket work, so a disabled panel never competes
        // for the configured port.
        if (!enabled) {
            plugin.getLogger().info("Web-Panel ist deaktiviert.");
            return;
        }

        // Only IOException is caught here; it is what HttpServer.create throws when the socket
        // cannot be bound, for example because another process already uses the port.
        try {
            // A backlog of 0 asks the JDK to use the system default queue length for pending
            // connections. InetSocketAddress with only a port means the wildcard address, so the
            // panel is reachable on all network interfaces of the machine.
            server = HttpServer.create(new InetSocketAddress(port), 0);

            // Haupt-Route für index.html
            server.createContext("/", new IndexHandler());

            // API Endpunkte
            server.createContext("/api/stats", new StatsApiHandler());
            // The JDK server routes each request to the context whose path is the longest matching
            // prefix of the request path. So "/api/kills" also receives "/api/killsXYZ", and any
            // path that matches no API prefix falls through to the "/" context and gets the
            // dashboard page.
            server.createContext("/api/kills", new KillsApiHandler());
            // The dashboard script uses this endpoint twice: to fill the player dropdown and
            // header on load, and again to build the statistics tab.
            server.createContext("/api/allplayers", new AllPlayersApiHandler());
            // The trailing slash is required: PlayerApiHandler strips exactly this prefix from the
            // path and treats the rest as the UUID. A request to "/api/player" without the slash
            // does not match here and gets the HTML page from "/".
            server.createContext("/api/player/", new PlayerApiHandler());

            // A null executor selects the JDK default, which runs every handler on the dispatcher
            // thread created by start(). Requests are therefore processed one after another, not
            // on the Bukkit main thread.
            server.setExecutor(null);
            // Returns immediately; listening continues in the background until stop() is called.
            server.start();
            plugin.getLogger().info("Web-Panel gestartet auf Port " + port);

        } catch (IOException e) {
            // Only the exception message is logged, and server stays null. A later stop() is then
            // a no-op.
            plugin.getLogger().severe("Konnte Web-Panel nicht starten: " + e.getMessage());
        }
    }

    /**
     * Shuts the server down if start() created one; safe to call whether or not the panel was
     * enabled.
     */
    public void stop() {
        if (server != null) {
            // A delay of 0 closes the listener and ends the dispatcher without waiting for
            // in-flight exchanges to finish.
            server.stop(0);
            plugin.getLogger().info("Web-Panel gestoppt.");
        }
    }

    // Hauptseite
    private class IndexHandler implements HttpHandler {
        /**
         * Serves the dashboard HTML for "/" and for every path not claimed by a longer API
         * context. Any method other than GET gets a JSON 405 instead of the page.
         */
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            // The method check is an exact string comparison, so HEAD and OPTIONS requests are
            // also answered with 405.
            if (!"GET".equals(exchange.getRequestMethod())) {
                sendError(exchange, 405, "Method not allowed");
                return;
            }

            // The page is loaded or rebuilt on every request, with nothing cached. Edits to a
            // bundled template therefore take effect as soon as the classpath resource changes,
            // and the footer year is recomputed each time.
            String html = loadHtmlTemplate();
            // The charset in the content type matches the UTF-8 encoding that sendResponse uses
            // for the body bytes, so non-ASCII characters in the page arrive intact.
            sendResponse(exchange, 200, html, "text/html; charset=utf-8");
        }

        /**
         * Prefers a template bundled at /webpanel/index.html and falls back to the built-in page.
         * Whether the resource is missing or unreadable, a complete page is always returned, so
         * handle() never sends an empty body.
         */
        private String loadHtmlTemplate() {
            // The leading slash makes the lookup start at the classpath root instead of this
            // class's package. Try-with-resources tolerates a null stream, so the missing-resource
            // case below needs no extra close handling.
            try (InputStream is = getClass().getResourceAsStream("/webpanel/index.html")) {
                if (is == null) {
                    return getDynamicHtml();
                }
                // Reads the whole resource at once and decodes it as UTF-8. A template saved in
                // another encoding would show wrong characters, because it is re-encoded as UTF-8
                // on output.
                return new String(is.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                // A read failure after the stream was opened gets the same fallback as a missing
                // resource, so the browser still receives a working page.
                return getDynamicHtml();
            }
        }

        /**
         * Builds the whole fallback page as one string: inline CSS, markup and a script, with no
         * other files needed. The page has a header, a player dropdown, three tab buttons whose
         * data-tab values name the ids of three content divs, and a footer. Each content div shows
         * a loading spinner until its data arrives. Icons come from an external stylesheet linked
         * in the head, so without network access the icon elements stay blank while everything
         * else works. Non-ASCII characters are written as Java Unicode escapes inside the
         * literals.
         */
        private String getDynamicHtml() {
            // The script starts by calling loadPlayers(), which fetches /api/allplayers, sorts the
            // players by name, fills the dropdown with UUID values and rewrites the header line
            // from the server, online and max fields. Choosing a player stores the UUID and loads
            // the active tab. Clicking a tab switches the active classes and, only when a player
            // is selected, loads that tab. loadTabData first replaces the tab with a spinner, then
            // dispatches by tab id; any thrown error turns the tab into an error box.
            Calendar cal = Calendar.getInstance();
            // The footer year comes from Calendar in the server's default time zone at the moment
            // of the request, not from the browser's clock.
            int currentYear = cal.get(Calendar.YEAR);

            // Tab 1 fetches /api/player/<uuid> and draws maxLives hearts (3 when absent), coloring
            // index i blue when i < lives. For example, lives 2 and maxLives 3 give blue, blue,
            // gray. Tab 2 shows every kill from /api/kills, not just the selected player's. Tab 3
            // re-sorts /api/allplayers by kills, descending. formatDate shows minutes under one
            // hour and hours under a day (90 minutes gives "Vor 1 Stunde"). It shows "Gestern"
            // plus the time for the previous calendar day, and dd.mm.yyyy, hh:mm otherwise. A
            // lastSeen of 0 is falsy and is replaced by the current time.
            return "<!DOCTYPE html>\n" +
                    "<html lang=\"de\">\n\n" +
                    "<head>\n" +
                    "    <meta charset=\"UTF-8\">\n" +
                    "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n" +
                    "    <title>Helden Stats Dashboard</title>\n" +
                    "    <link rel=\"stylesheet\" href=\"https://cdnjs.cloudflare.com/ajax/libs/font-awesome/6.4.0/css/all.min.css\">\n"
                    +
                    "    <style>\n" +
                    "        :root {\n" +
                    "            --primary-bg: #0f172a;\n" +
                    "            --secondary-bg: #1e293b;\n" +
                    "            --accent-blue: #0ea5e9;\n" +
                    "            --accent-light-blue: #38bdf8;\n" +
                    "            --accent-dark-blue: #0369a1;\n" +
                    "            --text-primary: #f8fafc;\n" +
                    "            --text-secondary: #cbd5e1;\n" +
                    "            --text-muted: #94a3b8;\n" +
                    "            --border-color: #334155;\n" +
                    "            --gray-heart: #6b7280;\n" +
                    "            --success: #10b981;\n" +
                    "            --danger: #ef4444;\n" +
                    "            --warning: #f59e0b;\n" +
                    "        }\n\n" +
                    "        * {\n" +
                    "            margin: 0;\n" +
                    "            padding: 0;\n" +
                    "            box-sizing: border-box;\n" +
                    "            font-family: 'Segoe UI', Tahoma, Geneva, Verdana, sans-serif;\n" +
                    "        }\n\n" +
                    "        body {\n" +
                    "            background-color: var(--primary-bg);\n" +
                    "            color: var(--text-primary);\n" +
                    "            line-height: 1.6;\n" +
                    "            padding: 15px;\n" +
                    "            min-height: 100vh;\n" +
                    "        }\n\n" +
                    "        .container {\n" +
                    "            max-width: 1200px;\n" +
                    "            margin: 0 auto;\n" +
                    "            width: 100%;\n" +
                    "        }\n\n" +
                    "        header {\n" +
                    "            text-align: center;\n" +
                    "            margin-bottom: 25px;\n" +
                    "            padding-bottom: 20px;\n" +
                    "            border-bottom: 2px solid var(--border-color);\n" +
                    "        }\n\n" +
                    "        header h1 {\n" +
                    "            color: var(--accent-light-blue);\n" +
                    "            font-size: clamp(1.8rem, 5vw, 2.5rem);\n" +
                    "            margin-bottom: 10px;\n" +
                    "        }\n\n" +
                    "        header p {\n" +
                    "            color: var(--text-secondary);\n" +
                    "            font-size: clamp(0.9rem, 3vw, 1.1rem);\n" +
                    "        }\n\n" +
                    "        .tabs-container {\n" +
                    "            margin-bottom: 25px;\n" +
                    "            overflow-x: auto;\n" +
                    "            -webkit-overflow-scrolling: touch;\n" +
                    "        }\n\n" +
                    "        .tabs {\n" +
                    "            display: flex;\n" +
                    "            min-width: min-content;\n" +
                    "            border-bottom: 1px solid var(--border-color);\n" +
                    "        }\n\n" +
                    "        .tab {\n" +
                    "            padding: 14px 20px;\n" +
                    "            background: none;\n" +
                    "            border: none;\n" +
                    "            color: var(--text-secondary);\n" +
                    "            font-size: clamp(0.9rem, 3vw, 1.1rem);\n" +
                    "            cursor: pointer;\n" +
                    "            transition: all 0.3s ease;\n" +
                    "            position: relative;\n" +
                    "            white-space: nowrap;\n" +
                    "            flex: 1;\n" +
                    "            min-width: 120px;\n" +
                    "            text-align: center;\n" +
                    "        }\n\n" +
                    "        .tab:hover {\n" +
                    "            color: var(--accent-light-blue);\n" +
                    "        }\n\n" +
                    "        .tab.active {\n" +
                    "            color: var(--accent-blue);\n" +
                    "        }\n\n" +
                    "        .tab.active::after {\n" +
                    "            content: '';\n" +
                    "            position: absolute;\n" +
                    "            bottom: -1px;\n" +
                    "            left: 0;\n" +
                    "            width: 100%;\n" +
                    "            height: 3px;\n" +
                    "            background-color: var(--accent-blue);\n" +
                    "            border-radius: 3px 3px 0 0;\n" +
                    "        }\n\n" +
                    "        .tab-content {\n" +
                    "            display: none;\n" +
                    "            background-color: var(--secondary-bg);\n" +
                    "            border-radius: 12px;\n" +
                    "            padding: clamp(20px, 4vw, 30px);\n" +
                    "            box-shadow: 0 8px 20px rgba(0, 0, 0, 0.3);\n" +
                    "            margin-bottom: 20px;\n" +
                    "        }\n\n" +
                    "        .tab-content.active {\n" +
                    "            display: block;\n" +
                    "            animation: fadeIn 0.5s ease;\n" +
                    "        }\n\n" +
                    "        @keyframes fadeIn {\n" +
                    "            from {\n" +
                    "                opacity: 0;\n" +
                    "            }\n" +
                    "            to {\n" +
                    "                opacity: 1;\n" +
                    "            }\n" +
                    "        }\n\n" +
                    "        .profile-header {\n" +
                    "            display: flex;\n" +
                    "            flex-direction: column;\n" +
                    "            gap: 20px;\n" +
                    "            margin-bottom: 30px;\n" +
                    "            padding-bottom: 20px;\n" +
                    "            border-bottom: 1px solid var(--border-color);\n" +
                    "        }\n\n" +
                    "        @media (min-width: 768px) {\n" +
                    "            .profile-header {\n" +
                    "                flex-direction: row;\n" +
                    "                justify-content: space-between;\n" +
                    "                align-items: center;\n" +
                    "            }\n" +
                    "        }\n\n" +
                    "        .player-info {\n" +
                    "            display: flex;\n" +
                    "            align-items: center;\n" +
                    "            gap: 15px;\n" +
                    "            flex-wrap: wrap;\n" +
                    "        }\n\n" +
                    "        .avatar {\n" +
                    "            width: clamp(60px, 10vw, 80px);\n" +
                    "            height: clamp(60px, 10vw, 80px);\n" +
                    "            border-radius: 50%;\n" +
                    "            background: linear-gradient(135deg, var(--accent-dark-blue), var(--accent-light-blue));\n" +
                    "            display: flex;\n" +
                    "            align-items: center;\n" +
                    "            justify-content: center;\n" +
                    "            font-size: clamp(1.5rem, 4vw, 2rem);\n" +
                    "            color: white;\n" +
                    "            flex-shrink: 0;\n" +
                    "        }\n\n" +
                    "        .username {\n" +
                    "            font-size: clamp(1.5rem, 5vw, 2.2rem);\n" +
                    "            font-weight: bold;\n" +
                    "            color: var(--accent-light-blue);\n" +
                    "            line-height: 1.2;\n" +
                    "        }\n\n" +
                    "        .uuid {\n" +
                    "            font-family: monospace;\n" +
                    "            color: var(--text-muted);\n" +
                    "            font-size: clamp(0.75rem, 2vw, 0.9rem);\n" +
                    "            background-color: rgba(0, 0, 0, 0.2);\n" +
                    "            padding: 4px 8px;\n" +
                    "            border-radius: 6px;\n" +
                    "            margin-top: 5px;\n" +
                    "            word-break: break-all;\n" +
                    "        }\n\n" +
                    "        .server-info {\n" +
                    "            text-align: center;\n" +
                    "        }\n\n" +
                    "        @media (min-width: 768px) {\n" +
                    "            .server-info {\n" +
                    "                text-align: right;\n" +
                    "            }\n" +
                    "        }\n\n" +
                    "        .server-info div {\n" +
                    "            color: var(--text-secondary);\n" +
                    "            font-size: clamp(0.9rem, 3vw, 1.1rem);\n" +
                    "            margin-bottom: 5px;\n" +
                    "        }\n\n" +
                    "        .server-info div:last-child {\n" +
                    "            color: var(--text-muted);\n" +
                    "            font-size: clamp(0.8rem, 2.5vw, 0.9rem);\n" +
                    "        }\n\n" +
                    "        .hearts-container {\n" +
                    "            background-color: rgba(15, 23, 42, 0.7);\n" +
                    "            border-radius: 12px;\n" +
                    "            padding: clamp(25px, 5vw, 40px) clamp(15px, 4vw, 30px);\n" +
                    "            text-align: center;\n" +
                    "        }\n\n" +
                    "        .hearts-title {\n" +
                    "            color: var(--text-secondary);\n" +
                    "            margin-bottom: clamp(25px, 6vw, 40px);\n" +
                    "            font-size: clamp(1.2rem, 4vw, 1.5rem);\n" +
                    "            display: flex;\n" +
                    "            align-items: center;\n" +
                    "            justify-content: center;\n" +
                    "            gap: 10px;\n" +
                    "            flex-wrap: wrap;\n" +
                    "        }\n\n" +
                    "        .hearts-title i {\n" +
                    "            color: var(--accent-light-blue);\n" +
                    "        }\n\n" +
                    "        .hearts-row {\n" +
                    "            display: flex;\n" +
                    "            justify-content: space-around;\n" +
                    "            align-items: center;\n" +
                    "            margin: 0 auto;\n" +
                    "            width: 100%;\n" +
                    "            max-width: 600px;\n" +
                    "        }\n\n" +
                    "        .heart-item {\n" +
                    "            display: flex;\n" +
                    "            flex-direction: column;\n" +
                    "            align-items: center;\n" +
                    "            justify-content: center;\n" +
                    "            transition: transform 0.3s ease;\n" +
                    "            flex: 0 1 auto;\n" +
                    "        }\n\n" +
                    "        .heart-item:hover {\n" +
                    "            transform: scale(1.1);\n" +
                    "        }\n\n" +
                    "        .heart-icon {\n" +
                    "            transition: all 0.3s ease;\n" +
                    "        }\n\n" +
                    "        @media (max-width: 480px) {\n" +
                    "            .heart-icon {\n" +
                    "                font-size: 3.8rem;\n" +
                    "            }\n" +
                    "        }\n\n" +
                    "        @media (min-width: 481px) and (max-width: 768px) {\n" +
                    "            .heart-icon {\n" +
                    "                font-size: 4.5rem;\n" +
                    "            }\n" +
                    "        }\n\n" +
                    "        @media (min-width: 769px) {\n" +
                    "            .heart-icon {\n" +
                    "                font-size: 5rem;\n" +
                    "            }\n" +
                    "        }\n\n" +
                    "        .heart-blue {\n" +
                    "            color: #38bdf8;\n" +
                    "            filter: drop-shadow(0 6px 8px rgba(56, 189, 248, 0.4));\n" +
                    "            animation: pulse 2s infinite;\n" +
                    "        }\n\n" +
                    "        .heart-gray {\n" +
                    "            color: #6b7280;\n" +
                    "            filter: drop-shadow(0 3px 5px rgba(0, 0, 0, 0.3));\n" +
                    "            opacity: 0.5;\n" +
                    "        }\n\n" +
                    "        .hearts-stats {\n" +
                    "            margin-top: clamp(25px, 6vw, 35px);\n" +
                    "            padding-top: clamp(20px, 5vw, 25px);\n" +
                    "            border-top: 1px solid var(--border-color);\n" +
                    "            color: var(--text-secondary);\n" +
                    "            font-size: clamp(1rem, 3vw, 1.2rem);\n" +
                    "        }\n\n" +
                    "        .hearts-stats span {\n" +
                    "            color: var(--accent-light-blue);\n" +
                    "            font-weight: bold;\n" +
                    "        }\n\n" +
                    "        @keyframes pulse {\n" +
                    "            0% {\n" +
                    "                transform: scale(1);\n" +
                    "                filter: drop-shadow(0 6px 8px rgba(56, 189, 248, 0.4)) brightness(1);\n" +
                    "            }\n" +
                    "            50% {\n" +
                    "                transform: scale(1.05);\n" +
                    "                filter: drop-shadow(0 8px 12px rgba(56, 189, 248, 0.3)) brightness(1.1);\n" +
                    "            }\n" +
                    "            100% {\n" +
                    "                transform: scale(1);\n" +
                    "                filter: drop-shadow(0 6px 8px rgba(56, 189, 248, 0.4)) brightness(1);\n" +
                    "            }\n" +
                    "        }\n\n" +
                    "        .kills-container {\n" +
                    "            overflow-x: auto;\n" +
                    "            -webkit-overflow-scrolling: touch;\n" +
                    "        }\n\n" +
                    "        .kills-table {\n" +
                    "            width: 100%;\n" +
                    "            border-collapse: collapse;\n" +
                    "            min-width: 600px;\n" +
                    "        }\n\n" +
                    "        .kills-table th {\n" +
                    "            background-color: var(--primary-bg);\n" +
                    "            padding: 15px 12px;\n" +
                    "            text-align: left;\n" +
                    "            color: var(--accent-light-blue);\n" +
                    "            font-weight: 600;\n" +
                    "            border-bottom: 2px solid var(--border-color);\n" +
                    "            font-size: clamp(0.9rem, 2.5vw, 1rem);\n" +
                    "        }\n\n" +
                    "        .kills-table td {\n" +
                    "            padding: 12px;\n" +
                    "            border-bottom: 1px solid var(--border-color);\n" +
                    "            font-size: clamp(0.85rem, 2.5vw, 0.95rem);\n" +
                    "        }\n\n" +
                    "        .kills-table tr:hover {\n" +
                    "            background-color: rgba(14, 165, 233, 0.05);\n" +
                    "        }\n\n" +
                    "        .killer,\n" +
                    "        .victim {\n" +
                    "            display: flex;\n" +
                    "            align-items: center;\n" +
                    "            gap: 8px;\n" +
                    "        }\n\n" +
                    "        .player-icon-small {\n" +
                    "            width: 32px;\n" +
                    "            height: 32px;\n" +
                    "            border-radius: 50%;\n" +
                    "            background: linear-gradient(135deg, var(--accent-dark-blue), var(--accent-light-blue));\n" +
                    "            display: flex;\n" +
                    "            align-items: center;\n" +
                    "            justify-content: center;\n" +
                    "            font-size: 0.9rem;\n" +
                    "            color: white;\n" +
                    "            flex-shrink: 0;\n" +
                    "        }\n\n" +
                    "        .kill-icon {\n" +
                    "            color: var(--danger);\n" +
                    "            font-size: 1.2rem;\n" +
                    "            text-align: center;\n" +
                    "        }\n\n" +
                    "        .stats-container {\n" +
                    "            display: grid;\n" +
                    "            grid-template-columns: repeat(auto-fit, minmax(min(300px, 100%), 1fr));\n" +
                    "            gap: clamp(15px, 4vw, 25px);\n" +
                    "        }\n\n" +
                    "        .player-stats-card {\n" +
                    "            background-color: var(--primary-bg);\n" +
                    "            border-radius: 12px;\n" +
                    "            padding: clamp(18px, 4vw, 25px);\n" +
                    "            border: 1px solid var(--border-color);\n" +
                    "        }\n\n" +
                    "        .player-stats-card h3 {\n" +
                    "            color: var(--accent-light-blue);\n" +
                    "            margin-bottom: 15px;\n" +
                    "            font-size: clamp(1.2rem, 3.5vw, 1.5rem);\n" +
                    "            display: flex;\n" +
                    "            align-items: center;\n" +
                    "            gap: 10px;\n" +
                    "        }\n\n" +
                    "        .player-stats-card h3 .player-icon-small {\n" +
                    "            width: 40px;\n" +
                    "            height: 40px;\n" +
                    "            font-size: 1.2rem;\n" +
                    "        }\n\n" +
                    "        .stats-grid {\n" +
                    "            display: grid;\n" +
                    "            grid-template-columns: repeat(auto-fit, minmax(120px, 1fr));\n" +
                    "            gap: clamp(10px, 3vw, 15px);\n" +
                    "        }\n\n" +
                    "        .stat-item {\n" +
                    "            display: flex;\n" +
                    "            flex-direction: column;\n" +
                    "        }\n\n" +
                    "        .stat-label {\n" +
                    "            color: var(--text-secondary);\n" +
                    "            font-size: clamp(0.8rem, 2.5vw, 0.9rem);\n" +
                    "            margin-bottom: 5px;\n" +
                    "        }\n\n" +
                    "        .stat-value {\n" +
                    "            font-size: clamp(1.4rem, 4vw, 1.8rem);\n" +
                    "            font-weight: bold;\n" +
                    "        }\n\n" +
                    "        .kills-stat {\n" +
                    "            color: var(--success);\n" +
                    "        }\n\n" +
                    "        .deaths-stat {\n" +
                    "            color: var(--danger);\n" +
                    "        }\n\n" +
                    "        .level-stat {\n" +
                    "            color: var(--warning);\n" +
                    "        }\n\n" +
                    "        .total-stat {\n" +
                    "            color: var(--accent-light-blue);\n" +
                    "        }\n\n" +
                    "        .loading {\n" +
                    "            text-align: center;\n" +
                    "            padding: 40px;\n" +
                    "            color: var(--text-secondary);\n" +
                    "        }\n\n" +
                    "        .loading i {\n" +
                    "            font-size: 2rem;\n" +
                    "            margin-bottom: 15px;\n" +
                    "            color: var(--accent-light-blue);\n" +
                    "            animation: spin 1.5s linear infinite;\n" +
                    "        }\n\n" +
                    "        @keyframes spin {\n" +
                    "            0% { transform: rotate(0deg); }\n" +
                    "            100% { transform: rotate(360deg); }\n" +
                    "        }\n\n" +
                    "        .error {\n" +
                    "            text-align: center;\n" +
                    "            padding: 40px;\n" +
                    "            color: var(--danger);\n" +
                    "            background-color: rgba(239, 68, 68, 0.1);\n" +
                    "            border-radius: 12px;\n" +
                    "            border: 1px solid var(--danger);\n" +
                    "        }\n\n" +
                    "        .error i {\n" +
                    "            font-size: 2rem;\n" +
                    "            margin-bottom: 15px;\n" +
                    "        }\n\n" +
                    "        .player-selector {\n" +
                    "            margin-bottom: 20px;\n" +
                    "            display: flex;\n" +
                    "            align-items: center;\n" +
                    "            gap: 10px;\n" +
                    "            flex-wrap: wrap;\n" +
                    "        }\n\n" +
                    "        .player-selector label {\n" +
                    "            color: var(--text-secondary);\n" +
                    "            font-weight: bold;\n" +
                    "        }\n\n" +
                    "        .player-selector select {\n" +
                    "            background-color: var(--primary-bg);\n" +
                    "            color: var(--text-primary);\n" +
                    "            border: 1px solid var(--border-color);\n" +
                    "            padding: 8px 12px;\n" +
                    "            border-radius: 6px;\n" +
                    "            min-width: 200px;\n" +
                    "        }\n\n" +
                    "        footer {\n" +
                    "            text-align: center;\n" +
                    "            margin-top: 30px;\n" +
                    "            padding-top: 20px;\n" +
                    "            border-top: 1px solid var(--border-color);\n" +
                    "            color: var(--text-muted);\n" +
                    "            font-size: clamp(0.8rem, 2.5vw, 0.9rem);\n" +
                    "        }\n\n" +
                    "        @media (max-width: 360px) {\n" +
                    "            .heart-icon {\n" +
                    "                font-size: 3.5rem;\n" +
                    "            }\n\n" +
                    "            .tab {\n" +
                    "                padding: 12px 15px;\n" +
                    "                min-width: 100px;\n" +
                    "            }\n" +
                    "        }\n\n" +
                    "        @media (orientation: portrait) {\n" +
                    "            .hearts-row {\n" +
                    "                justify-content: space-around;\n" +
                    "            }\n" +
                    "        }\n\n" +
                    "        @media (orientation: landscape) and (max-width: 900px) {\n" +
                    "            .profile-header {\n" +
                    "                flex-direction: row;\n" +
                    "            }\n" +
                    "        }\n" +
                    "    </style>\n" +
                    "</head>\n\n" +
                    "<body>\n" +
                    "    <div class=\"container\">\n" +
                    "        <header>\n" +
                    "            <h1><i class=\"fas fa-gamepad\"></i> Helden Stats</h1>\n" +
                    "            <p>Verfolge deine Herzen, Kills und Statistiken</p>\n" +
                    "        </header>\n\n" +
                    "        <div class=\"player-selector\">\n" +
                    "            <label for=\"playerSelect\">Spieler ausw\u00e4hlen:</label>\n" +
                    "            <select id=\"playerSelect\">\n" +
                    "                <option value=\"\">Lade Spieler...</option>\n" +
                    "            </select>\n" +
                    "        </div>\n\n" +
                    "        <div class=\"tabs-container\">\n" +
                    "            <div class=\"tabs\">\n" +
                    "                <button class=\"tab active\" data-tab=\"tab1\">\n" +
                    "                    <i class=\"fas fa-heart\"></i> Herzen\n" +
                    "                </button>\n" +
                    "                <button class=\"tab\" data-tab=\"tab2\">\n" +
                    "                    <i class=\"fas fa-skull-crossbones\"></i> Kills\n" +
                    "                </button>\n" +
                    "                <button class=\"tab\" data-tab=\"tab3\">\n" +
                    "                    <i class=\"fas fa-chart-bar\"></i> Statistiken\n" +
                    "                </button>\n" +
                    "            </div>\n" +
                    "        </div>\n" +
                    "        \n" +
                    "        <div id=\"tab1\" class=\"tab-content active\">\n" +
                    "            <div class=\"loading\">\n" +
                    "                <i class=\"fas fa-spinner\"></i>\n" +
                    "                <p>Lade Spielerdaten...</p>\n" +
                    "            </div>\n" +
                    "        </div>\n" +
                    "        \n" +
                    "        <div id=\"tab2\" class=\"tab-content\">\n" +
                    "            <div class=\"loading\">\n" +
                    "                <i class=\"fas fa-spinner\"></i>\n" +
                    "                <p>Lade Kills...</p>\n" +
                    "            </div>\n" +
                    "        </div>\n" +
                    "        \n" +
                    "        <div id=\"tab3\" class=\"tab-content\">\n" +
                    "            <div class=\"loading\">\n" +
                    "                <i class=\"fas fa-spinner\"></i>\n" +
                    "                <p>Lade Statistiken...</p>\n" +
                    "            </div>\n" +
                    "        </div>\n\n" +
                    "        <footer>\n" +
                    "            <p>Minecraft Helden Dashboard &copy; " + currentYear + "</p>\n" +
                    "            <p style=\"margin-top: 5px;\">Helden Server</p>\n" +
                    "        </footer>\n" +
                    "    </div>\n\n" +
                    "    <script>\n" +
                    "        let currentPlayerUUID = '';\n" +
                    "        let allPlayers = [];\n\n" +
                    "        // Tab Navigation\n" +
                    "        document.querySelectorAll('.tab').forEach(tab => {\n" +
                    "            tab.addEventListener('click', () => {\n" +
                    "                document.querySelectorAll('.tab').forEach(t => t.classList.remove('active'));\n" +
                    "                document.querySelectorAll('.tab-content').forEach(c => c.classList.remove('active'));\n"
                    +
                    "                tab.classList.add('active');\n" +
                    "                const tabId = tab.getAttribute('data-tab');\n" +
                    "                document.getElementById(tabId).classList.add('active');\n" +
                    "                \n" +
                    "                // Daten laden wenn Spieler ausgew\u00e4hlt ist\n" +
                    "                if (currentPlayerUUID) {\n" +
                    "                    loadTabData(tabId);\n" +
                    "                }\n" +
                    "            });\n" +
                    "        });\n\n" +
                    "        // Spielerliste laden\n" +
                    "        async function loadPlayers() {\n" +
                    "            try {\n" +
                    "                const response = await fetch('/api/allplayers');\n" +
                    "                if (!response.ok) throw new Error('Fehler beim Laden der Spieler');\n" +
                    "                \n" +
                    "                const data = await response.json();\n" +
                    "                allPlayers = data.players;\n" +
                    "                \n" +
                    "                const select = document.getElementById('playerSelect');\n" +
                    "                select.innerHTML = '<option value=\"\">Spieler ausw\u00e4hlen...</option>';\n" +
                    "                \n" +
                    "                // Sortiere Spieler nach Name\n" +
                    "                allPlayers.sort((a, b) => a.name.localeCompare(b.name));\n" +
                    "                \n" +
                    "                allPlayers.forEach(player => {\n" +
                    "                    const option = document.createElement('option');\n" +
                    "                    option.value = player.uuid;\n" +
                    "                    option.textContent = `${player.name} ${player.online ? '\ud83d\udfe2' : '\u26ab'}`;\n" +
                    "                    select.appendChild(option);\n" +
                    "                });\n" +
                    "                \n" +
                    "                // Server Info im Header aktualisieren\n" +
                    "                document.querySelector('header p').textContent = \n" +
                    "                    `Server: ${data.server} (${data.online}/${data.max} Spieler online)`;\n" +
                    "                    \n" +
                    "            } catch (error) {\n" +
                    "                console.error('Fehler:', error);\n" +
                    "                document.getElementById('playerSelect').innerHTML = \n" +
                    "                    '<option value=\"\">Fehler beim Laden der Spieler</option>';\n" +
                    "            }\n" +
                    "        }\n\n" +
                    "        // Spielerauswahl Event\n" +
                    "        document.getElementById('playerSelect').addEventListener('change', function() {\n" +
                    "            currentPlayerUUID = this.value;\n" +
                    "            if (currentPlayerUUID) {\n" +
                    "                const activeTab = document.querySelector('.tab.active').getAttribute('data-tab');\n" +
                    "                loadTabData(activeTab);\n" +
                    "            }\n" +
                    "        });\n\n" +
                    "        // Tab-Daten laden\n" +
                    "        async function loadTabData(tabId) {\n" +
                    "            if (!currentPlayerUUID) return;\n" +
                    "            \n" +
                    "            const tabContent = document.getElementById(tabId);\n" +
                    "            tabContent.innerHTML = '<div class=\"loading\"><i class=\"fas fa-spinner\"></i><p>Lade Daten...</p></div>';\n"
                    +
                    "            \n" +
                    "            try {\n" +
                    "                switch(tabId) {\n" +
                    "                    case 'tab1':\n" +
                    "                        await loadPlayerData();\n" +
                    "                        break;\n" +
                    "                    case 'tab2':\n" +
                    "                        await loadKillsData();\n" +
                    "                        break;\n" +
                    "                    case 'tab3':\n" +
                    "                        await loadStatsData();\n" +
                    "                        break;\n" +
                    "                }\n" +
                    "            } catch (error) {\n" +
                    "                console.error('Fehler beim Laden:', error);\n" +
                    "                tabContent.innerHTML = \n" +
                    "                    '<div class=\"error\"><i class=\"fas fa-exclamation-triangle\"></i><p>Fehler beim Laden der Daten</p></div>';\n"
                    +
                    "            }\n" +
                    "        }\n\n" +
                    "        // Spielerdaten laden (Tab 1)\n" +
                    "        async function loadPlayerData() {\n" +
                    "            const response = await fetch(`/api/player/${currentPlayerUUID}`);\n" +
                    "            if (!response.ok) throw new Error('Fehler beim Laden der Spielerdaten');\n" +
                    "            \n" +
                    "            const player = await response.json();\n" +
                    "            const tabContent = document.getElementById('tab1');\n" +
                    "            \n" +
                    "            // Herzen generieren\n" +
                    "            let heartsHtml = '';\n" +
                    "            const maxLives = player.maxLives || 3;\n" +
                    "            for (let i = 0; i < maxLives; i++) {\n" +
                    "                heartsHtml += `\n" +
                    "                    <div class=\"heart-item\">\n" +
                    "                        <div class=\"heart-icon ${i < player.lives ? 'heart-blue' : 'heart-gray'}\">\ud83d\udc99</div>\n"
                    +
                    "                    </div>\n" +
                    "                `;\n" +
                    "            }\n" +
                    "            \n" +
                    "            // Letzte Aktivit\u00e4t formatieren\n" +
                    "            const lastSeen = player.lastSeen ? new Date(player.lastSeen) : new Date();\n" +
                    "            const lastSeenFormatted = formatDate(lastSeen);\n" +
                    "            const onlineStatus = player.online ? 'Aktiv: Jetzt online' : `Zuletzt gesehen: ${lastSeenFormatted}`;\n"
                    +
                    "            \n" +
                    "            // Initiale des Spielernamens\n" +
                    "            const initials = player.name ? player.name.charAt(0).toUpperCase() : '?';\n" +
                    "            \n" +
                    "            tabContent.innerHTML = `\n" +
                    "                <div class=\"profile-header\">\n" +
                    "                    <div class=\"player-info\">\n" +
                    "                        <div class=\"avatar\">\n" +
                    "                            ${initials}\n" +
                    "                        </div>\n" +
                    "                        <div>\n" +
                    "                            <div class=\"username\">${player.name || 'Unbekannt'}</div>\n" +
                    "                            <div class=\"uuid\">${player.uuid}</div>\n" +
                    "                        </div>\n" +
                    "                    </div>\n" +
                    "                    <div class=\"server-info\">\n" +
                    "                        <div>${player.online ? '\ud83d\udfe2 Online' : '\u26ab Offline'}</div>\n" +
                    "                        <div>${onlineStatus}</div>\n" +
                    "                    </div>\n" +
                    "                </div>\n\n" +
                    "                <div class=\"hearts-container\">\n" +
                    "                    <h2 class=\"hearts-title\">\n" +
                    "                        <i class=\"fas fa-heartbeat\"></i> Deine Herzen\n" +
                    "                    </h2>\n" +
                    "                    <div class=\"hearts-row\">\n" +
                    "                        ${heartsHtml}\n" +
                    "                    </div>\n\n" +
                    "                    <div class=\"hearts-stats\">\n" +
                    "                        <p>Verbleibende Herzen: <span>${player.lives}</span> / <span>${maxLives}</span></p>\n"
                    +
                    "                    </div>\n" +
                    "                </div>\n" +
                    "            `;\n" +
                    "            \n" +
                    "            // Event Listener f\u00fcr Herzen\n" +
                    "            document.querySelectorAll('.heart-blue').forEach(heart => {\n" +
                    "                heart.addEventListener('mouseenter', function() {\n" +
                    "                    if (window.innerWidth > 768) {\n" +
                    "                        this.style.filter = 'drop-shadow(0 10px 15px rgba(56, 189, 248, 0.4)) brightness(1.2)';\n"
                    +
                    "                    }\n" +
                    "                });\n" +
                    "                heart.addEventListener('mouseleave', function() {\n" +
                    "                    this.style.filter = 'drop-shadow(0 6px 8px rgba(56, 189, 248, 0.4))';\n" +
                    "                });\n" +
                    "            });\n\n" +
                    "            // Event Listener f\u00fcr graue Herzen (optional)\n" +
                    "            document.querySelectorAll('.heart-gray').forEach(heart => {\n" +
                    "                heart.addEventListener('mouseenter', function() {\n" +
                    "                    if (window.innerWidth > 768) {\n" +
                    "                        this.style.filter = 'drop-shadow(0 5px 8px rgba(0, 0, 0, 0.5))';\n" +
                    "                        this.style.opacity = '0.7';\n" +
                    "                    }\n" +
                    "                });\n" +
                    "                heart.addEventListener('mouseleave', function() {\n" +
                    "                    this.style.filter = 'drop-shadow(0 3px 5px rgba(0, 0, 0, 0.3))';\n" +
                    "                    this.style.opacity = '0.5';\n" +
                    "                });\n" +
                    "            });\n" +
                    "        }\n\n" +
                    "        // Kills Daten laden (Tab 2)\n" +
                    "        async function loadKillsData() {\n" +
                    "            const response = await fetch('/api/kills');\n" +
                    "            if (!response.ok) throw new Error('Fehler beim Laden der Kills');\n" +
                    "            \n" +
                    "            const data = await response.json();\n" +
                    "            const tabContent = document.getElementById('tab2');\n" +
                    "            \n" +
                    "            if (!data.kills || data.kills.length === 0) {\n" +
                    "                tabContent.innerHTML = `\n" +
                    "                    <h2 style=\"color: var(--accent-light-blue); margin-bottom: 20px; display: flex; align-items: center; gap: 10px; font-size: clamp(1.2rem, 4vw, 1.5rem);\">\n"
                    +
                    "                        <i class=\"fas fa-skull-crossbones\"></i> Kills \u00dcbersicht\n" +
                    "                    </h2>\n" +
                    "                    <div style=\"text-align: center; padding: 40px; color: var(--text-secondary);\">\n"
                    +
                    "                        <i class=\"fas fa-skull\" style=\"font-size: 3rem; margin-bottom: 15px;\"></i>\n"
                    +
                    "                        <p>Keine Kills gefunden</p>\n" +
                    "                    </div>\n" +
                    "                `;\n" +
                    "                return;\n" +
                    "            }\n" +
                    "            \n" +
                    "            // Tabellenzeilen generieren\n" +
                    "            let tableRows = '';\n" +
                    "            data.kills.forEach(kill => {\n" +
                    "                const timestamp = kill.timestamp ? new Date(kill.timestamp) : new Date();\n" +
                    "                const timeFormatted = formatDate(timestamp);\n" +
                    "                \n" +
                    "                const killerInitial = kill.killerName ? kill.killerName.charAt(0).toUpperCase() : '?';\n"
                    +
                    "                const victimInitial = kill.victimName ? kill.victimName.charAt(0).toUpperCase() : '?';\n"
                    +
                    "                \n" +
                    "                tableRows += `\n" +
                    "                    <tr>\n" +
                    "                        <td>\n" +
                    "                            <div class=\"killer\">\n" +
                    "                                <div class=\"player-icon-small\">${killerInitial}</div>\n" +
                    "                                <div>${kill.killerName || 'Unbekannt'}</div>\n" +
                    "                            </div>\n" +
                    "                        </td>\n" +
                    "                        <td class=\"kill-icon\"><i class=\"fas fa-skull\"></i></td>\n" +
                    "                        <td>\n" +
                    "                            <div class=\"victim\">\n" +
                    "                                <div class=\"player-icon-small\">${victimInitial}</div>\n" +
                    "                                <div>${kill.victimName || 'Unbekannt'}</div>\n" +
                    "                            </div>\n" +
                    "                        </td>\n" +
                    "                        <td>${timeFormatted}</td>\n" +
                    "                    </tr>\n" +
                    "                `;\n" +
                    "            });\n" +
                    "            \n" +
                    "            tabContent.innerHTML = `\n" +
                    "                <div class=\"kills-container\">\n" +
                    "                    <h2 style=\"color: var(--accent-light-blue); margin-bottom: 20px; display: flex; align-items: center; gap: 10px; font-size: clamp(1.2rem, 4vw, 1.5rem);\">\n"
                    +
                    "                        <i class=\"fas fa-skull-crossbones\"></i> Kills \u00dcbersicht\n" +
                    "                    </h2>\n" +
                    "                    <table class=\"kills-table\">\n" +
                    "                        <thead>\n" +
                    "                            <tr>\n" +
                    "                                <th>Killer</th>\n" +
                    "                                <th></th>\n" +
                    "                                <th>Opfer</th>\n" +
                    "                                <th>Zeitpunkt</th>\n" +
                    "                            </tr>\n" +
                    "                        </thead>\n" +
                    "                        <tbody>\n" +
                    "                            ${tableRows}\n" +
                    "                        </tbody>\n" +
                    "                    </table>\n" +
                    "                </div>\n" +
                    "            `;\n" +
                    "        }\n\n" +
                    "        // Statistiken laden (Tab 3)\n" +
                    "        async function loadStatsData() {\n" +
                    "            const response = await fetch('/api/allplayers');\n" +
                    "            if (!response.ok) throw new Error('Fehler beim Laden der Statistiken');\n" +
                    "            \n" +
                    "            const data = await response.json();\n" +
                    "            const tabContent = document.getElementById('tab3');\n" +
                    "            \n" +
                    "            if (!data.players || data.players.length === 0) {\n" +
                    "                tabContent.innerHTML = `\n" +
                    "                    <h2 style=\"color: var(--accent-light-blue); margin-bottom: 25px; display: flex; align-items: center; gap: 10px; font-size: clamp(1.2rem, 4vw, 1.5rem);\">\n"
                    +
                    "                        <i class=\"fas fa-chart-bar\"></i> Spieler Statistiken\n" +
                    "                    </h2>\n" +
                    "                    <div style=\"text-align: center; padding: 40px; color: var(--text-secondary);\">\n"
                    +
                    "                        <i class=\"fas fa-users\" style=\"font-size: 3rem; margin-bottom: 15px;\"></i>\n"
                    +
                    "                        <p>Keine Spielerdaten gefunden</p>\n" +
                    "                    </div>\n" +
                    "                `;\n" +
                    "                return;\n" +
                    "            }\n" +
                    "            \n" +
                    "            // Sortiere Spieler nach Kills (absteigend)\n" +
                    "            const sortedPlayers = [...data.players].sort((a, b) => b.kills - a.kills);\n" +
                    "            \n" +
                    "            // Spieler-Karten generieren\n" +
                    "            let playerCards = '';\n" +
                    "            sortedPlayers.forEach(player => {\n" +
                    "                const initials = player.name ? player.name.charAt(0).toUpperCase() : '?';\n" +
                    "                \n" +
                    "                playerCards += `\n" +
                    "                    <div class=\"player-stats-card\">\n" +
                    "                        <h3>\n" +
                    "                            <div class=\"player-icon-small\">${initials}</div>\n" +
                    "                            ${player.name || 'Unbekannt'} ${player.online ? '\ud83d\udfe2' : '\u26ab'}\n" +
                    "                        </h3>\n" +
                    "                        <div class=\"stats-grid\">\n" +
                    "                            <div class=\"stat-item\">\n" +
                    "                                <span class=\"stat-label\">Kills</span>\n" +
                    "                                <span class=\"stat-value kills-stat\">${player.kills || 0}</span>\n" +
                    "                            </div>\n" +
                    "                            <div class=\"stat-item\">\n" +
                    "                                <span class=\"stat-label\">Deaths</span>\n" +
                    "                                <span class=\"stat-value deaths-stat\">${player.deaths || 0}</span>\n" +
                    "                            </div>\n" +
                    "                            <div class=\"stat-item\">\n" +
                    "                                <span class=\"stat-label\">KD Ratio</span>\n" +
                    "                                <span class=\"stat-value total-stat\">${player.kd || 0}</span>\n" +
                    "                            </div>\n" +
                    "                            <div class=\"stat-item\">\n" +
                    "                                <span class=\"stat-label\">Lives</span>\n" +
                    "                                <span class=\"stat-value level-stat\">${player.lives || 0}/${player.maxLives || 3}</span>\n"
                    +
                    "                            </div>\n" +
                    "                        </div>\n" +
                    "                    </div>\n" +
                    "                `;\n" +
                    "            });\n" +
                    "            \n" +
                    "            tabContent.innerHTML = `\n" +
                    "                <h2 style=\"color: var(--accent-light-blue); margin-bottom: 25px; display: flex; align-items: center; gap: 10px; font-size: clamp(1.2rem, 4vw, 1.5rem);\">\n"
                    +
                    "                    <i class=\"fas fa-chart-bar\"></i> Spieler Statistiken\n" +
                    "                </h2>\n\n" +
                    "                <div class=\"stats-container\">\n" +
                    "                    ${playerCards}\n" +
                    "                </div>\n" +
                    "            `;\n" +
                    "        }\n\n" +
                    "        // Datum formatieren\n" +
                    "        function formatDate(date) {\n" +
                    "            const now = new Date();\n" +
                    "            const diff = now - date;\n" +
                    "            \n" +
                    "            // Innerhalb von 24 Stunden\n" +
                    "            if (diff < 24 * 60 * 60 * 1000) {\n" +
                    "                if (diff < 60 * 60 * 1000) {\n" +
                    "                    const minutes = Math.floor(diff / (60 * 1000));\n" +
                    "                    return `Vor ${minutes} Minute${minutes !== 1 ? 'n' : ''}`;\n" +
                    "                }\n" +
                    "                const hours = Math.floor(diff / (60 * 60 * 1000));\n" +
                    "                return `Vor ${hours} Stunde${hours !== 1 ? 'n' : ''}`;\n" +
                    "            }\n" +
                    "            \n" +
                    "            // Gestern\n" +
                    "            const yesterday = new Date(now);\n" +
                    "            yesterday.setDate(yesterday.getDate() - 1);\n" +
                    "            if (date.getDate() === yesterday.getDate() && \n" +
                    "                date.getMonth() === yesterday.getMonth() && \n" +
                    "                date.getFullYear() === yesterday.getFullYear()) {\n" +
                    "                return `Gestern, ${date.getHours().toString().padStart(2, '0')}:${date.getMinutes().toString().padStart(2, '0')}`;\n"
                    +
                    "            }\n" +
                    "            \n" +
                    "            // \u00c4lter\n" +
                    "            return `${date.getDate().toString().padStart(2, '0')}.${(date.getMonth() + 1).toString().padStart(2, '0')}.${date.getFullYear()}, ${date.getHours().toString().padStart(2, '0')}:${date.getMinutes().toString().padStart(2, '0')}`;\n"
                    +
                    "        }\n\n" +
                    "        // Touch Support f\u00fcr Mobile\n" +
                    "        if ('ontouchstart' in window) {\n" +
                    "            document.querySelectorAll('.tab').forEach(tab => {\n" +
                    "                tab.addEventListener('touchstart', function() {\n" +
                    "                    this.style.opacity = '0.7';\n" +
                    "                });\n" +
                    "                tab.addEventListener('touchend', function() {\n" +
                    "                    this.style.opacity = '1';\n" +
                    "                });\n" +
                    "            });\n" +
                    "        }\n\n" +
                    "        // Initial laden\n" +
                    "        loadPlayers();\n" +
                    "    </script>\n" +
                    "</body>\n\n" +
                    "</html>\n";
        }
    }

    // Statistiken API
    private class StatsApiHandler implements HttpHandler {
        /**
         * Answers with one JSON object whose keys are UUID strings and whose values hold name,
         * uuid, lives, maxLives, online and lastSeen. It draws only on lives.yml and Bukkit
         * lookups, not on the kill or death files. The dashboard script does not request this
         * path.
         */
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            // Non-GET requests get a JSON 405 and nothing is read from disk.
            if (!"GET".equals(exchange.getRequestMethod())) {
                sendError(exchange, 405, "Method not allowed");
                return;
            }

            // Entries are added directly under their UUID key. When lives.yml or its players
            // section is missing, the body is simply {}.
            Map<String, Object> response = new HashMap<>();
            // Collects UUID to name pairs while the loop runs; the response itself is built only
            // from the response map.
            Map<UUID, String> players = new HashMap<>();

            // Spieler aus lives.yml laden
            File livesFile = new File(plugin.getDataFolder(), "lives.yml");
            // A missing lives.yml is not an error; the handler falls through and sends the empty
            // object.
            if (livesFile.exists()) {
                // The file is parsed again on every request, so the output reflects whatever the
                // plugin last wrote to disk.
                YamlConfiguration livesCfg = YamlConfiguration.loadConfiguration(livesFile);
                // Only children of the top-level "players" section are treated as player entries;
                // a file without that section yields no players.
                ConfigurationSection playersSec = livesCfg.getConfigurationSection("players");
                if (playersSec != null) {
                    // getKeys(false) lists only the direct children of "players", which are
                    // expected to be UUID strings holding a nested "lives" value.
                    for (String uuidStr : playersSec.getKeys(false)) {
                        try {
                            // A key that is not a valid UUID throws IllegalArgumentException, and
                            // the empty catch below skips just that entry, so one bad key does not
                            // break the response.
                            UUID uuid = UUID.fromString(uuidStr);
                            // When an entry has no lives value, the startingLives config value is
                            // used, and 3 if that is missing too. For example, an entry with no
                            // lives and no startingLives setting reports 3.
                            int lives = playersSec.getInt(uuidStr + ".lives",
                                    plugin.getConfig().getInt("startingLives", 3));

                            // For a UUID, Bukkit returns an OfflinePlayer even if the server has
                            // never seen that player. In that case getName() can be null, and the
                            // check below filters such players out.
                            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
                            String name = offlinePlayer.getName();

                            // Entries with no resolvable name are left out entirely, so a UUID in
                            // lives.yml for a player unknown to the server never shows up.
                            if (name != null) {
                                players.put(uuid, name);

                                Map<String, Object> playerData = new HashMap<>();
                                playerData.put("name", name);
                                playerData.put("uuid", uuid.toString());
                                playerData.put("lives", lives);
                                // maxLives comes from config and is the same for every player; no
                                // per-player limit is stored.
                                playerData.put("maxLives", plugin.getConfig().getInt("maxLives", 3));
                                // getPlayer(uuid) is non-null only while the player is connected,
                                // which makes this a live online flag.
                                playerData.put("online", Bukkit.getPlayer(uuid) != null);
                                // Bukkit reports last play time in epoch milliseconds, and 0 for a
                                // player who has never played on this server. The page passes this
                                // value to new Date().
                                playerData.put("lastSeen", offlinePlayer.getLastPlayed());

                                // Keyed by the canonical lowercase UUID string, so each player
                                // appears at most once even if the file spells the key in another
                                // case.
                                response.put(uuid.toString(), playerData);
                            }
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                }
            }

            // Gson turns the nested maps into a JSON object. HashMap order means the keys come out
            // in no fixed order.
            sendJsonResponse(exchange, response);
        }
    }

    // Kills API
    private class KillsApiHandler implements HttpHandler {
        /**
         * Lists every recorded kill across all players, newest first, under a single "kills"
         * array. Raw coordinates and UUIDs are passed through, and names are resolved through
         * Bukkit.
         */
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            if (!"GET".equals(exchange.getRequestMethod())) {
                sendError(exchange, 405, "Method not allowed");
                return;
            }

            // Stays empty when kills.yml is missing, which produces {"kills":[]}. The page treats
            // that as "no kills found".
            List<Map<String, Object>> kills = new ArrayList<>();
            // Same data folder file that AllPlayersApiHandler and PlayerApiHandler also read; the
            // file is expected to hold a top-level "kills" list of maps.
            File killsFile = new File(plugin.getDataFolder(), "kills.yml");

            if (killsFile.exists()) {
                YamlConfiguration killsCfg = YamlConfiguration.loadConfiguration(killsFile);
                // Only list elements that are maps are returned. A missing "kills" path gives an
                // empty list, so the loop simply does not run.
                List<Map<?, ?>> killsList = killsCfg.getMapList("kills");

                // Copies the stored fields under new names: killer becomes killerUUID and victim
                // becomes victimUUID, while timestamp, world, x, y and z keep their names. Values
                // are copied as they were parsed from YAML, so numbers keep their Integer, Long or
                // Double type.
                for (Map<?, ?> kill : killsList) {
                    Map<String, Object> killData = new HashMap<>();
                    killData.put("killerUUID", kill.get("killer"));
                    killData.put("victimUUID", kill.get("victim"));
                    killData.put("timestamp", kill.get("timestamp"));
                    killData.put("world", kill.get("world"));
                    killData.put("x", kill.get("x"));
                    killData.put("y", kill.get("y"));
                    killData.put("z", kill.get("z"));

                    // Namen auflösen
                    try {
                        // The cast and parse fail with ClassCastException, NullPointerException or
                        // IllegalArgumentException when a field is missing, not text or not a
                        // UUID. The broad catch below covers all three.
                        UUID killerUUID = UUID.fromString((String) kill.get("killer"));
                        UUID victimUUID = UUID.fromString((String) kill.get("victim"));

                        OfflinePlayer killer = Bukkit.getOfflinePlayer(killerUUID);
                        OfflinePlayer victim = Bukkit.getOfflinePlayer(victimUUID);

                        // A UUID unknown to the server resolves to a null name, which is shown as
                        // "Unbekannt" instead of null.
                        killData.put("killerName", killer.getName() != null ? killer.getName() : "Unbekannt");
                        killData.put("victimName", victim.getName() != null ? victim.getName() : "Unbekannt");
                    } catch (Exception e) {
                        killData.put("killerName", "Unbekannt");
                        killData.put("victimName", "Unbekannt");
                    }

                    // Every map entry of the list is added, including ones whose names could not
                    // be resolved, so the count matches the file.
                    kills.add(killData);
                }
            }

            // Sortieren nach Zeitstempel (neueste zuerst)
            kills.sort((a, b) -> {
                // The timestamp is read through Number.longValue(), so Integer and Long values
                // parsed from YAML compare the same way. Long.compare(timeB, timeA) reverses the
                // order: timestamps 100 and 300 sort as 300, then 100.
                long timeA = ((Number) a.getOrDefault("timestamp", 0L)).longValue();
                long timeB = ((Number) b.getOrDefault("timestamp", 0L)).longValue();
                return Long.compare(timeB, timeA);
            });

            // Wrapping the list in an object under "kills" is the shape the page's loadKillsData
            // expects (data.kills).
            Map<String, Object> response = new HashMap<>();
            response.put("kills", kills);

            sendJsonResponse(exchange, response);
        }
    }

    // Alle Spieler API
    private class AllPlayersApiHandler implements HttpHandler {
        /**
         * Builds the combined player list that the dashboard uses for both the dropdown and the
         * statistics tab. For each known player it merges lives, deaths, kills, K/D, online state
         * and level, and adds server-wide counts at the top level.
         */
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            // Non-GET requests get a JSON 405 before any file is opened.
            if (!"GET".equals(exchange.getRequestMethod())) {
                sendError(exchange, 405, "Method not allowed");
                return;
            }

            // Top-level object holding players, total, server, online and max; the page's header
            // line reads the last three.
            Map<String, Object> response = new HashMap<>();
            List<Map<String, Object>> players = new ArrayList<>();

            // Alle bekannten Spieler aus Dateien sammeln
            File livesFile = new File(plugin.getDataFolder(), "lives.yml");
            // A missing file is replaced by an empty YamlConfiguration, so the lookups below
            // return their defaults instead of needing null checks. With no lives.yml, everyone
            // gets startingLives.
            YamlConfiguration livesCfg = livesFile.exists() ? YamlConfiguration.loadConfiguration(livesFile)
                    : new YamlConfiguration();

            // Without deaths.yml, every player's death count below comes out as 0.
            File deathsFile = new File(plugin.getDataFolder(), "deaths.yml");
            YamlConfiguration deathsCfg = deathsFile.exists() ? YamlConfiguration.loadConfiguration(deathsFile)
                    : new YamlConfiguration();

            // Without kills.yml, contains("kills") is false further down and every player's kill
            // count stays 0.
            File killsFile = new File(plugin.getDataFolder(), "kills.yml");
            YamlConfiguration killsCfg = killsFile.exists() ? YamlConfiguration.loadConfiguration(killsFile)
                    : new YamlConfiguration();

            // Alle UUIDs sammeln
            Set<UUID> allUUIDs = new HashSet<>();

            // Aus lives.yml
            ConfigurationSection livesSec = livesCfg.getConfigurationSection("players");
            // Players are known only from lives.yml keys or from being online right now. Someone
            // who only appears in kills.yml or deaths.yml is not listed.
            if (livesSec != null) {
                for (String uuidStr : livesSec.getKeys(false)) {
                    try {
                        // Keys that are not valid UUIDs are skipped by the empty catch, as in
                        // StatsApiHandler.
                        allUUIDs.add(UUID.fromString(uuidStr));
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }

            // Aktuelle Online-Spieler hinzufügen
            for (Player player : Bukkit.getOnlinePlayers()) {
                // Adds connected players who have no lives.yml entry yet. The HashSet keeps a
                // player who is in both sources from appearing twice.
                allUUIDs.add(player.getUniqueId());
            }

            // Spieler-Daten sammeln
            for (UUID uuid : allUUIDs) {
                // Each iteration resolves the name and gathers every statistic for one UUID. The
                // set's iteration order decides the order before the sort below.
                OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
                String name = offlinePlayer.getName();

                // Players without a resolvable name are dropped, so total counts only named
                // players.
                if (name == null)
                    continue;

                // One map per player; its keys match what the page's stats tab and dropdown read
                // (uuid, name, online, kills, deaths, kd, lives, maxLives).
                Map<String, Object> playerData = new HashMap<>();
                playerData.put("uuid", uuid.toString());
                playerData.put("name", name);

                // Leben aus lives.yml
                int lives = livesCfg.getInt("players." + uuid + ".lives",
                        plugin.getConfig().getInt("startingLives", 3));
                // Looks up players.<uuid>.lives with the same startingLives fallback (3 when
                // unset) that StatsApiHandler and PlayerApiHandler use, so all three endpoints
                // report the same value.
                playerData.put("lives", lives);
                // The page draws maxLives hearts and shows lives/maxLives, falling back to 3 only
                // when this field is absent.
                playerData.put("maxLives", plugin.getConfig().getInt("maxLives", 3));

                // Online-Status
                Player onlinePlayer = Bukkit.getPlayer(uuid);
                // True only while the player is connected; the page shows this as the online
                // marker next to the name.
                playerData.put("online", onlinePlayer != null);
                // Epoch milliseconds of the last session, or 0 for a player who never played; only
                // the player tab formats it.
                playerData.put("lastSeen", offlinePlayer.getLastPlayed());

                // Tode aus deaths.yml
                int deaths = deathsCfg.getStringList("players." + uuid).size();
                // Deaths are the number of strings stored under players.<uuid> in deaths.yml. A
                // missing path gives an empty list and 0. For example, three recorded entries give
                // 3, whatever the strings contain.
                playerData.put("deaths", deaths);

                // Kills aus kills.yml
                int kills = 0;
                // The kills list is fetched again for each player inside the outer loop, so the
                // work grows with players times recorded kills.
                if (killsCfg.contains("kills")) {
                    List<Map<?, ?>> killsList = killsCfg.getMapList("kills");
                    for (Map<?, ?> kill : killsList) {
                        // A kill counts for this player only when its stored killer value is a
                        // String equal to the canonical lowercase UUID text. equals returns false
                        // for null or non-string values, so such entries are simply not counted.
                        if (uuid.toString().equals(kill.get("killer"))) {
                            kills++;
                        }
                    }
                }
                // Always an int, which the comparator below relies on when it casts to Integer.
                playerData.put("kills", kills);

                // K/D Ratio berechnen
                double kd = deaths > 0 ? (double) kills / deaths : kills;
                // With no deaths, K/D equals the kill count, so 4 kills and 0 deaths give 4.0.
                // Otherwise the value is rounded to two decimals: 5 kills and 3 deaths give
                // 1.6666…, times 100 is 166.66…, Math.round gives 167, divided by 100 gives 1.67.
                playerData.put("kd", Math.round(kd * 100.0) / 100.0); // Auf 2 Nachkommastellen runden

                // Level falls online
                if (onlinePlayer != null) {
                    // Experience level is available only for connected players; offline players
                    // report level 0, so 0 also means "unknown".
                    playerData.put("level", onlinePlayer.getLevel());
                } else {
                    playerData.put("level", 0);
                }

                // Added after every field is set, so every entry in the list has the same keys.
                players.add(playerData);
            }

            // Sortieren nach Kills (absteigend)
            players.sort((a, b) -> {
                // The casts succeed because kills was stored as an int, which autoboxes to
                // Integer. Integer.compare(killsB, killsA) puts higher counts first. Ties keep the
                // HashSet iteration order, because List.sort is stable.
                int killsA = (Integer) a.getOrDefault("kills", 0);
                int killsB = (Integer) b.getOrDefault("kills", 0);
                return Integer.compare(killsB, killsA);
            });

            // total is the size of the filtered list, so nameless UUIDs are not counted.
            response.put("players", players);
            response.put("total", players.size());
            // Bukkit's server name is the server implementation's name, which the page shows after
            // "Server:".
            response.put("server", Bukkit.getServer().getName());
            // Current connection count, independent of how many players the list contains.
            response.put("online", Bukkit.getOnlinePlayers().size());
            // Configured player slot limit; the page shows it as online/max.
            response.put("max", Bukkit.getMaxPlayers());

            // Sent with status 200 even when the list is empty; the page then shows "no player
            // data found" on the stats tab.
            sendJsonResponse(exchange, response);
        }
    }

    // Einzelner Spieler API
    private class PlayerApiHandler implements HttpHandler {
        /**
         * Returns everything known about one player named by the path: lives, online state, death
         * and kill counts with full histories, K/D, and extra live values while the player is
         * online. A malformed UUID gets a 400 and an unknown player gets a 404.
         */
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            // Non-GET requests get a JSON 405 before the path is parsed.
            if (!"GET".equals(exchange.getRequestMethod())) {
                sendError(exchange, 405, "Method not allowed");
                return;
            }

            // getPath() returns the decoded path without the query string, so "?x=1" after the
            // UUID does not reach the parser.
            String path = exchange.getRequestURI().getPath();
            // Cuts the fixed prefix off, leaving whatever follows. "/api/player/abc" yields "abc",
            // a bare "/api/player/" yields "", and both fail to parse and end in 400. A trailing
            // slash or extra segment after the UUID also stays in the string.
            String uuidStr = path.substring("/api/player/".length());

            try {
                // A string that is not a UUID throws IllegalArgumentException, which the catch at
                // the end of this method turns into 400 "Invalid UUID format".
                UUID uuid = UUID.fromString(uuidStr);
                OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
                String name = offlinePlayer.getName();

                // A syntactically valid UUID the server has no name for counts as not found,
                // unlike in the list endpoints, where such players are silently skipped.
                if (name == null) {
                    sendError(exchange, 404, "Player not found");
                    return;
                }

                Map<String, Object> response = new HashMap<>();
                response.put("uuid", uuid.toString());
                response.put("name", name);

                // Leben aus lives.yml
                File livesFile = new File(plugin.getDataFolder(), "lives.yml");
                // All three YAML files are opened and parsed per request; a missing file becomes
                // an empty configuration, so defaults apply instead of errors.
                YamlConfiguration livesCfg = livesFile.exists() ? YamlConfiguration.loadConfiguration(livesFile)
                        : new YamlConfiguration();
                // Lives fall back to startingLives and then 3, the same rule as the list
                // endpoints, so the page's hearts match the stats tab.
                int lives = livesCfg.getInt("players." + uuid + ".lives",
                        plugin.getConfig().getInt("startingLives", 3));
                response.put("lives", lives);
                response.put("maxLives", plugin.getConfig().getInt("maxLives", 3));

                // Online-Status
                Player onlinePlayer = Bukkit.getPlayer(uuid);
                response.put("online", onlinePlayer != null);
                // Epoch milliseconds, or 0 for a player who never played. The page treats 0 as
                // "now" when it formats the time since last seen.
                response.put("lastSeen", offlinePlayer.getLastPlayed());

                // Todes-Historie aus deaths.yml
                File deathsFile = new File(plugin.getDataFolder(), "deaths.yml");
                YamlConfiguration deathsCfg = deathsFile.exists() ? YamlConfiguration.loadConfiguration(deathsFile)
                        : new YamlConfiguration();

                // A missing path gives an empty list, which means 0 deaths and an empty history.
                List<String> deathsList = deathsCfg.getStringList("players." + uuid);
                response.put("deaths", deathsList.size()); // Anzahl als Integer
                // The raw strings are passed through as they are stored in deaths.yml; their
                // format is whatever the writer of that file used.
                response.put("deathHistory", deathsList); // Historie als Liste

                // Kill-Historie aus kills.yml
                File killsFile = new File(plugin.getDataFolder(), "kills.yml");
                YamlConfiguration killsCfg = killsFile.exists() ? YamlConfiguration.loadConfiguration(killsFile)
                        : new YamlConfiguration();

                List<Map<String, Object>> playerKills = new ArrayList<>();
                // Without a "kills" key, the history stays empty and both the kill count and the
                // K/D numerator are 0.
                if (killsCfg.contains("kills")) {
                    List<Map<?, ?>> allKills = killsCfg.getMapList("kills");
                    for (Map<?, ?> kill : allKills) {
                        // Keeps only kills whose killer equals this UUID's lowercase canonical
                        // text. Kills where this player was the victim are not included in this
                        // history.
                        if (uuid.toString().equals(kill.get("killer"))) {
                            Map<String, Object> killData = new HashMap<>();
                            killData.put("victim", kill.get("victim"));
                            killData.put("timestamp", kill.get("timestamp"));
                            killData.put("world", kill.get("world"));
                            killData.put("x", kill.get("x"));
                            killData.put("y", kill.get("y"));
                            killData.put("z", kill.get("z"));

                            // Opfer-Namen auflösen
                            try {
                                // Resolving the victim's name can fail on a missing, non-string or
                                // malformed victim value; the catch below then stores "Unbekannt"
                                // and the kill is still kept.
                                UUID victimUUID = UUID.fromString((String) kill.get("victim"));
                                OfflinePlayer victim = Bukkit.getOfflinePlayer(victimUUID);
                                killData.put("victimName",
                                        victim.getName() != null ? victim.getName() : "Unbekannt");
                            } catch (Exception e) {
                                // Only the name falls back; the raw victim value stays in the
                                // entry as it was stored.
                                killData.put("victimName", "Unbekannt");
                            }

                            playerKills.add(killData);
                        }
                    }
                }

                // Kills nach Zeit sortieren
                playerKills.sort((a, b) -> {
                    // Newest first, using the same Number-to-long comparison as KillsApiHandler,
                    // so Integer and Long timestamps sort together.
                    long timeA = ((Number) a.getOrDefault("timestamp", 0L)).longValue();
                    long timeB = ((Number) b.getOrDefault("timestamp", 0L)).longValue();
                    return Long.compare(timeB, timeA);
                });

                // The count is sent under "kills" and the list under "killHistory", so the numeric
                // field and the history never disagree.
                response.put("kills", playerKills.size()); // Anzahl
                response.put("killHistory", playerKills); // Historie

                // K/D Ratio berechnen
                int kills = playerKills.size();
                // Deaths come from the same list sent as deathHistory, so the ratio matches the
                // counts in the response.
                int deaths = deathsList.size();
                // Same formula as AllPlayersApiHandler, so both endpoints report the same value.
                // For example, 2 kills and 0 deaths give 2.0, and 3 kills and 2 deaths give 1.5.
                double kd = deaths > 0 ? (double) kills / deaths : kills;
                // Multiplying by 100, rounding, then dividing keeps two decimals: 7 kills and 3
                // deaths give 2.333…, which becomes 2.33.
                response.put("kd", Math.round(kd * 100.0) / 100.0);

                // Zusätzliche Spielerstatistiken falls online
                if (onlinePlayer != null) {
                    // These extras come from the live player object. Bukkit's getExp is the
                    // progress toward the next level as a fraction from 0 to 1, getHealth is a
                    // double and getFoodLevel is the hunger value.
                    response.put("level", onlinePlayer.getLevel());
                    response.put("exp", onlinePlayer.getExp());
                    response.put("health", onlinePlayer.getHealth());
                    response.put("food", onlinePlayer.getFoodLevel());
                } else {
                    // For offline players only level is set, to 0; exp, health and food are absent
                    // from the JSON rather than zero.
                    response.put("level", 0);
                }

                // Sent with 200 once all fields are in place; the page's player tab reads uuid,
                // name, lives, maxLives, online and lastSeen from it.
                sendJsonResponse(exchange, response);

            } catch (IllegalArgumentException e) {
                // Reached only through IllegalArgumentException thrown inside the try block,
                // mainly from UUID.fromString on the path segment; other exception types propagate
                // to the server.
                sendError(exchange, 400, "Invalid UUID format");
            }
        }
    }

    /**
     * Every successful API reply goes through here, so it always carries status 200 and the JSON
     * content type. Errors go through sendError instead.
     */
    private void sendJsonResponse(HttpExchange exchange, Object data) throws IOException {
        // A fresh Gson instance per call with default settings; map keys and values are written as
        // they are stored, with no pretty printing.
        String json = new Gson().toJson(data);
        sendResponse(exchange, 200, json, "application/json");
    }

    /**
     * Writes one complete response: headers, the exact body length and the body bytes. Every
     * handler path ends here, directly or through the two helpers.
     */
    private void sendResponse(HttpExchange exchange, int code, String response, String contentType)
            throws IOException {
        // set() replaces any existing value, so each response carries exactly one Content-Type
        // header.
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // The wildcard lets scripts served from any origin read these responses in a browser, not
        // just the dashboard served by this same server.
        exchange.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
        // The declared length is the UTF-8 byte count, not the character count. For example,
        // "Straße" is 6 characters but 7 bytes. It has to equal what is written next, or the
        // client sees a truncated or broken response.
        exchange.sendResponseHeaders(code, response.getBytes(StandardCharsets.UTF_8).length);
        // Closing the body stream through try-with-resources ends the exchange; without the close,
        // the client would keep waiting for the response to finish.
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(response.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Reports a failure as a small JSON object carrying the given HTTP status, so API clients
     * always get JSON back, even on 404 or 405.
     */
    private void sendError(HttpExchange exchange, int code, String message) throws IOException {
        Map<String, String> error = new HashMap<>();
        error.put("error", message);
        // The code is also stored as text, so a 404 produces the fields error "Player not found"
        // and code "404", with the status as a string rather than a number.
        error.put("code", String.valueOf(code));

        // Serialised with Gson and sent through sendResponse with the given status in place of
        // 200.
        String json = new Gson().toJson(error);
        sendResponse(exchange, code, json, "application/json");
    }
}
