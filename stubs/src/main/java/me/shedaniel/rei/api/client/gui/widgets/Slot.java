// Stand-in for REI's Slot, not REI's code.
package me.shedaniel.rei.api.client.gui.widgets;

import java.util.Collection;
import me.shedaniel.rei.api.common.entry.EntryStack;

public class Slot extends Widget {
    /**
     * Ignores the stacks, which REI's slot would show.
     */
    public Slot entries(Collection<? extends EntryStack<?>> stacks) {
        return this;
    }

    public Slot markInput() {
        return this;
    }

    public Slot markOutput() {
        return this;
    }

    public Slot disableBackground() {
        return this;
    }
}
