package com.ralretor.zcombat;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZCombatTest {

    @TempDir
    Path dir;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Server server;

    String run(String... lines) throws Exception {
        if (server == null) {
            server = new Server(dir.toFile(), new PrintStream(out, true, "UTF-8"));
        }
        for (String line : lines) {
            server.run(line);
        }
        String text = out.toString("UTF-8");
        out.reset();
        return text;
    }

    boolean tagged(String name) {
        return ((ZCombat) server.plugin).getCombatManager().isInCombat(server.players.get(name));
    }

    @Test
    void startAndStop() throws Exception {
        assertTrue(run("join bob", "attack bob zombie").contains("zCombat enabled.\n[zCombat] Author: SampleAuthor"));
        server.plugin.onDisable();
        assertTrue(run().contains("zCombat disabled.") && !tagged("bob"));
    }
}
