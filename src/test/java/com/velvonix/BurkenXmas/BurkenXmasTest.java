package com.velvonix.BurkenXmas;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BurkenXmasTest {
    /**
     * Computed once when the class loads, so every test picks its branch by the month the run
     * started in.
     */
    static final boolean DECEMBER = Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER;
    static final String KEY = "[console] crate key give Steve xmas" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + " 1\n";

    @TempDir
    File plugins;
    /**
     * Everything lands here because the stubs report messages, sounds and dispatched commands only
     * through System.out.
     */
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    Server server;
    Statement db;

    @BeforeEach
    void start() throws Exception {
        // Redirected before the server is built, so output from enabling the plugin is captured as
        // well.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        server = new Server(plugins);
        // Needs MySQL on localhost with a burkenxmas database and user; the server is built first
        // because enabling creates xmas_keys, which the DELETE needs.
        db = DriverManager.getConnection("jdbc:mysql://localhost/burkenxmas", "burkenxmas", "burkenxmas").createStatement();
        db.executeUpdate("DELETE FROM xmas_keys");
    }

    String type(String line) throws Exception {
        out.reset();
        // The console call returns only after queued main-thread and background tasks have
        // finished, so output from asynchronous database work is already in the buffer.
        server.console(line);
        return out.toString("UTF-8");
    }

    // Each row as its player's name and 1 when it is from today.
    String rows() throws Exception {
        // Over an empty table, GROUP_CONCAT still yields one row holding NULL, so this returns
        // null; a row of today gives e.g. "Steve1".
        ResultSet rows = db.executeQuery("SELECT GROUP_CONCAT(playername, DATE(lastopen) = CURDATE()) FROM xmas_keys");
        rows.next();
        return rows.getString(1);
    }

    @Test
    void enableSavesTheShippedFilesAndCreatesTheTable() throws Exception {
        assertEquals(3, new File(plugins, "BurkenXmas").list().length);
        db.executeUpdate("DROP TABLE xmas_keys");
        // Enabling again after the DROP must recreate the table, since rows() then reads NULL
        // instead of failing.
        new Server(plugins);
        assertNull(rows());
    }

    @Test
    void aFirstRequestInDecemberGivesTodaysKey() throws Exception {
        assumeTrue(DECEMBER);
        // Expected in order: the dispatched key line, the green message, then the level-up sound.
        assertEquals(KEY + "[Steve] \u00a7aYou got today's Christmas key!\n[Steve] sound ENTITY_PLAYER_LEVELUP 1.0 1.0\n", type("Steve xmas"));
        assertTrue(type("Alex jul").contains("give Alex"));
        assertEquals("Alex1,Steve1", rows());
    }

    @Test
    void aSecondRequestTheSameDayIsRefusedByEitherCommand() throws Exception {
        assumeTrue(DECEMBER);
        // Calling onCommand directly runs no queued tasks; they run inside the next type() call.
        server.plugin.onCommand(new Player("Steve", "en_us"), new Command("jul"), "jul", null);
        assertTrue(type("Steve xmas").endsWith("tomorrow!\n"));
        assertEquals("[Steve] \u00a7cYou already got today's key. Come back tomorrow!\n", type("Steve xmas"));
        assertFalse(type("Steve jul").contains(KEY));
    }

    @Test
    void rowsFromEarlierDaysAreRemovedAndBlockNoKey() throws Exception {
        assumeTrue(DECEMBER);
        type("Steve xmas");
        type("Alex xmas");
        // Moving both rows back a day makes them earlier-day rows; Steve gets a key again, and
        // Alex's old row is gone afterwards.
        db.executeUpdate("UPDATE xmas_keys SET lastopen = lastopen - INTERVAL 1 DAY");
        assertTrue(type("Steve xmas").startsWith(KEY));
        assertEquals("Steve1", rows());
    }

    @Test
    void outsideDecemberNoKeyIsGiven() throws Exception {
        assumeFalse(DECEMBER);
        assertEquals("[Steve] \u00a7cKeys are only handed out in December.\n", type("Steve xmas"));
    }

    @Test
    void messagesAreInThePlayersOwnLocaleOrElseEnglish() throws Exception {
        // A Swedish client gets Swedish text, while French, which has no messages file, falls back
        // to English.
        assertTrue(type("Anna:sv_se xmas").contains(DECEMBER ? "Du fick dagens julnyckel!" : "Nycklar delas bara ut i december."));
        assertTrue(type("Pierre:fr_fr xmas").contains(DECEMBER ? "You got today's Christmas key!" : "Keys are only"));
    }

    @Test
    void aMessagesFileInTheDataFolderIsKeptAndNoLoadedLocaleGivesTheErrorLine() throws Exception {
        Files.writeString(new File(plugins, "BurkenXmas/messages_en_us.yml").toPath(), "locale: de_de");
        var config = new File(plugins, "BurkenXmas/config.yml").toPath();
        // Overwriting config's SV_SE entry and the English messages file, which re-enabling keeps,
        // leaves no usable locale, so the error line is expected.
        Files.writeString(config, Files.readString(config).replace("SV_SE", "XX_XX"));
        server = new Server(plugins);
        assertTrue(type("Pierre:fr_fr xmas").contains("[Pierre] Error: Can't find locale conf for player locale: fr_fr\n"));
    }

    @Test
    void theConsoleTypingXmasGetsNothing() throws Exception {
        // The console is not a Player, so nothing at all is printed.
        assertEquals("", type("console xmas"));
    }

    @Test
    void disableLetsGoOfThePlugin() throws Exception {
        server.plugin.onDisable();
        // The private field is read by reflection to check that onDisable cleared it.
        var pl = BurkenXmas.class.getDeclaredField("pl");
        pl.setAccessible(true);
        assertNull(pl.get(server.plugin));
    }
}
