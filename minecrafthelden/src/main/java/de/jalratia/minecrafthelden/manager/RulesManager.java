package de.jalratia.minecrafthelden.manager;

/**
 * Platz für die Serverregeln. MinecraftHelden hält nur ein Feld dieses Typs; nichts ruft ihn auf.
 */
public class RulesManager {
}
