// Stand-in host step for the client registries the loader stand-ins fill, not any host's code.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class ClientHost {
    private ClientHost() {}

    /** One HUD layer, drawn once per frame. */
    @FunctionalInterface
    public interface HudLayer {
        void render(GuiGraphicsExtractor g, DeltaTracker delta);
    }

    public static final List<KeyMapping> keyMappings = new ArrayList<>();
    public static final List<HudLayer> hudLayers = new ArrayList<>();
    public static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> blockEntityRenderers =
            new LinkedHashMap<>();
}
