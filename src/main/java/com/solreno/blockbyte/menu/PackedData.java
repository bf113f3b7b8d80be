package com.solreno.blockbyte.menu;

import net.minecraft.world.inventory.ContainerData;

/**
 * {@link ContainerData} slots only sync 16 bits each, so every int value is
 * split into two 16-bit slots and recombined client-side with {@link #read}.
 */
public abstract class PackedData implements ContainerData {

    private final int values;

    protected PackedData(int values) {
        this.values = values;
    }

    protected abstract int value(int index);

    /** The synced slot count for the given number of values. */
    public static int slots(int values) {
        return values * 2;
    }

    @Override
    public int get(int slot) {
        // Slot 2k holds the low half of value k and slot 2k+1 the high half. For example, 70000 =
        // 0x11170 gives slot 0 = 0x1170 and slot 1 = 0x1.
        int v = value(slot / 2);
        return (slot & 1) == 0 ? (v & 0xFFFF) : ((v >>> 16) & 0xFFFF);
    }

    @Override
    public void set(int slot, int value) {
        // values are read-only; writes are ignored
    }

    @Override
    public int getCount() {
        // This must equal slots(values), or BatteryMenu's count check fails.
        return values * 2;
    }

    /** Recombines both halves of the given value on a container. */
    public static int read(ContainerData data, int index) {
        int lo = data.get(index * 2) & 0xFFFF;
        int hi = data.get(index * 2 + 1) & 0xFFFF;
        // Shifting the high half back into bit 31 restores the sign, so -1 travels as
        // 0xFFFF/0xFFFF and reads back as -1.
        return (hi << 16) | lo;
    }
}
