// Stand-in for JEI's IRecipeExtrasBuilder, not JEI's code.
package mezz.jei.api.gui.widgets;

import mezz.jei.api.gui.placement.IPlaceable;

public interface IRecipeExtrasBuilder {
    IPlaceable<?> addAnimatedRecipeFlameWidget(int cycleTicks);

    IPlaceable<?> addAnimatedRecipeArrowWidget(int ticksPerCycle);
}
