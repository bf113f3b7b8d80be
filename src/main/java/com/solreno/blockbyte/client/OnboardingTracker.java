package com.solreno.blockbyte.client;

import com.solreno.blockbyte.client.screen.UIHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * The "what next?" corner readout: shows the next uncompleted beginner step,
 * unless the player has turned it off.
 */
public final class OnboardingTracker {

    private OnboardingTracker() {}

    /** Icon item ids, one per step, in order; the stacks are built lazily and cached. */
    private static final String[] ICONS = {
            "blockbyte:mining_controller", "blockbyte:crypto_miner",
            "blockbyte:basic_generator", "blockbyte:exchange_terminal"};
    /**
     * Length 4 matches ICONS and the loop bound in nextStep. Each slot is filled on the first
     * render of its step.
     */
    private static final ItemStack[] STACKS =
            new ItemStack[4];

    /** The first uncompleted step index, or -1 when everything is done. */
    public static int nextStep(int done) {
        for (int i = 0; i < 4; i++) {
            if ((done & (1 << i)) == 0) return i;
        }
        return -1;
    }

    public static void render(GuiGraphicsExtractor g) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.gui.hud.isHidden() || mc.gui.screen() != null) return;
        // The server must mark the tracker visible and the player must not have turned it off.
        if (!BlockByteClientState.trackerVisible) return;
        if (BlockByteClientState.trackerOff) return;
        int step = nextStep(BlockByteClientState.onboardingDone);
        if (step < 0) return;
        if (STACKS[step] == null) {
            STACKS[step] = new ItemStack(
                    BuiltInRegistries.ITEM
                            .getValue(Identifier.parse(ICONS[step])));
        }
        // Panel with an accent strip on the left, the step's item icon, then the hint text.
        Component text = Component
                .translatable("gui.blockbyte.tracker.step" + (step + 1));
        // 26 px beyond the text covers the accent strip, the 16 px icon and the gaps between them.
        int w = mc.font.width(text) + 26, h = 20, x = 4, y = 4;
        UIHelper.inset(g, x, y, w, h);
        g.fill(x + 1, y + 1, x + 3, y + h - 1,
                UIHelper.ACCENT_CYAN);  // accent strip
        g.item(STACKS[step], x + 5, y + 2);
        g.text(mc.font, text, x + 22, y + 6, UIHelper.TEXT_PRIMARY, true);
    }
}
