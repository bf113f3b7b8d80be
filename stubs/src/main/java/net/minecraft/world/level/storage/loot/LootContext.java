// Stand-in for Minecraft's LootContext, not Minecraft's code.
package net.minecraft.world.level.storage.loot;

import java.util.Optional;
import net.minecraft.resources.Identifier;

public class LootContext {
    private final LootParams params;

    private LootContext(LootParams params) {
        this.params = params;
    }

    public LootParams params() { return params; }

    public static class Builder {
        private final LootParams params;

        public Builder(LootParams params) {
            this.params = params;
        }

        /**
         * Ignores randomSequence; Minecraft draws the context's random from it.
         */
        public LootContext create(Optional<Identifier> randomSequence) {
            return new LootContext(params);
        }
    }
}
