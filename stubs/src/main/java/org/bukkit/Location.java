// Stand-in for the server API: a place in the world, which the plugin only hands back.
package org.bukkit;

public class Location {
}
