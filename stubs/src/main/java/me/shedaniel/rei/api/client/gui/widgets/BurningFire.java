// Stand-in for REI's BurningFire, not REI's code.
package me.shedaniel.rei.api.client.gui.widgets;

public class BurningFire extends Widget {
    public BurningFire animationDurationMS(double ms) {
        return this;
    }
}
