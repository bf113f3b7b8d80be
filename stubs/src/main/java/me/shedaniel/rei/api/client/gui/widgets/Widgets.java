// Stand-in for REI's Widgets, not REI's code.
package me.shedaniel.rei.api.client.gui.widgets;

import me.shedaniel.math.Point;
import me.shedaniel.math.Rectangle;

public final class Widgets {
    private Widgets() {}

    /**
     * Each factory here ignores its bounds or point, where REI places the widget.
     */
    public static Widget createRecipeBase(Rectangle bounds) {
        return new Widget() {};
    }

    public static Slot createSlot(Point point) {
        return new Slot();
    }

    public static BurningFire createBurningFire(Point point) {
        return new BurningFire();
    }

    public static Arrow createArrow(Point point) {
        return new Arrow();
    }

    public static Widget createResultSlotBackground(Point point) {
        return new Widget() {};
    }
}
