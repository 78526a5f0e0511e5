package com.velvonix.BurkenXmas;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Plugin that gives each player one key per day during December and records each handout in a
 * MySQL table so that a second request on the same day is refused.
 */
public class BurkenXmas extends JavaPlugin implements Listener {
    private JavaPlugin pl = null;
    private Connection connection;
    // Database settings and the key command, read from config
    private String host, database, username, password, table, keycmd;
    private int port;
    private File localeFile;

    private final List<FileConfiguration> localeConf = new ArrayList<>();
    private List<String> locales = new ArrayList<>();

    public void onEnable() {
        pl = this;

        getServer().getPluginManager().registerEvents(this, this);

        pl.saveDefaultConfig();

        //from config
        host = pl.getConfig().getString("db-host");
        port = pl.getConfig().getInt("db-port");
        database = pl.getConfig().getString("db-database");
        username = pl.getConfig().getString("db-username");
        password = pl.getConfig().getString("db-password");
        table = pl.getConfig().getString("db-table");
        keycmd = pl.getConfig().getString("give-key-command");

        locales = pl.getConfig().getStringList("locales");

        for (String locale : locales) {
            // Each locale in the config maps to a lower-cased file in the data folder, so "EN_US"
            // loads messages_en_us.yml.
            localeFile = new File(getDataFolder(), "messages_" + locale.toLowerCase() + ".yml");
            if (!localeFile.exists() && pl.getResource(localeFile.getName()) != null) {
                pl.saveResource(localeFile.getName(), false);
            }
            localeConf.add(YamlConfiguration.loadConfiguration(localeFile));
        }

        pl.getLogger().info("aaa: " + localeConf);

        BukkitRunnable runnable = new BukkitRunnable() {

            public void run() {
                //Open connection and create statement
                try {
                    //Open connection
                    openConnection();
                    //Create statement
                    Statement st = connection.createStatement();
                    st.executeUpdate("CREATE TABLE IF NOT EXISTS " + table + " (playername VARCHAR(16) PRIMARY KEY, lastopen DATETIME)");
                    st.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };

        runnable.runTaskAsynchronously(this);
    }

    public void onDisable() {
        pl = null;
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // Create the mysql connection
    //Through out the script we will use the function below to make sure we are
    //connected to the db.
    public void openConnection() throws SQLException, ClassNotFoundException {
        // Checking without the lock first lets calls that find an open connection skip
        // synchronization.
        if (connection != null && !connection.isClosed()) {
            return;
        }

        synchronized (this) {
            // Checking again under the lock means concurrent async tasks open only one connection
            // between them.
            if (connection != null && !connection.isClosed()) {
                return;
            }
            Class.forName("com.mysql.jdbc.Driver");
            connection = DriverManager.getConnection("jdbc:mysql://" + this.host + ":" + this.port + "/" + this.database, this.username, this.password);
        }
    }


    /* For updating the table*/
    // In this events we update the table (or create new player in it)
    public void updatePlayer(Player player) {

        BukkitRunnable runnable = new BukkitRunnable() {

            public void run() {
                try {
                    openConnection();
                    // lastopen is set from the database clock, which is the same clock the daily
                    // checks compare against.
                    PreparedStatement st = connection.prepareStatement("REPLACE INTO " + table + " SET playername=?,lastopen=NOW()");
                    st.setString(1, player.getName());
                    //Update data
                    st.executeUpdate();
                    st.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };

        // At once, so that the next request finds the row.
        runnable.run();
    }

    /*
    For removing players older then current day
    */
    public void removeOldPlayers() {

        BukkitRunnable runnable = new BukkitRunnable() {

            public void run() {
                //Open connection and create statement
                try {
                    //Open connection
                    openConnection();
                    //Create statement
                    Statement st = connection.createStatement();
                    //Update data
                    st.executeUpdate("DELETE FROM " + table + " WHERE DATE(lastopen) != DATE(NOW())");
                    st.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };

        runnable.runTaskAsynchronously(this);
    }

    public String getLocaleMessage(Player player, String messageKey) {

        String msg = null;
        for (FileConfiguration conf : localeConf) {

            // An en_us file is kept as the fallback, but an exact match on the player's locale
            // returns at once. A file without a locale key matches neither.
            if ("en_us".equalsIgnoreCase(conf.getString("locale"))) {
                msg = conf.getString(messageKey);
            }

            if (player.getLocale().equalsIgnoreCase(conf.getString("locale"))) {
                return conf.getString(messageKey);
            }
        }

        // This is null when neither the player's locale nor en_us was found, and the null is
        // returned to the caller.
        if (msg == null) {
            player.sendMessage("Error: Can't find locale conf for player locale: " + player.getLocale());
        }

        return msg;

    }

    /* For checking if player already got a key today, an should get key if not*/
    public void hasGotKeyToday(Player player) {

        BukkitRunnable runnable = new BukkitRunnable() {

            public void run() {
                //Open connection and create statement
                try {
                    //Open connection
                    openConnection();
                    //Create statement
                    PreparedStatement st = connection.prepareStatement("SELECT * FROM " + table + " WHERE playername=? AND DATE(lastopen)=DATE(NOW())");
                    st.setString(1, player.getName());
                    //Get this player's row for today, if any
                    ResultSet result = st.executeQuery();
                    int size = 0;
                    if (result != null) {
                        result.beforeFirst();
                        // Moving to the last row makes getRow equal the row count, which is 0 when
                        // the query found nothing.
                        result.last();
                        size = result.getRow();
                    }
                    st.close();
                    if (size > 0) {
                        //if already got a key today, we notify the player:
                        player.sendMessage(ChatColor.RED + getLocaleMessage(player, "already-key-today"));
                    } else {

                        // The day comes from the server JVM's default time zone, so a request made
                        // on 24 December replaces {DAY} with "24".
                        Calendar cal = Calendar.getInstance();
                        String dayOfMonthStr = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));

                        // dispatch the configured key command as console
                        // by replacing {PLAYER} with player name and {DAY} with day of month
                        Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), keycmd.replace("{PLAYER}", player.getName()).replace("{DAY}", dayOfMonthStr));
                        // notify the player
                        player.sendMessage(ChatColor.GREEN + getLocaleMessage(player, "got-todays-key"));
                        // play a sound to notify the player
                        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);

                        // update player in mysql (to ensure they will not get a key more then 1 time).
                        updatePlayer(player);


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };

        // This runs on the main thread on the next tick, so the query, the command dispatch and
        // the messages all happen there.
        runnable.runTask(this);
    }


    /* For commands */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (sender instanceof Player) {

            Player p = (Player) sender;

            if (cmd.getName().equalsIgnoreCase("jul") || cmd.getName().equalsIgnoreCase("xmas")) {

                Calendar cal = Calendar.getInstance();
                int month = cal.get(Calendar.MONTH) + 1; // Note: zero based!
                // Keys are handed out only in December.
                if (month == 12) {
                    removeOldPlayers();
                    // The check filters on today's date itself, so it does not depend on the
                    // cleanup above finishing first.
                    hasGotKeyToday(p);
                } else {
                    p.sendMessage(ChatColor.RED + getLocaleMessage(p, "wrong-month"));
                }



            }


        }
        // Always returning true means Bukkit never prints the usage text, even for senders that
        // are not players.
        return true;

    }

}
