package dev.brivilia;

import static org.junit.jupiter.api.Assertions.*;

import host.ExampleHost;
import org.junit.jupiter.api.Test;

/** Every example-host command runs on the started mod and prints its result; every key the mod registers is there. */
class ExampleHostTest {
    @Test
    void everyCommandRunsAndPrints() {
        ExampleHost host = ExampleHost.start();
        String[] runs = {"equip suit|equipped " + host.player().m_19879_() + " [head=brivilia:solar_suit_head", "give minecraft:diamond_sword|mainhand minecraft:diamond_sword",
                "tooltip brivilia:solar_suit|tooltip Solar Suit Chestplate", "spawn zombie 0 0 6|spawned zombie id=", "spawn player 3 0 3|spawned player",
                "spawn dragon 0 20 30|spawned dragon", "block 2 0 2 stone|block 2,0,2 stone", "look 90 10|look yaw=90.0", "move 1 0 1|moved to 1.00,0.00,1.00",
                "key forward down|key forward down down=true", "key togglePerspective tap|key", "tick 3|ticked 3 time=1003", "time night|time night",
                "hurt zombie 1|hurt zombie 1.0", "status|player id=", "hud|hud ", "frame|frame ", "quit|bye"};
        for (String k : "heat flight lasermode cold breath xray punch clap grab ultimate menu uplift combo slowtime back left right jump sneak sprint".split(" "))
            assertTrue(host.run("key " + k + " tap").startsWith("key " + k + " tap"), k);
        for (String r : runs) {
            String[] c = r.split("\\|"); String out = host.run(c[0]);
            assertTrue(out.startsWith(c[1]) && !out.contains("error"), c[0] + " -> " + out);
        }
    }
}
