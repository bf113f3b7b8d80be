// Stand-in for Minecraft's Component, not Minecraft's code.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0], false);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args, false);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0], false);
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent keybind(String name) {
        return new MutableComponent(null, name, new Object[0], true);
    }

    /** The plain text: lang lookups done, arguments filled in, siblings appended. */
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    MutableComponent copy();
}
