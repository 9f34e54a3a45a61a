/*
 * Drives the AutoMessageRotatorLite plugin end to end through StandInServer. Each test may first
 * write config.yml or messages.yml into a temporary plugin folder, then starts the server and
 * feeds it console lines and ticks. Everything printed by the plugin, its logger and the players
 * is captured by swapping System.out. output() hands back and clears what was printed since the
 * last read, so each assertion sees only its own step. Time is counted in ticks, 20 to a second,
 * so a 2-second interval first shows up after 40 ticks.
 */
package com.brivevel.autoMessageRotatorLite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

// Runs the plugin as the stand-in server loads it, and reads what the console and players are sent
class AutoMessageRotatorLiteTest {

    @TempDir
    File folder;
    /**
     * Kept so restoreConsole can put back the real System.out, which start replaces for the rest
     * of each test.
     */
    private final PrintStream console = System.out;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private StandInServer server;

    @AfterEach
    void restoreConsole() {
        System.setOut(console);
    }

    // Starts a server, with messages.yml written first when given; returns what enabling printed
    private String start(boolean placeholderApi, String messages) throws Exception {
        // Written before the server starts so that enabling reads these messages; null leaves the
        // plugin to write its own sample.
        if (messages != null) {
            write("messages.yml", messages);
        }
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        server = new StandInServer(folder, placeholderApi);
        server.start();
        return output();
    }

    private File file(String name) {
        return new File(folder, "plugins/AutoMessageRotatorLite/" + name);
    }

    private void write(String name, String text) throws IOException {
        file(name).getParentFile().mkdirs();
        Files.writeString(file(name).toPath(), text);
    }

    private String output() {
        String text = out.toString(StandardCharsets.UTF_8);
        // Cleared after reading so the next call returns only what was printed afterwards.
        out.reset();
        return text;
    }

    private String run(String line) {
        server.run(line);
        return output();
    }

