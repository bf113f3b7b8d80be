/*
 * Renders a news board's title and headlines as text on the board's front face. extractRenderState
 * reads the facing and, once per board version, wraps the price title and news items into at most
 * nine coloured lines, which are cached in a map keyed by the board entity. submit then moves to
 * the face, scales glyph pixels to block units and draws each line at full brightness. The cache
 * is rebuilt only when the board's clientVersion changes, so layout text is not re-wrapped on
 * every frame.
 */
package com.solreno.blockbyte.client.render;

import com.solreno.blockbyte.blocks.NewsBoardBlock;
import com.solreno.blockbyte.blocks.entity.NewsBoardBlockEntity;
import com.solreno.blockbyte.economy.NewsFeed;
import com.solreno.blockbyte.util.Fmt;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.phys.Vec3;

/**
 * Paints the live headline tape onto the news board's face, oriented to the
 * block's facing.
 */
public class NewsBoardRenderer implements BlockEntityRenderer<NewsBoardBlockEntity, NewsBoardRenderer.State> {

    /** Glyph pixel → block units. */
    private static final float SCALE = 0.007142857F;
    /**
     * Every line, including the title, is wrapped to this pixel width; HALF_TEXT_W must stay at
     * half of it for the text to stay centred.
     */
    private static final int TEXT_W = 100;  // wrap width, pixels
    private static final int LINE_H = 10;
    /**
     * Caps news output at nine lines including the title; together with LINE_H it sets the -45
     * starting offset in submit.
     */
    private static final int MAX_LINES = 9;
    /**
     * Passed as the packed light value for every line, so text brightness does not follow the
     * world lighting around the board.
     */
    private static final int FULL_BRIGHT = 0x00F0_00F0;

    private static final int TITLE = 0xFFFFC94A;
    private static final int HEADLINE = 0xFFD8F4FF;
    private static final int RUMOUR = 0xFF2EDEC4;
    private static final int DIM = 0xFF6F8A96;

    private final Font font;

    public static class State extends BlockEntityRenderState {
        public Direction facing = Direction.NORTH;
        public List<FormattedCharSequence> lines = List.of();
        public List<Integer> colors = List.of();
    }

    /** Wrapped tape cached per board, keyed by the board's client version. */
    private static final class Layout {
        final int version;
        final List<FormattedCharSequence> lines;
        final List<Integer> colors;
        Layout(int version, List<FormattedCharSequence> lines, List<Integer> colors) {
            this.version = version; this.lines = lines; this.colors = colors;
        }
    }

    /**
     * Weak keys drop an entry once its board object is no longer referenced elsewhere, so removed
     * boards do not pile up in this renderer's cache.
     */
    private final Map<NewsBoardBlockEntity, Layout> layouts = new WeakHashMap<>();

    public NewsBoardRenderer(BlockEntityRendererProvider.Context context) {
        this.font = context.font();
    }

    @Override public State createRenderState() { return new State(); }

    @Override
    public void extractRenderState(NewsBoardBlockEntity board, State state, float partialTick,
                                   Vec3 cameraPos,
                                   ModelFeatureRenderer.CrumblingOverlay crumbling) {
        BlockEntityRenderer.super.extractRenderState(board, state, partialTick, cameraPos, crumbling);
        state.facing = board.getBlockState().hasProperty(NewsBoardBlock.FACING)
                ? board.getBlockState().getValue(NewsBoardBlock.FACING) : Direction.NORTH;

        Layout l = layouts.get(board);
        // A board seen for the first time, or whose clientVersion has changed since it was last
        // wrapped, is laid out again; otherwise the stored lists are reused as they stand.
        if (l == null || l.version != board.clientVersion()) {
            l = layout(board);
            layouts.put(board, l);
        }
        state.lines = l.lines;
        state.colors = l.colors;
    }

    private Layout layout(NewsBoardBlockEntity board) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();

        Component title = board.clientPrice() > 0 ? Component.translatable("board.blockbyte.title",
                Fmt.price(board.clientPrice()))
                : Component.translatable("board.blockbyte.title_empty");
        // Only the first wrapped line of the title is kept, so a long price title is cut rather
        // than pushing headlines down; an empty split gives an empty line.
        lines.add(font.split(title, TEXT_W).isEmpty() ? FormattedCharSequence.EMPTY : font.split(title, TEXT_W).get(0));
        colors.add(TITLE);

        if (board.clientNews().isEmpty()) {
            for (FormattedCharSequence l : font.split(Component.translatable("board.blockbyte.quiet"), TEXT_W)) {
                lines.add(l); colors.add(DIM);
            }
        }

        for (NewsFeed.Item item : board.clientNews()) {
            // The cap is checked before each item and before each wrapped line. Example: with 7
            // lines already, an item that wraps to 3 adds only 2 and the loop ends at 9.
            if (lines.size() >= MAX_LINES) break;
            Component text = Component.translatable(item.key(), item.args().toArray());
            // Items whose key starts with the hint prefix use the rumour colour; every other item
            // uses the headline colour, and each item is prefixed with "> ".
            int color = item.key().startsWith("news.blockbyte.hint.") ? RUMOUR : HEADLINE;
            List<FormattedCharSequence> wrapped = font.split(Component.literal("> ").append(text), TEXT_W);
            for (FormattedCharSequence l : wrapped) {
                if (lines.size() >= MAX_LINES) break;
                lines.add(l); colors.add(color);
            }
        }
        // Immutable copies are stored, and the version recorded is the one read during this
        // layout, which later calls compare against.
        return new Layout(board.clientVersion(), List.copyOf(lines), List.copyOf(colors));
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector submit, CameraRenderState cameraState) {
        if (state.lines.isEmpty()) return;
        pose.pushPose();
        // Order matters: move to the block centre, turn by the facing, then step toward the face,
        // so the offset always lands on the front whichever way the board faces.
        pose.translate(0.5F, 0.5F, 0.5F);
        pose.rotateDegrees(Axis.YP, -state.facing.toYRot());
        // Just in front of the board's face.
        pose.translate(0.0F, 0.0F, -0.247F);
        // Y is scaled negatively because glyph coordinates grow downward while block Y grows
        // upward; without it the text would appear upside down.
        pose.scale(SCALE, -SCALE, SCALE);

        // Nine lines of 10 pixels span 90, so starting at -45 centres a full board on the face;
        // shorter boards start at the same top.
        float top = -45.0F; // first line, so the nine lines centre vertically
        for (int i = 0; i < state.lines.size(); i++) {
            // Starting each line at minus half the wrap width left-aligns it inside a 100-pixel
            // column centred on the board.
            submit.submitText(pose, -HALF_TEXT_W, top + i * LINE_H, state.lines.get(i),
                    false, Font.DisplayMode.POLYGON_OFFSET,
                    FULL_BRIGHT, state.colors.get(i), 0, 0);
        }
        pose.popPose();
    }

    /** Half of {@link #TEXT_W}, so the 100px wrap is centred on the board. */
    private static final float HALF_TEXT_W = 50.0F;

    @Override
    public int getViewDistance() {
        // The board is drawn only within 32 blocks of the camera.
        return 32;
    }
}
