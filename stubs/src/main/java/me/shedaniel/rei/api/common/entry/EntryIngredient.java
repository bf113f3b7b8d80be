// Stand-in for REI's EntryIngredient, not REI's code.
package me.shedaniel.rei.api.common.entry;

import java.util.ArrayList;

/** The stacks one slot cycles through. */
public class EntryIngredient extends ArrayList<EntryStack<?>> {
}