    private String ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
        }
        return output();
    }

    @Test
    void startWritesFilesAndStopEndsEveryRotator() throws Exception {
        String log = start(false, null);
        assertTrue(file("config.yml").exists() && file("messages.yml").exists());
        assertTrue(log.contains("Started rotator for world 'world' with interval 300s"));
        assertFalse(log.contains("PlaceholderAPI"));

        run("join Steve world");
        server.stop();
        assertTrue(output().contains("has been disabled"));
        // 6000 ticks is one full default interval of 300 seconds. Silence then shows that
        // onDisable cancelled the rotators, since StandInServer.stop cancels no task itself.
        assertEquals("", ticks(300 * 20));
    }

    @Test
    void rotationSendsInOrderColouredAndWraps() throws Exception {
        write("config.yml", "default-interval: 3\n");
        start(false, "worlds:\n  world:\n    messages: ['&aOne', '&bTwo']\n    interval: 2\n"
            + "  world_nether:\n    messages: [Nether]\n");
        run("join Steve world");
        run("join Alex world_nether");

        // world runs every 2s (40 ticks) and the nether falls back to default-interval 3s (60
        // ticks). So nothing is sent in ticks 1 to 39, Steve gets One at 40, Alex gets Nether at
        // 60 and Steve gets Two at 80. At 120 both rotators fire, and Steve wraps back to One.
        assertEquals("", ticks(39));
        assertEquals("[Steve] §aOne\n", ticks(1));
        assertEquals("[Alex] Nether\n", ticks(20));
        assertEquals("[Steve] §bTwo\n", ticks(20));
        assertTrue(ticks(40).contains("[Steve] §aOne\n"));
    }

    @Test
    void emptyUnloadedAndMessagelessWorlds() throws Exception {
        String log = start(false, "worlds:\n  world:\n    messages: [One, Two]\n    interval: 1\n"
            + "  lobby:\n    messages: [Hi]\n    interval: 1\n  world_nether:\n    messages: []\n");
        // A world whose list is empty gets no rotator, so it is never named in the enable log.
        assertFalse(log.contains("world_nether"));

        // lobby is not among the server's worlds, so its rotator warns and stops at its first run,
        // tick 20.
        assertEquals("[WARNING] World 'lobby' was not found, stopping rotator\n", ticks(20));
        assertEquals("", ticks(40));
        run("join Steve world");
        // Tick 80 still sends One after the runs at 20, 40 and 60 found nobody in the world. That
        // holds only if a run with no players does not move on to the next message.
        assertEquals("[Steve] One\n", ticks(20));
    }

    @Test
    void noMessagesAnywhereWritesAndUsesTheSample() throws Exception {
        start(false, "worlds:\n  world:\n    messages: []\n");
        // With no messages in any world, the sample is written over messages.yml.
        assertTrue(Files.readString(file("messages.yml").toPath()).contains("Thank you for playing with us!"));

        run("join Steve world");
        // The sample runs at the default 300 seconds, so its first message arrives at tick 6000.
        assertEquals("[Steve] §6[Server] §aWelcome to our server!\n", ticks(300 * 20));
    }

    @Test
    void placeholdersAreFilledPerPlayerOnlyWithPlaceholderApi() throws Exception {
        String messages = "worlds:\n  world:\n    messages: ['&aHi %player_name%']\n    interval: 1\n";
        start(false, messages);
        run("join Steve world");
        // Without PlaceholderAPI the placeholder is sent exactly as written.
        assertEquals("[Steve] §aHi %player_name%\n", ticks(20));
        server.stop();

        assertTrue(start(true, messages).contains("PlaceholderAPI detected"));
        run("join Steve world");
        run("join Alex world");
        // Filled separately for each receiver, in the order the players joined the world.
        assertEquals("[Steve] §aHi Steve\n[Alex] §aHi Alex\n", ticks(20));
    }

    @Test
    void reloadReadsTheFilesAgainAndRestartsFromTheFirstMessage() throws Exception {
        start(false, null);
        run("join Steve world");
        write("messages.yml", "worlds:\n  world:\n    messages: [First, Second]\n    interval: 1\n");
        assertTrue(run("automessage reload").contains("§aPlugin has been successfully reloaded in "));
        assertEquals("[Steve] First\n", ticks(20));
        run("automessage reload");
        // A second reload starts again from First instead of going on to Second.
        assertEquals("[Steve] First\n", ticks(20));

        // Here worlds is a plain string instead of a section: the reload reports an error, and
        // status then shows no configured world.
        write("messages.yml", "worlds: none\n");
        assertTrue(run("automessage reload").contains("§cError while reloading plugin: "));
        assertTrue(run("automessage status").contains("§cNo worlds are configured!"));
    }

    @Test
    void statusShowsEachWorld() throws Exception {
        start(false, null);
        // The default messages.yml holds one world with four messages at 300 seconds.
        assertEquals("§6=== AutoMessage Rotator Lite - Status ===\n§bPAPI Support: §cDisabled\n"
            + "§bConfigured worlds: §e1\n§7  • §eworld§7: §a4 messages§7, interval §b300s\n",
            run("automessage status"));
    }

    @Test
    void infoShowsVersionAndAuthor() throws Exception {
        start(false, null);
        String info = run("automessage info");
        assertTrue(info.contains("§bVersion: §e1.0.0\n§bAuthor: §apixelwarden\n§bPaper version: §e1.21.8+"));
    }

    @Test
    void helpWithOrWithoutArgumentAndUnknownSubcommand() throws Exception {
        start(false, null);
        String help = run("automessage help");
        assertTrue(help.contains("§e/automessage reload §7- Reload the plugin\n"));
        // The server drops a leading slash, and the bare command prints the same help as help.
        assertEquals(help, run("/automessage"));
        assertEquals("§cUnknown command. Use §e/automessage help§c for help.\n", run("automessage foo"));
    }

    @Test
    void playerWithoutPermissionIsRefusedEverything() throws Exception {
        start(false, null);
        run("join Steve world");
        for (String line : new String[] {"", " reload", " status", " info", " help"}) {
            // Players hold no permission, so the bare command and every subcommand are refused
            // alike.
            assertEquals("[Steve] §cYou don't have permission to use this command.\n", run("as Steve automessage" + line));
        }
        // A player without permission also gets an empty completion list.
        assertEquals("[]\n", run("as Steve tab automessage "));
    }

    @Test
    void tabCompletesTheFirstArgumentInAnyCase() throws Exception {
        start(false, null);
        assertEquals("[reload, status, info, help]\n", run("tab automessage "));
        // Matching ignores case, so RE still completes to reload.
        assertEquals("[reload]\n", run("tab automessage RE"));
        // Only the first argument is completed; a second argument gets an empty list.
        assertEquals("[]\n", run("tab automessage status "));
    }
}
