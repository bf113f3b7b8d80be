// Stand-in for Minecraft's Options, not Minecraft's code.
package net.minecraft.client;

import net.minecraft.resources.Identifier;

public class Options {
    public KeyMapping keyInventory = new KeyMapping("key.inventory", 69,
            new KeyMapping.Category(Identifier.withDefaultNamespace("inventory")));
}
