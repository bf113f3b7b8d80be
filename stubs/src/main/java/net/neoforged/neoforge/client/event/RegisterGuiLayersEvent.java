// Stand-in for NeoForge's RegisterGuiLayersEvent, not NeoForge's code.
package net.neoforged.neoforge.client.event;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.gui.GuiLayer;
import standin.ClientHost;

public class RegisterGuiLayersEvent extends Event {
    /** The vanilla layers are not modelled: layers are kept in registration order. */
    public void registerAbove(Identifier other, Identifier id, GuiLayer layer) {
        ClientHost.hudLayers.add(layer::render);
    }
}
