// Stand-in host step for driving the client (screens, keys, HUD, renderers), not any host's code.
package standin;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/** Host steps on the client: what a frame shows, clicks, typing, keys, ticks and renderers. */
public final class ClientDriver {
    private static final DeltaTracker DELTA = new DeltaTracker() {};

    private ClientDriver() {}

    private static Minecraft mc() { return Minecraft.getInstance(); }

    private static GuiGraphicsExtractor graphics() {
        return new GuiGraphicsExtractor(mc().gui.width, mc().gui.height);
    }

    public static Screen screen() {
        Screen screen = mc().gui.screen();
        if (screen == null) throw new IllegalStateException("No screen is open");
        return screen;
    }

    /** The texts of one frame of the open screen: its title, then every text drawn, in order. */
    public static List<String> screenText() {
        Screen screen = screen();
        GuiGraphicsExtractor g = graphics();
        g.texts.add(screen.getTitle().getString());
        screen.extractRenderState(g, -1, -1, 0.0F);
        return g.texts;
    }

    /** Clicks the centre of the first visible widget whose label is {@code text}. */
    public static boolean click(String text) {
        List<String> labels = new ArrayList<>();
        for (AbstractWidget w : screen().children()) {
            if (!w.visible) continue;
            String label = w.getMessage().getString();
            if (label.equals(text)) return clickAt(w.getX() + w.width / 2, w.getY() + w.height / 2);
            labels.add(label);
        }
        throw new IllegalArgumentException("No widget shows \"" + text + "\"; visible: " + labels);
    }

    public static boolean clickAt(int x, int y) {
        return screen().mouseClicked(new MouseButtonEvent(x, y, 0), false);
    }

    /** Shift-clicks the slot at x, y of the open container screen. */
    public static boolean shiftClickAt(int x, int y) {
        if (!(screen() instanceof AbstractContainerScreen<?> s)) throw new IllegalStateException("No container screen is open");
        return s.quickMoveAt(x, y, mc().player);
    }

    /** Types into the focused edit box, one character at a time. */
    public static void type(String text) {
        if (!(screen().getFocused() instanceof EditBox box) || !box.isActive())
            throw new IllegalStateException("No focused edit box");
        text.codePoints().forEach(c -> box.insertText(Character.toString(c)));
    }

    public static boolean key(int keyCode) {
        return screen().keyPressed(new KeyEvent(keyCode, 0, 0));
    }

    public static boolean escape() { return key(256); }

    /** Queues one press of the key mapping whose name ends with {@code nameSuffix}. */
    public static void pressKeyMapping(String nameSuffix) {
        for (KeyMapping k : ClientHost.keyMappings) {
            if (k.getName().endsWith(nameSuffix)) {
                k.press();
                return;
            }
        }
        throw new IllegalArgumentException("No key mapping named *" + nameSuffix);
    }

    /** The texts drawn by every HUD layer in one frame. */
    public static List<String> hudText() {
        GuiGraphicsExtractor g = graphics();
        for (ClientHost.HudLayer layer : ClientHost.hudLayers) layer.render(g, DELTA);
        return g.texts;
    }

    /** The texts one toast draws. */
    public static List<String> toastText(Toast toast) {
        GuiGraphicsExtractor g = graphics();
        toast.extractRenderState(g, mc().font, 0L);
        return g.texts;
    }

    /** The screen's part of a client tick. */
    public static void tick() {
        Screen screen = mc().gui.screen();
        if (screen != null) screen.tick();
    }

    /** Opens the screen registered for the menu type over {@code menu}. */
    public static Screen openMenuScreen(MenuType<?> type, AbstractContainerMenu menu, Component title) {
        Screen screen = MenuScreens.create(type, menu, mc().player.getInventory(), title);
        mc().gui.setScreen(screen);
        return screen;
    }

    /** Runs each registered renderer once over its block entities; returns the texts submitted. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<String> renderBlockEntities() {
        List<String> texts = new ArrayList<>();
        SubmitNodeCollector collector = new SubmitNodeCollector() {
            @Override
            public <S> void submitModel(Model<? super S> model, S state, PoseStack pose, Identifier texture,
                                        int light, int overlay, int outline) {
                model.setupAnim(state);
            }

            @Override
            public void submitText(PoseStack pose, float x, float y, FormattedCharSequence text, boolean shadow,
                                   Font.DisplayMode mode, int light, int color, int background, int outline) {
                texts.add(Font.text(text));
            }
        };
        for (BlockEntity be : mc().level.blockEntities()) {
            BlockEntityRendererProvider provider = ClientHost.blockEntityRenderers.get(be.getType());
            if (provider == null) continue;
            BlockEntityRenderer renderer = provider.create(new BlockEntityRendererProvider.Context(mc().font));
            var state = renderer.createRenderState();
            renderer.extractRenderState(be, state, 0.0F, new Vec3(0, 0, 0), null);
            PoseStack pose = new PoseStack();
            renderer.submit(state, pose, collector, new CameraRenderState());
            if (!pose.isEmpty()) throw new IllegalStateException("Unbalanced pose stack after " + renderer);
        }
        return texts;
    }
}
