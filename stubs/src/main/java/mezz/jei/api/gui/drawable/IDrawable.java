// Stand-in for JEI's IDrawable, not JEI's code.
package mezz.jei.api.gui.drawable;

public interface IDrawable {
}
