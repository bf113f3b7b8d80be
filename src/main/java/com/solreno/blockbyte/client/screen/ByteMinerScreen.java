/*
 * Renders a standalone miner panel from an OpenMinerScreenPayload snapshot. It draws a status
 * strip with the miner item, hashrate, power draw and grid link; thermal and condition cards with
 * bars; a rack of up to five module slots; and payout and owner lines. The snapshot lives in the
 * data field, which updateData replaces, and every frame reads it afresh, so only the power button
 * label needs an explicit refresh. init adds the two buttons. The power button sends a
 * ToggleMinerPayload for the snapshot's position through the client service, and the displayed
 * state changes only when updateData supplies a new payload.
 */
package com.solreno.blockbyte.client.screen;

import com.solreno.blockbyte.items.UpgradeModuleItem;
import com.solreno.blockbyte.network.payloads.OpenMinerScreenPayload;
import com.solreno.blockbyte.network.payloads.ToggleMinerPayload;
import com.solreno.blockbyte.platform.Services;
import com.solreno.blockbyte.util.Fmt;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** Miner interaction screen: status strip, thermal and condition cards,
 *  module rack, and power/close buttons. All strings are translatable. */
public class ByteMinerScreen extends BlockByteScreen {
  /**
   * Sections are offsets from the centred window corner, recomputed each frame; they must not
   * overlap, e.g. MOD_Y 114 + MOD_H 34 ends at 148, the bottom strip sits at 153 and the buttons
   * at 176.
   */
  private static final int WIDTH = 264;
  private static final int HEIGHT = 206;
  private static final int CX = 12;          // content column
  private static final int CW = WIDTH - 24;  // 240

  private static final int TOP_Y = 22;       // status strip
  private static final int TOP_H = 38;
  private static final int CARD_Y = 66;      // thermal and condition pair
  private static final int CARD_H = 42;
  private static final int MOD_Y = 114;      // module rack
  private static final int MOD_H = 34;
  private static final int BTN_Y = 176;      // power and close

  /**
   * Not final because updateData swaps it; the toggle lambda reads data when clicked, so it always
   * sends the latest position.
   */
  private OpenMinerScreenPayload data;
  /**
   * Kept so updateData can relabel the button; it is null until init runs, hence the check there.
   */
  private CyberButton toggleBtn;

  public ByteMinerScreen(OpenMinerScreenPayload data) {
    super(Component.translatable("gui.blockbyte.miner.title"));
    this.data = data;
  }

  /** Whether the miner is switched on. */
  public boolean isMinerEnabled() {
    return data.enabled();
  }

  /** Swap in a fresh payload and refresh the power button label. */
  public void updateData(OpenMinerScreenPayload newData) {
    this.data = newData;
    if (toggleBtn != null) toggleBtn.setMessage(powerLabel());
  }

  private Component powerLabel() {
    return Component.translatable(data.enabled()
        ? "gui.blockbyte.miner.power_on" : "gui.blockbyte.miner.power_off");
  }

  @Override
  protected void init() {
    super.init();
    int left = (width - WIDTH) / 2;
    int top = (height - HEIGHT) / 2;

    // Each button is (240 - 6) / 2 = 117 wide; the second starts at 240 - 117 = 123, leaving a
    // six-pixel gap.
    int half = (CW - 6) / 2;
    toggleBtn = addRenderableWidget(new CyberButton(
        left + CX, top + BTN_Y, half, 18, powerLabel(),
        b -> Services.client().sendToServer(new ToggleMinerPayload(data.pos())),
        CyberButton.Style.GREEN));
    addRenderableWidget(new CyberButton(
        left + CX + CW - half, top + BTN_Y, half, 18,
        Component.translatable("gui.blockbyte.close"),
        b -> onClose(), CyberButton.Style.STEEL));
  }

