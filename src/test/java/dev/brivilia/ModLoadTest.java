/*
 * Checks that the mod loads in two ways. It runs the example host as a separate java process in an
 * empty temp directory, feeds it commands and reads its output, then checks that the two config
 * files were written. It then starts the host in this JVM to check the loaded config spec and the
 * registered FROZEN effect.
 */
package dev.brivilia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import dev.brivilia.config.Config;
import host.ExampleHost;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod loads on the stand-in buses: subscribers, registries, configs and the lifecycle events. */
class ModLoadTest {
    @Test
    void subscribersLoadAndLifecycleRuns(@TempDir Path dir) throws Exception {
        // Started as a player starts it, in a directory with no config files yet: the mod's two configs are written there.
        Process run = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path"), "host.ExampleHost")
                .directory(dir.toFile()).redirectErrorStream(true).start();
        // The whole script goes to stdin and the stream is closed, so the child ends after quit
        // and readAllBytes below can return at end of stream.
        run.getOutputStream().write("tick 3\nquit\n".getBytes(StandardCharsets.UTF_8)); run.getOutputStream().close();
        String out = new String(run.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Server and client ticks post the Forge events every subscriber listens to.
        assertTrue(out.contains("loaded brivilia") && out.contains("ticked 3 time=1003"), out);
        assertTrue(Files.exists(dir.resolve("config/brivilia-common.toml")));
        assertTrue(Files.exists(dir.resolve("config/brivilia-upliftcombo.toml")));
        // The child's state lives in another JVM, so the host is started again here before
        // checking Config.SPEC and BriviLia.FROZEN.
        ExampleHost.start();
        assertTrue(Config.SPEC.isLoaded());
        assertNotNull(BriviLia.FROZEN.get());
    }
}
