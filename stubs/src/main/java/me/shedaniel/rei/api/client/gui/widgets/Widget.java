// Stand-in for REI's Widget, not REI's code.
package me.shedaniel.rei.api.client.gui.widgets;

public abstract class Widget {
}
