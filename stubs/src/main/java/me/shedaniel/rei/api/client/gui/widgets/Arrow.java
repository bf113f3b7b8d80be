// Stand-in for REI's Arrow, not REI's code.
package me.shedaniel.rei.api.client.gui.widgets;

public class Arrow extends Widget {
    public Arrow animationDurationTicks(double ticks) {
        return this;
    }
}
