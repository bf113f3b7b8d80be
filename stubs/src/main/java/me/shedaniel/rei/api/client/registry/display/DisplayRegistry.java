// Stand-in for REI's DisplayRegistry, not REI's code.
package me.shedaniel.rei.api.client.registry.display;

import java.util.ArrayList;
import java.util.List;
import me.shedaniel.rei.api.common.display.Display;

/** Keeps the displays a plugin adds, for the host to read. */
public class DisplayRegistry {
    public final List<Display> displays = new ArrayList<>();

    public void add(Display display) {
        displays.add(display);
    }
}
