package net.galrevan.shopgui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

class CoreTest {

    @TempDir
    File root;

    @Test
    void startsReloadsAndStops() {
        try (TestServer server = new TestServer(root, "Vault").start()) {
            assertTrue(server.plugin.isEnabled());
            assertTrue(server.logged("Loaded 6 shops with total of"));
            assertTrue(server.logged("Vault economy support enabled."));

            server.command(null, "shop reload");
            assertEquals("Shop > Configuration reloaded!", server.lastMessage(null));

            StandInPlayer steve = server.join("Steve");
            server.command(steve, "shop reload");
            assertEquals("Shop > You don't have access to do this.", server.lastMessage(steve));
        }
    }
}
