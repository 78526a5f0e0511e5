// Stand-in for the server API: a player on the stand-in server, with the locale of their client.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    private final String locale;

    public Player(String name, String locale) {
        super(name);
        this.locale = locale;
    }

    public String getLocale() {
        return locale;
    }

    public Location getLocation() {
        return new Location();
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        System.out.println("[" + getName() + "] sound " + sound + " " + volume + " " + pitch);
    }
}
