package de.jalratia.minecrafthelden.utils;

/**
 * MinecraftHelden hält nur ein Feld dieses Typs. Die Skins der Dummys setzt DummyManager über
 * FancyNpcBridge.setSkinFromPlayer.
 */
public class SkinFetcher {
}
