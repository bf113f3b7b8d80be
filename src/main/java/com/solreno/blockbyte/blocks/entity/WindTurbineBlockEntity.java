/*
 * Generator that reuses the solar panel entity's output handling but works out its watts from
 * wind. computeWindWatts multiplies the configured peak wattage by a factor from PowerMath, built
 * from the block's height, whether the space above the structure's top sees the sky, rain and
 * thunder levels, and a sine gust that drifts with game time. computeOutput hands that figure to
 * the parent class. rotorAngle turns the parent's current output into an eased spin angle, keeping
 * its own angle, speed and last timestamp between calls.
 */
package com.solreno.blockbyte.blocks.entity;

import com.solreno.blockbyte.blocks.BlockByteBlocks;
import com.solreno.blockbyte.blocks.WindTurbineBlock;
import com.solreno.blockbyte.config.BlockByteConfig;
import com.solreno.blockbyte.economy.PowerMath;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class WindTurbineBlockEntity extends SolarPanelBlockEntity {

    public WindTurbineBlockEntity(BlockPos pos, BlockState state) {
        super(BlockByteBlocks.WIND_TURBINE_ENTITY, pos, state);
    }

    /** Peak wattage scaled by altitude, sky exposure, rain, thunder and a slow gust curve. */
    public static double computeWindWatts(Level level, BlockPos pos) {
        BlockPos top = WindTurbineBlock.topPos(level, pos).above();
        boolean sky = level.canSeeSky(top);
        // Slow gust curve, phase-shifted per turbine position.
        double phase = level.getGameTime() / 600.0 + (pos.hashCode() & 0x3FF) / 163.0;
        // Maps the sine into the range 0 to 1, so the gust term never goes negative.
        double gust = 0.5 + 0.5 * Math.sin(phase);
        double factor = PowerMath.windFactor(pos.getY(), sky, level.getRainLevel(1.0f),
                level.getThunderLevel(1.0f), gust);
        return BlockByteConfig.get().windTurbinePeakWatts * factor;
    }

    private float rotorAngle = Float.NaN;
    private float rotorSpeed;
    private double rotorTime;

    /** Spin phase (radians); the rotor speed eases toward the speed matching the current wattage. */
    public float rotorAngle(double now) {
        float target = PowerMath.rotorDegreesPerTick(getOutputWatts());
        // Resyncs on the first call, when time runs backwards, or after a gap of more than 100.
        // Snapping the speed to the target stops a long pause from being integrated into one huge
        // jump in angle.
        if (Float.isNaN(rotorAngle) || now < rotorTime || now - rotorTime > 100) {
            // The starting angle comes from the low 8 bits of the position hash times 1.41, giving
            // 0 to about 359.6 degrees.
            if (Float.isNaN(rotorAngle)) rotorAngle = (getBlockPos().hashCode() & 0xFF) * 1.41f;
            rotorSpeed = target;
            rotorTime = now;
        }
        float dt = (float) (now - rotorTime);
        rotorTime = now;
        // Eases 3% of the remaining gap per unit of elapsed time, capped at a full snap. For
        // example, dt = 10 closes 30% of the gap, and dt of about 34 or more jumps straight to the
        // target.
        rotorSpeed += (target - rotorSpeed) * Math.min(1.0f, dt * 0.03f);
        // The modulo keeps the stored angle under 360 in magnitude, so the float keeps its
        // precision over long play.
        rotorAngle = (rotorAngle + rotorSpeed * dt) % 360.0f;
        return (float) Math.toRadians(rotorAngle);
    }

    public float rotorSpeedNow() {
        return rotorSpeed;
    }

    @Override
    protected double computeOutput(Level level, BlockPos pos) {
        return computeWindWatts(level, pos);
    }
}
