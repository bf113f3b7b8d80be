// Stand-in for JEI's IFocusGroup, not JEI's code.
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
