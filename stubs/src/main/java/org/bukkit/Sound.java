// Stand-in for the server API: the sounds the plugin plays.
package org.bukkit;

public enum Sound {
    ENTITY_PLAYER_LEVELUP
}
