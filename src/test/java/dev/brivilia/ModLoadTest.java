package dev.brivilia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import dev.brivilia.config37.Config37;
import host.ExampleHost;
import org.junit.jupiter.api.Test;

/** The mod loads on the stand-in buses: subscribers, registries, configs and the lifecycle events. */
class ModLoadTest {
    @Test
    void subscribersLoadAndLifecycleRuns() {
        ExampleHost host = ExampleHost.start();
        assertTrue(Files.exists(Path.of("config/brivilia-common.toml")));
        assertTrue(Files.exists(Path.of("config/brivilia-upliftcombo.toml")));
        assertTrue(Config37.SPEC.isLoaded());
        assertNotNull(BriviLia.FROZEN.get());
        // Server and client ticks post the Forge events every subscriber listens to.
        assertTrue(host.run("tick 3").startsWith("ticked 3"), "ticks run without error");
    }
}
