// Stand-in for the FancyNpcs API (written from the plugin's callers), not the real library.
package de.oliver.fancynpcs.api.actions;

public enum ActionTrigger {
    LEFT_CLICK, RIGHT_CLICK, CUSTOM
}
