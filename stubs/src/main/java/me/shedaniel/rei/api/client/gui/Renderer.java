// Stand-in for REI's Renderer, not REI's code.
package me.shedaniel.rei.api.client.gui;

public interface Renderer {
}
