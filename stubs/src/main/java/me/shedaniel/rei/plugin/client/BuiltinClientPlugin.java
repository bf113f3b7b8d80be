// Stand-in for REI's BuiltinClientPlugin, not REI's code.
package me.shedaniel.rei.plugin.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import net.minecraft.network.chat.Component;

public final class BuiltinClientPlugin {
    private static final BuiltinClientPlugin INSTANCE = new BuiltinClientPlugin();
    /** Information entries registered, for the host to read. */
    public final List<Info> info = new ArrayList<>();

    public static BuiltinClientPlugin getInstance() {
        return INSTANCE;
    }

    public void registerInformation(EntryIngredient entries, Component title,
                                    UnaryOperator<List<Component>> lines) {
        info.add(new Info(entries, title, lines.apply(new ArrayList<>())));
    }

    public record Info(EntryIngredient entries, Component title, List<Component> lines) {}
}
