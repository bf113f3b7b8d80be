// Stand-in for JEI's IJeiHelpers, not JEI's code.
package mezz.jei.api.helpers;

public interface IJeiHelpers {
    IGuiHelper getGuiHelper();
}
