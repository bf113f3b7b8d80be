// Stand-in for Fabric's KeyMappingHelper, not Fabric's code.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;
import standin.ClientHost;

public final class KeyMappingHelper {
    private KeyMappingHelper() {}

    public static KeyMapping registerKeyMapping(KeyMapping keyMapping) {
        // Fabric throws on duplicate mappings; this stub never does.
        ClientHost.keyMappings.add(keyMapping);
        return keyMapping;
    }
}
