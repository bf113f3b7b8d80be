package com.solreno.blockbyte.client.render;

import com.solreno.blockbyte.BlockByte;
import com.solreno.blockbyte.blocks.WindTurbineBlock;
import com.solreno.blockbyte.blocks.entity.WindTurbineBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Draws the spinning rotor on top of a complete wind turbine, turned to the
 * block's facing. The turbine block entity supplies the spin angle.
 */
public class WindTurbineRenderer implements BlockEntityRenderer<WindTurbineBlockEntity, WindTurbineRenderer.State> {

    public static final Identifier TEXTURE = BlockByte.id("textures/entity/wind_turbine_rotor.png");

    /** Hub position in sixteenths of a block above the turbine's base. */
    private static final float HUB_Y = 73.5F;
    private static final float HUB_Z = 0.0F;

    private final RotorModel model;

    public WindTurbineRenderer(BlockEntityRendererProvider.Context context) {
        this.model = new RotorModel(RotorModel.createLayer().bakeRoot());
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(
            WindTurbineBlockEntity turbine,
            State state,
            float partialTick,
            Vec3 cameraPos,
            ModelFeatureRenderer.CrumblingOverlay breakProgress
    ) {
        BlockEntityRenderer.super.extractRenderState(turbine, state, partialTick, cameraPos, breakProgress);

        Level level = turbine.getLevel();
        BlockPos pos = turbine.getBlockPos();
        BlockState block = turbine.getBlockState();
        state.facing = block.hasProperty(WindTurbineBlock.FACING)
                ? block.getValue(WindTurbineBlock.FACING) : Direction.NORTH;
        // Without a level the turbine counts as incomplete, and submit draws nothing.
        state.hasTop = level != null && WindTurbineBlock.isComplete(level, pos);
        if (level != null) {
            // Adding the partial tick keeps the spin smooth between game ticks.
            state.angle = turbine.rotorAngle((double) level.getGameTime() + partialTick);
            // Light is sampled four blocks above the base, just under the hub, so the rotor is lit
            // by its surroundings rather than the base's.
            state.lightCoords = LightCoordsUtil.getLightCoords(level, pos.above(4));
        }
    }

    @Override
    public void submit(
            State state,
            PoseStack pose,
            SubmitNodeCollector collector,
            CameraRenderState cameraState
    ) {
        // Only a complete turbine has a rotor to draw.
        if (!state.hasTop) {
            return;
        }
        // The order matters: translate to the hub, turn, then shift. Because the half-block shift
        // comes after the turn, it always points toward the facing's front. Push and pop keep all
        // of this off the caller's stack.
        pose.pushPose();

        // Move to the hub, centred on the block's X and Z.
        pose.translate(0.5F, HUB_Y / 16.0F, 0.5F);
        // Turn with the block's facing.
        pose.rotateDegrees(Axis.YP, -yRot(state.facing));
        // Shift the rotor half a block toward its front.
        pose.translate(0.0F, 0.0F, -0.5F);

        collector.submitModel(this.model, state, pose, TEXTURE, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        pose.popPose();
    }

    /**
     * Facing as a yaw in degrees ({@code NORTH=0, EAST=90, SOUTH=180, WEST=270});
     * {@link #submit} negates it.
     */
    private static float yRot(Direction facing) {
        // NORTH and any vertical direction fall to 0.
        return switch (facing) {
            case EAST -> 90.0F;
            case SOUTH -> 180.0F;
            case WEST -> 270.0F;
            default -> 0.0F;
        };
    }

    @Override
    public boolean shouldRenderOffScreen() {
        // The rotor reaches well outside the base block, so draw it even when
        // the base block itself is off-screen.
        return true;
    }

    @Override
    public int getViewDistance() {
        // The rotor stays visible up to 96 blocks away.
        return 96;
    }

    /**
     * Hub plus three blades, spun as a unit about the model Z axis.
     */
    static class RotorModel extends Model<State> {

        /**
         * Blade segments from the hub outward: box origin x, y, z, size dx, dy,
         * dz, and a twist about Y in radians.
         */
        private static final float[][] BLADE = {
                // hub local: x,    y,    z, dx,   dy,   dz,     pitch
                {-0.8F, 2.0F, -0.5F, 1.6F, 3.0F, 1.0F, 0.340F},
                {-1.0F, 5.0F, -0.35F, 2.6F, 5.0F, 0.70F, 0.300F},
                {-1.0F, 10.0F, -0.30F, 3.1F, 6.0F, 0.60F, 0.250F},
                {-1.0F, 16.0F, -0.27F, 2.8F, 6.0F, 0.54F, 0.200F},
                {-1.0F, 22.0F, -0.24F, 2.3F, 5.0F, 0.48F, 0.150F},
                {-1.0F, 27.0F, -0.20F, 1.7F, 4.0F, 0.40F, 0.110F},
                {-0.9F, 31.0F, -0.15F, 1.2F, 3.0F, 0.30F, 0.080F},
        };

        private final ModelPart rotor;

        RotorModel(ModelPart root) {
            // The cutout render type drops transparent texels.
            super(root, RenderTypes::entityCutout);
            this.rotor = root.getChild("rotor");
        }

        static LayerDefinition createLayer() {
            MeshDefinition mesh = new MeshDefinition();
            PartDefinition root = mesh.getRoot();
            // The three hub boxes step toward -Z (-1, -2.5, -3.25) and narrow each time, forming a
            // nose.
            PartDefinition rotor = root.addOrReplaceChild(
                    "rotor",
                    CubeListBuilder.create()
                            .texOffs(32, 0).addBox(-2.5F, -2.5F, -1.0F, 5.0F, 5.0F, 2.0F)
                            .texOffs(32, 8).addBox(-1.75F, -1.75F, -2.5F, 3.5F, 3.5F, 1.5F)
                            .texOffs(32, 16).addBox(-1.0F, -1.0F, -3.25F, 2.0F, 2.0F, 0.75F),
                    PartPose.ZERO
            );
            // Three blades as children of the rotor, so the rotor's spin turns them all.
            for (int n = 0; n < 3; n++) {
                // Rotations about Z are 0, 2π/3 and 4π/3.
                PartDefinition blade = rotor.addOrReplaceChild(
                        "blade" + n,
                        CubeListBuilder.create(),
                        // Blades radiate along model +Y, 120 deg apart about Z.
                        new PartPose(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, (float) (n * 2.0 * Math.PI / 3.0), 1.0F, 1.0F, 1.0F)
                );
                // Each segment takes its own 8 px texture row. Seg 6 starts at v = 48, inside the
                // 64 px sheet.
                for (int s = 0; s < BLADE.length; s++) {
                    float[] segment = BLADE[s];
                    blade.addOrReplaceChild(
                            "seg" + s,
                            CubeListBuilder.create().texOffs(0, 8 * s)
                                    .addBox(
                                            segment[0], segment[1], segment[2],
                                            segment[3], segment[4], segment[5]
                                    ),
                            // Per-segment twist about Y, the same for every blade.
                            new PartPose(0.0F, 0.0F, 0.0F, 0.0F, segment[6], 0.0F, 1.0F, 1.0F, 1.0F)
                    );
                }
            }
            // These sizes must match the rotor texture's dimensions.
            return LayerDefinition.create(mesh, 64, 64);
        }

        @Override
        public void setupAnim(State state) {
            super.setupAnim(state);
            // Spin the rotor about its shaft (model Z).
            this.rotor.zRot = state.angle;
        }
    }

    /**
     * Render state: rotor spin angle, facing and whether the turbine is complete.
     */
    public static class State extends BlockEntityRenderState {
        public float angle;
        public Direction facing = Direction.NORTH;
        public boolean hasTop;
    }
}
