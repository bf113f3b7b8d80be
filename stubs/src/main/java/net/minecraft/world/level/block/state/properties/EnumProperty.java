// Stand-in for Minecraft's EnumProperty, not Minecraft's code.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import net.minecraft.util.StringRepresentable;

public final class EnumProperty<E extends Enum<E> & StringRepresentable> extends Property<E> {
    /**
     * Serialized names are not checked for duplicates here, unlike Minecraft, which throws when
     * two values share a name.
     */
    private EnumProperty(String name, Class<E> clazz, List<E> values) {
        super(name, clazz, values);
    }

    public static <E extends Enum<E> & StringRepresentable> EnumProperty<E> create(String name, Class<E> clazz) {
        return new EnumProperty<>(name, clazz, List.of(clazz.getEnumConstants()));
    }

    @SafeVarargs
    public static <E extends Enum<E> & StringRepresentable> EnumProperty<E> create(String name, Class<E> clazz, E... values) {
        return new EnumProperty<>(name, clazz, List.of(values));
    }
}
