// Stand-in for NeoForge's EntityRenderersEvent, not NeoForge's code.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import standin.ClientHost;

public abstract class EntityRenderersEvent extends Event {
    /** Posted on the mod bus at client start. */
    public static class RegisterRenderers extends EntityRenderersEvent {
        public <T extends BlockEntity, S extends BlockEntityRenderState> void registerBlockEntityRenderer(
                BlockEntityType<? extends T> type, BlockEntityRendererProvider<T, S> provider) {
            // The renderer goes into the host's map here, whereas NeoForge hands it to Minecraft's
            // BlockEntityRenderers.
            ClientHost.blockEntityRenderers.put(type, provider);
        }
    }
}
