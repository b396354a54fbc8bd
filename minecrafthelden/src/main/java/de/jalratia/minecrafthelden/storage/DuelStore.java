package de.jalratia.minecrafthelden.storage;

/**
 * MinecraftHelden hält nur ein Feld dieses Typs. Die Duell-Zähler speichert DuelManager selbst in
 * duels.yml.
 */
public class DuelStore {
}
