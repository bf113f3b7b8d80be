/*
 * Draws a battery container screen with a charge bar marked at each quarter and a large percentage
 * over the bar. It also shows stored and capacity figures, a signed flow readout, and a
 * time-to-full or time-to-empty tip while the mouse is over the bar. Each frame reads stored,
 * capacity and flow from the menu afresh. fraction() clamps the charge ratio, and that value sets
 * both the bar fill and its colour.
 */
package com.solreno.blockbyte.client.screen;

import com.solreno.blockbyte.menu.BatteryMenu;
import com.solreno.blockbyte.util.Fmt;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class BatteryScreen extends AbstractContainerScreen<BatteryMenu> {
  /**
   * Bar geometry is relative to the panel corner. The background, the labels and the hover test
   * all use it, so a change must keep them in step.
   */
  private static final int BAR_X = 10;
  private static final int BAR_Y = 24;
  private static final int BAR_W = 156;
  private static final int BAR_H = 24;

  public BatteryScreen(BatteryMenu menu, Inventory inventory, Component title) {
    super(menu, inventory, title, 176, 86);
  }

  /** Charge fraction, 0-1; zero when the capacity is zero. */
  public double fraction() {
    double cap = menu.capacity();
    // Clamping stops a stored value above capacity or below zero from overdrawing the bar; e.g.
    // 7500 stored of 10000 gives 0.75.
    return cap > 0 ? Math.max(0, Math.min(1, menu.stored() / cap)) : 0;
  }

  /** Signed flow in W (+ charging, - draining). */
  public int flowWatts() {
    return menu.value(BatteryMenu.FLOW_WATTS);
  }

  /**
   * Boundaries are inclusive upward: exactly 0.10 is amber and exactly 0.35 is green.
   */
  private static int barColor(double f) {
    if (f < 0.10) return UIHelper.ACCENT_RED; // near empty
    if (f < 0.35) return UIHelper.ACCENT_AMBER; // low
    return UIHelper.ACCENT_GREEN; // healthy
  }

  @Override
  public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
    int x = leftPos, y = topPos;
    UIHelper.panel(g, x, y, imageWidth, imageHeight);

    double f = fraction();
    UIHelper.drawProgressBar(g, x + BAR_X, y + BAR_Y, BAR_W, BAR_H, f, 0xFF0B0F16,
        barColor(f));
    // Quarter ticks so the bar reads as a gauge, not a slab.
    for (int i = 1; i < 4; i++) {
      // Integer division places the ticks 39, 78 and 117 pixels along the 156-wide bar, each one
      // pixel wide and three tall at its top edge.
      int mx = x + BAR_X + (BAR_W * i / 4);
      g.fill(mx, y + BAR_Y + 1, mx + 1, y + BAR_Y + 4, UIHelper.BORDER_ACTIVE);
    }
  }

  @Override
  protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
    // Label coordinates are panel-relative, unlike the background, which adds leftPos and topPos;
    // the title is cut to the panel width less 16.
    g.text(font, font.plainSubstrByWidth(title.getString(), imageWidth - 16), 8, 8, UIHelper.ACCENT_CYAN, false);

    // Big charge percentage, centred on the bar.
    String pct = Fmt.num(fraction() * 100, 0) + "%";
    // The width is doubled because the text is drawn at scale 2, so centring uses the scaled size;
    // e.g. a 24-pixel string gives 48 and x = 10 + (156 - 48) / 2 = 64.
    int pctW = font.width(pct) * 2;
    UIHelper.drawScaledText(g, font, pct, BAR_X + (BAR_W - pctW) / 2, BAR_Y + 5, 2.0f,
        UIHelper.TEXT_PRIMARY);

    // Stored and capacity in thousands beneath the bar.
    Component amount = Component.translatable("gui.blockbyte.battery.amount",
        Fmt.num(menu.stored() / 1000.0, 1), Fmt.num(menu.capacity() / 1000.0, 0));
    // Stored is shown with one decimal and capacity with none, both divided by 1000.
    g.text(font, amount, BAR_X, BAR_Y + 30, UIHelper.TEXT_MUTED, false);

    // Signed rate readout, right-aligned.
    int flow = flowWatts();
    Component rate;
    if (flow > 0) {
      rate = Component.translatable("gui.blockbyte.battery.charging", Fmt.num(flow, 0));
    } else if (flow < 0) {
      // The flow is negated so the draining text shows a positive number.
      rate = Component.translatable("gui.blockbyte.battery.draining", Fmt.num(-flow, 0));
    } else {
      rate = Component.translatable("gui.blockbyte.battery.steady");
    }
    final int color = flow > 0 ? UIHelper.ACCENT_GREEN : flow < 0 ? UIHelper.ACCENT_AMBER : UIHelper.TEXT_DIM;
    // Right-aligned to x 166, which is BAR_X + BAR_W.
    g.text(font, rate, 166 - font.width(rate), BAR_Y + 30, color, false);
    g.text(font, Component.translatable("gui.blockbyte.battery.help"), BAR_X, 68, UIHelper.TEXT_DIM, false);
  }

  @Override
  public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
    super.extractRenderState(g, mouseX, mouseY, partialTick);
    // The hover test needs absolute coordinates, so it adds leftPos and topPos to the bar offsets.
    if (UIHelper.inside(mouseX, mouseY, leftPos + BAR_X, topPos + BAR_Y, BAR_W, BAR_H)) {
      int flow = flowWatts();
      final Component tip;
      if (flow > 0) {
        // The remaining room is divided by the charge rate and truncated toward zero; e.g.
        // capacity 10000, stored 7500 and flow 50 give 50.
        long toFull = (long) ((menu.capacity() - menu.stored()) / flow);
        tip = Component.translatable("tip.blockbyte.battery.full_in", UIHelper.duration(toFull));
      } else if (flow < 0) {
        // e.g. 600 stored while draining at -40 gives 600 / 40 = 15.
        long toEmpty = (long) (menu.stored() / -flow);
        tip = Component.translatable("tip.blockbyte.battery.empty_in", UIHelper.duration(toEmpty));
      } else {
        tip = Component.translatable("tip.blockbyte.battery.bar");
      }
      UIHelper.tip(g, font, tip, mouseX, mouseY);
    }
    extractTooltip(g, mouseX, mouseY);
  }
}
