/*
 * Runs the zCombat plugin end to end through a Server that reads text commands, then checks the
 * printed output and the combat tags. run starts one server for each test in the temporary folder,
 * and each call returns only the output produced since the previous call. edit rewrites config.yml
 * on disk between two reloads so that the change takes effect. tagged asks the plugin's combat
 * manager whether a named player is in combat.
 */
package com.ralretor.zcombat;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZCombatTest {

    @TempDir
    Path dir;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Server server;

    String run(String... lines) throws Exception {
        if (server == null) {
            // The server is created on first use, when @TempDir is already set. Its constructor
            // enables the plugin, so the enable messages land in out.
            server = new Server(dir.toFile(), new PrintStream(out, true, "UTF-8"));
        }
        for (String line : lines) {
            server.run(line);
        }
        String text = out.toString("UTF-8");
        out.reset();
        return text;
    }

    String edit(String from, String to) throws Exception {
        Path config = dir.resolve("plugins/zCombat/config.yml");
        // This starts the server when it is the test's first call, before config.yml is read.
        run("zcombat reload");
        // String.replace changes every occurrence and needs an exact match. With no match the file
        // is left unchanged.
        Files.writeString(config, Files.readString(config).replace(from, to));
        return run("zcombat reload");
    }

    boolean tagged(String name) {
        return ((ZCombat) server.plugin).getCombatManager().isInCombat(server.players.get(name));
    }

    @Test
    void startAndStop() throws Exception {
        // The author line carries the [zCombat] prefix that the plugin logger adds.
        assertTrue(run("join bob", "attack bob zombie").contains("zCombat enabled.\n[zCombat] Author: SampleAuthor"));
        server.plugin.onDisable();
        assertTrue(run().contains("zCombat disabled.") && !tagged("bob"));
    }

    @Test
    void playerHittingPlayerTagsBoth() throws Exception {
        run("join alice", "join bob", "attack alice bob");
        assertTrue(tagged("alice") && tagged("bob"));
    }

    @Test
    void fightWithMobTagsPlayer() throws Exception {
        run("join alice", "join bob", "attack alice zombie", "attack zombie bob");
        assertTrue(tagged("alice") && tagged("bob"));
    }

    @Test
    void damageCauseTagsWhenItsTriggerIsTrue() throws Exception {
        // With the default config, fall damage leaves the player untagged. The edit then turns
        // every false setting in the file to true, not only the damage triggers.
        run("join fall", "damage fall fall");
        assertFalse(tagged("fall"));
        edit(": false", ": true");
        for (String cause : "projectile entity_explosion block_explosion fire lava fall void suffocation drowning contact freeze lightning thorns magic".split(" ")) {
            // Each player is named after its cause, so the damage command turns the name into the
            // DamageCause constant through toUpperCase.
            run("join " + cause, "damage " + cause + " " + cause);
            assertTrue(tagged(cause), cause);
        }
    }

    @Test
    void actionBarCountsDownUntilCombatEnds() throws Exception {
        edit("duration: 15", "duration: 2");
        edit("%time%s", "%time% sec");
        assertEquals("[alice bar] ⚔ IN COMBAT • 2 sec\n", run("join alice", "attack alice zombie"));
        // A wait of 2.2 seconds runs 44 ticks of 50 ms. The bar shows 1 second, then combat ends
        // and the bar is cleared to an empty text.
        assertEquals("[alice bar] ⚔ IN COMBAT • 1 sec\n[alice bar] \n", run("wait 2.2"));
        assertFalse(tagged("alice"));
        // Matching the following format line limits the change to the enabled key written just
        // before format.
        edit("enabled: true\n    format", "enabled: false\n    format");
        assertEquals("", run("attack alice zombie"));
    }

    @Test
    void blockedCommandsWhileTagged() throws Exception {
        edit("[msg]", "[msg, spawn]");
        // The /home sent before the tag goes through. The refusal ending in "in combat!" just
        // before /spawn shows that the prefixed /essentials:home is blocked too, while spawn,
        // added beside msg in the config list, stays allowed.
        String text = run("join alice", "chat alice /home", "attack alice zombie", "chat alice /home", "chat alice /essentials:home", "chat alice /spawn");
        assertTrue(text.startsWith("alice issued server command: /home\n[alice bar]"));
        assertTrue(text.endsWith("in combat!\nalice issued server command: /spawn\n"));
    }

    @Test
    void taggedPlayerWhoQuitsDies() throws Exception {
        String text = run("join alice", "join bob", "join carol", "attack alice bob", "quit carol", "quit alice");
        // Carol quits untagged and nothing mentions her. Alice, tagged by the fight with bob, is
        // killed on quit.
        assertTrue(text.endsWith("alice died\nalice logged out while in combat and died.\n") && !text.contains("carol"));
        edit("kill-player: true", "kill-player: false");
        assertEquals("", run("quit bob"));
    }

    @Test
    void deathEndsCombat() throws Exception {
        // The bar clears before the "died" line because Player.setHealth fires the death event
        // before printing.
        assertTrue(run("join alice", "attack alice zombie", "die alice").endsWith("15s\n[alice bar] \nalice died\n"));
        edit("end-on-death: true", "end-on-death: false");
        run("join bob", "attack bob zombie", "die bob");
        assertTrue(tagged("bob") && !tagged("alice"));
    }

    @Test
    void reloadRereadsConfig() throws Exception {
        assertEquals("done\n", edit("&azCombat config reloaded.", "done"));
        // "zcombat foo" returns false, so the usage from plugin.yml is printed with <command>
        // replaced by the label.
        assertEquals("/zcombat reload\n[reload]\n", run("zcombat foo", "tab alice /zcombat re"));
    }

    @Test
    void otherPluginsTagAndUntag() throws Exception {
        run("join alice");
        Player alice = server.players.get("alice");
        CombatManager manager = ((ZCombat) server.plugin).getCombatManager();
        // With no wait in between, the remaining time read back is still the full 5 seconds.
        manager.enterCombat(alice, 5);
        assertEquals(5, manager.getRemainingSeconds(alice));
        manager.endCombat(alice);
        assertFalse(tagged("alice"));
    }
}
