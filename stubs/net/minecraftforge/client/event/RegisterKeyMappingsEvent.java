// Stand-in of the host (Forge) for running the mod here; not the real code.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final Options options;
    public RegisterKeyMappingsEvent(Options options) { this.options = options; }
    public void register(KeyMapping key) {
        List<KeyMapping> keys = new ArrayList<>(Arrays.asList(options.f_92059_));
        // A key already in the array is skipped in this stub; Forge appends it regardless.
        if (!keys.contains(key)) keys.add(key);
        options.f_92059_ = keys.toArray(new KeyMapping[0]);
    }
}