  @Override
  public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
    // Transparent backdrop only; the window chrome is drawn in extractRenderState.
    extractTransparentBackground(g);
  }

  private int tierColor() {
    // Tiers 2 to 4 get named accents, and tier 1, 0 or any other value falls to the default
    // colour.
    return switch (data.tier()) {
      case 2 -> UIHelper.ACCENT_GOLD;
      case 3 -> UIHelper.ACCENT_CYAN;
      case 4 -> UIHelper.ACCENT_PURPLE;
      default -> 0xFFE08A3C;
    };
  }

  private ItemStack minerStack() {
    // Tier 1 or below maps to the crypto_miner item and higher tiers to miner_tier_N; e.g. tier 3
    // gives blockbyte:miner_tier_3.
    String id = data.tier() <= 1 ? "blockbyte:crypto_miner"
        : "blockbyte:miner_tier_" + data.tier();
    return new ItemStack(
        BuiltInRegistries.ITEM.getValue(Identifier.parse(id)));
  }

  @Override
  public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
    int left = (width - WIDTH) / 2;
    int top = (height - HEIGHT) / 2;

    // Window chrome first, then widgets on top.
    UIHelper.window(g, font, left, top, WIDTH, HEIGHT,
        Component.translatable("gui.blockbyte.miner.header", data.tier()));

    final Component status;
    final int statusColor;
    // Disabled is checked before connection, so a paused miner that is also off the grid still
    // reads paused.
    if (!data.enabled()) {
      status = Component.translatable("gui.blockbyte.miner.status.paused");
      statusColor = UIHelper.ACCENT_RED;
    } else if (!data.connected()) {
      status = Component.translatable("gui.blockbyte.miner.status.standby");
      statusColor = UIHelper.ACCENT_AMBER;
    } else {
      status = Component.translatable("gui.blockbyte.miner.status.mining");
      statusColor = UIHelper.ACCENT_GREEN;
    }

    int sx = left + CX;
    int sy = top + TOP_Y;
    UIHelper.inset(g, sx, sy, CW, TOP_H);
    g.fill(sx + 1, sy + 1, sx + 3, sy + TOP_H - 1, statusColor);  // coloured edge

    // The miner's own item in the status strip tile.
    UIHelper.slot(g, sx + 11, sy + 11);
    g.item(minerStack(), sx + 11, sy + 11);

    // Right side: connectivity, measured first so the status text is clipped
    // before it.
    Component grid = Component.translatable(
        data.connected() ? "gui.blockbyte.miner.grid_on" : "gui.blockbyte.miner.grid_off");
    int gridW = font.width(grid);
    int rightEnd = sx + CW - 8;
    int textX = sx + 36;                 // status column, right of the tile
    // The space left for status text keeps a 10-pixel gap before the grid label; e.g. gridW 40
    // gives 232 - 40 - 10 - 36 = 146.
    int textMax = rightEnd - gridW - 10 - textX;  // room before the grid line
    UIHelper.stat(g, font, Component.literal(fit(status, textMax)), textX, sy + 8, statusColor,
        "tip.blockbyte.miner.status", mouseX, mouseY);

    // Line two: the throughput readout. A powered-off rig shows zero rather
    // than its last-known numbers.
    double hash = data.enabled() ? data.hashrate() : 0.0;
    double watts = data.enabled() ? data.powerWatts() : 0.0;
    int line2Y = sy + 22;
    // The value stat returns sets the draw readout's position, 12 pixels after the hashrate text.
    int w1 = UIHelper.stat(g, font, Component.translatable("gui.blockbyte.miner.hash",
        Fmt.num(hash, 1)), textX, line2Y, UIHelper.TEXT_PRIMARY, "tip.blockbyte.miner.hash", mouseX, mouseY);
    UIHelper.stat(g, font, Component.translatable("gui.blockbyte.miner.draw",
        Fmt.num(watts, 0)), textX + w1 + 12, line2Y, UIHelper.TEXT_MUTED, "tip.blockbyte.miner.draw", mouseX, mouseY);
    UIHelper.stat(g, font, grid, sx + CW - 8 - gridW, sy + 8,
        data.connected() ? UIHelper.ACCENT_GREEN : UIHelper.ACCENT_RED, "tip.blockbyte.miner.grid", mouseX, mouseY);

    // Instruments.
    int half = (CW - 6) / 2;

    // Thermal card: temperature value over its scale bar.
    int hx = left + CX;
    int cy = top + CARD_Y;
    UIHelper.card(g, hx, cy, half, CARD_H, UIHelper.inside(mouseX, mouseY, hx, cy, half, CARD_H));
    UIHelper.drawIcon(g, "heat", hx + 5, cy + 4);
    // Below 10 is cyan, and strictly above ceiling minus 10 is red; e.g. with a ceiling of 90, 80
    // stays green and 80.5 turns red.
    int tempColor = data.tempCelsius() < 10 ? UIHelper.ACCENT_CYAN
        : data.tempCelsius() > data.throttleCeiling() - 10 ? UIHelper.ACCENT_RED : UIHelper.ACCENT_GREEN;
    UIHelper.stat(g, font, Component.translatable("gui.blockbyte.miner.temp",
        Fmt.num(data.tempCelsius(), 1)), hx + 24, cy + 8, tempColor,
        "tip.blockbyte.miner.temp", mouseX, mouseY);
    int barX = hx + 6;
    int barW = half - 12;
    int barY = cy + 26;
    // Scale to 140 C so hot temps are visible; draw throttle ceiling as marker.
    UIHelper.drawProgressBar(g, barX, barY, barW, 8,
        Math.max(0, Math.min(1, data.tempCelsius() / 140.0)), 0, tempColor);
    // Throttle ceiling marker (red tick on the temp bar)
    int ceilX = barX + (int)(Math.min(1, data.throttleCeiling() / 140.0) * barW);
    g.fill(ceilX, barY - 2, ceilX + 1, barY + 10, UIHelper.ACCENT_RED);
    // The hover box extends two pixels above and below the bar so that it covers the taller
    // marker.
    if (UIHelper.inside(mouseX, mouseY, barX, barY - 2, barW, 12)) {
      UIHelper.tip(g, font, Component.translatable("tip.blockbyte.miner.ceiling_bar",
          Fmt.num(data.throttleCeiling(), 0), Fmt.num(data.thermalMultiplier() * 100, 0)), mouseX, mouseY);
    }

    // Condition card.
    int kx = left + CX + CW - half;
    UIHelper.card(g, kx, cy, half, CARD_H, UIHelper.inside(mouseX, mouseY, kx, cy, half, CARD_H));
    g.item(new ItemStack(
        BuiltInRegistries.ITEM.getValue(Identifier.parse("blockbyte:maintenance_kit"))),
        kx + 5, cy + 4);
    // Strict comparisons: exactly 75 is amber and exactly 40 is red.
    int condColor = data.condition() > 75 ? UIHelper.ACCENT_GREEN : data.condition() > 40 ? UIHelper.ACCENT_AMBER : UIHelper.ACCENT_RED;
    UIHelper.stat(g, font, Component.translatable("gui.blockbyte.miner.condition",
        Fmt.num(data.condition(), 0)), kx + 24, cy + 8, condColor, "tip.blockbyte.miner.condition", mouseX, mouseY);
    UIHelper.drawProgressBar(g, kx + 6, cy + 26, half - 12, 8,
        data.condition() / 100.0, 0, condColor);
    // Thermal paste indicator
    if (data.thermalPasteTicks() > 0 && UIHelper.inside(mouseX, mouseY, kx + 6, cy + 24, half - 12, 12)) {
      UIHelper.tip(g, font, Component.translatable("gui.blockbyte.miner.paste", Math.max(1, data.thermalPasteTicks() / 1200)), mouseX, mouseY);
    }
    if (data.thermalPasteTicks() > 0) {
      // Small paste icon in top right of card
      g.fill(kx + half - 9, cy + 6, kx + half - 5, cy + 10, UIHelper.ACCENT_CYAN);
    }

    // Module rack: installed modules show their item and effect tooltip,
    // empty slots show a hint on hover.
    int my = top + MOD_Y;
    UIHelper.inset(g, left + CX, my, CW, MOD_H);
    UIHelper.stat(g, font, Component.translatable("gui.blockbyte.miner.rack_short",
        data.installedModules().size(), data.maxSlots()),
        left + CX + 8, my + 13, UIHelper.TEXT_MUTED, "tip.blockbyte.miner.rack", mouseX, mouseY);
    // The slots are right-aligned, 22 pixels apart, at most five; e.g. three slots give slotsX =
    // left + 12 + 240 - 8 - 66 + 4 = left + 182.
    int slotsX = left + CX + CW - 8 - Math.min(5, data.maxSlots()) * 22 + 4;
    // At most five slots are drawn even when maxSlots is larger, so modules beyond the fifth are
    // not shown.
    for (int i = 0; i < data.maxSlots() && i < 5; i++) {
      int x = slotsX + i * 22;
      int y = my + 9;
      UIHelper.slot(g, x, y);
      if (i < data.installedModules().size()) {
        UpgradeModuleItem.ModuleType type = UpgradeModuleItem.ModuleType.parse(data.installedModules().get(i));
        // A module id that fails to parse leaves its slot empty, with no tooltip.
        if (type != null) {
          g.item(new ItemStack(type.item()), x, y);
          if (UIHelper.inside(mouseX, mouseY, x - 1, y - 1, 18, 18)) {
            // The name is copied before appending, so the type's own component is left unchanged;
            // a newline separates name and effect.
            UIHelper.tip(g, font, type.displayName().copy().append("\n").append(type.effect()), mouseX, mouseY);
          }
        }
      } else if (UIHelper.inside(mouseX, mouseY, x - 1, y - 1, 18, 18)) {
        UIHelper.tip(g, font, Component.translatable("gui.blockbyte.miner.eject_hint"), mouseX, mouseY);
      }
    }

    // Bottom strip: payout bonus on the right, owner on the left.
    int ly = top + MOD_Y + MOD_H + 5;
    // Only multipliers above 1.0 show, as a percent over base, e.g. 1.25 shows 25; the text is
    // built twice, once to measure it for right alignment two pixels inside the content edge.
    if (data.payoutMultiplier() > 1.0) {
      UIHelper.stat(g, font, Component.translatable("gui.blockbyte.miner.payout",
          Fmt.num((data.payoutMultiplier() - 1) * 100, 0)), left + CX + CW - 2
              - font.width(Component.translatable("gui.blockbyte.miner.payout",
                  Fmt.num((data.payoutMultiplier() - 1) * 100, 0))), ly, UIHelper.ACCENT_GOLD, "tip.blockbyte.miner.payout", mouseX, mouseY);
    }
    // An empty owner name hides the line; coop picks both the text key and the colour, and the
    // text is cut to 150 pixels.
    if (!data.ownerName().isEmpty()) {
      Component ownerLine = Component.translatable(
          data.coop() ? "gui.blockbyte.owner.coop" : "gui.blockbyte.owner.solo",
          data.ownerName());
      UIHelper.stat(g, font, Component.literal(fit(ownerLine, 150)), left + CX + 2, ly,
          data.coop() ? UIHelper.ACCENT_GREEN : UIHelper.TEXT_DIM, data.coop() ? "tip.blockbyte.owner.coop_short" : "tip.blockbyte.owner.solo", mouseX,
          mouseY);
    }

    super.extractRenderState(g, mouseX, mouseY, partialTick);
  }

  private String fit(Component c, int width) {
    // The component is flattened to plain text and cut to the pixel width, so any styling it
    // carried is lost.
    return font.plainSubstrByWidth(c.getString(), width);
  }

  @Override
  public boolean isPauseScreen() {
    // Returning false keeps the game running behind this screen.
    return false;
  }
}
