// Stand-in for NeoForge's RegisterKeyMappingsEvent, not NeoForge's code.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import standin.ClientHost;

public class RegisterKeyMappingsEvent extends Event {
    /**
     * Does nothing here, whereas NeoForge registers the category.
     */
    public void registerCategory(KeyMapping.Category category) {
    }

    public void register(KeyMapping key) {
        ClientHost.keyMappings.add(key);
    }
}
