// Stand-in for REI's DisplaySerializer, not REI's code.
package me.shedaniel.rei.api.common.display;

public interface DisplaySerializer<T extends Display> {
}
