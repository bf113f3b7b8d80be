/*
 * Runs the client side of the Exchange terminal: one fixed-size panel with a tab column, whose
 * widgets for every tab are built once in init and then shown or hidden by updateVisibility
 * according to activeTab. Each frame the active tab's panel is drawn from the synced snapshot in
 * BlockByteClientState, and each button turns into a payload sent to the server through send,
 * except the shopping cart, which stays local until checkout. tick re-runs the per-tab refreshes
 * so buttons follow newly synced data and the player's inventory. Whenever a vanilla ConfirmScreen
 * temporarily takes over, markReplaced is set first so that removed does not report a close, and
 * init clears the flag when the terminal comes back.
 */
package com.solreno.blockbyte.client.screen;

import com.solreno.blockbyte.client.BlockByteClientState;
import com.solreno.blockbyte.economy.ChartMath;
import com.solreno.blockbyte.economy.InventoryUtil;
import com.solreno.blockbyte.economy.MarketSimulation;
import com.solreno.blockbyte.economy.ShopCatalog;
import com.solreno.blockbyte.economy.TradeService;
import com.solreno.blockbyte.network.payloads.CheckoutPayload;
import com.solreno.blockbyte.network.payloads.CloseScreenPayload;
import com.solreno.blockbyte.network.payloads.ContractActionPayload;
import com.solreno.blockbyte.network.payloads.CoopActionPayload;
import com.solreno.blockbyte.network.payloads.CoopInfoPayload;
import com.solreno.blockbyte.network.payloads.LeaderboardPayload;
import com.solreno.blockbyte.network.payloads.PayPayload;
import com.solreno.blockbyte.network.payloads.RequestLeaderboardPayload;
import com.solreno.blockbyte.network.payloads.ResearchActionPayload;
import com.solreno.blockbyte.network.payloads.SellBbyPayload;
import com.solreno.blockbyte.network.payloads.SellShopItemPayload;
import com.solreno.blockbyte.network.payloads.SetSellOrderPayload;
import com.solreno.blockbyte.network.payloads.SyncContractsPayload;
import com.solreno.blockbyte.network.payloads.SyncMarketPayload;
import com.solreno.blockbyte.network.payloads.WithdrawCashPayload;
import com.solreno.blockbyte.platform.Services;
import com.solreno.blockbyte.progression.ResearchNode;
import com.solreno.blockbyte.util.Fmt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The Exchange terminal. Eight tabs: market (spot price, candlestick chart,
 * news ticker, sell buttons and sell order), catalog (buy cart and sell list
 * with search and category filter), power, research, contracts, vouchers
 * (printing notes and paying players), leaderboard (or personal records
 * solo) and co-op.
 */
public class ExchangeTerminalScreen extends BlockByteScreen {

    /**
     * Panel size in GUI pixels; init and extractRenderState both centre it with (screen size -
     * panel size) / 2, and every widget and drawing coordinate is an offset from that same
     * left/top origin, so both places must keep using these constants.
     */
    private static final int WIDTH = 380;
    private static final int HEIGHT = 236;
    /**
     * Number of visible catalog rows; it also sizes shopRowButtons (three per row) and sets the
     * scroll limit filtered.size() - SHOP_ROWS.
     */
    private static final int SHOP_ROWS = 5;

    /**
     * The array index is the activeTab value and the translation key suffix; other methods test
     * hard-coded indices (1 catalog, 3 research, 4 contracts, 5 vouchers, 6 leaderboard, 7 co-op),
     * so reordering this array means updating those checks too.
     */
    private static final String[] TABS = {
            "market", "catalog", "power", "research", "contracts", "vouchers", "leaderboard", "coop"
    };
    /**
     * Read in parallel with TABS by the same index, so it needs at least as many entries.
     */
    private static final String[] TAB_ICONS = {
            "market", "shop", "power", "tech", "jobs", "bank", "top", "coop"
    };

    private static final int HEADER_Y = 11;
    private static final int HEADER_H = 20;

    /**
     * Tab i sits at top + 38 + i * 22; with eight tabs the last starts at top + 192 and ends at
     * top + 212, inside the 236-pixel panel.
     */
    private static final int NAV_X = 12;
    private static final int NAV_W = 82;
    private static final int NAV_Y = 38;
    private static final int NAV_H = 20;
    private static final int NAV_STEP = 22;

    /**
     * In the shown code this only picks which title key the constructor passes up.
     */
    private final boolean walletMode;

    /**
     * Starts on the market tab (index 0).
     */
    private int activeTab = 0;
    private int categoryIndex = -1; // -1 = all
    private String searchQuery = "";
    /**
     * Switches the catalog between adding items to the cart and selling carried items; it changes
     * the filter, row labels, row styles and which footer card is drawn.
     */
    private boolean sellMode = false;
    /**
     * Counts ticks only while the catalog is open in sell mode; every tenth count triggers a
     * refilter against the inventory.
     */
    private int sellRefresh = 0;
    /**
     * Scroll offsets are the index of the first visible row and are kept within 0 to (item count -
     * visible rows).
     */
    private int shopScroll = 0;
    private int researchScroll = 0;
    private int contractScroll = 0;
    /**
     * Selects which candle array candles() returns and which chart button shows as selected.
     */
    private MarketSimulation.Resolution chartResolution = MarketSimulation.Resolution.HOUR;

    /** Catalog indices passing the current search, category and sell-mode filter. */
    private final List<Integer> filtered = new ArrayList<>();
    /** Memoised display stacks per catalog id. */
    private final Map<String, ItemStack> stackCache = new HashMap<>();
    /** Pending shopping cart, insertion ordered (item id to quantity). */
    private final LinkedHashMap<String, Integer> cart = new LinkedHashMap<>();

    /**
     * Each list groups one tab's buttons so updateVisibility can toggle them together; init clears
     * them before rebuilding, since init runs again on resize and whenever a confirm screen hands
     * control back.
     */
    private final List<CyberButton> navButtons = new ArrayList<>();
    private final List<CyberButton> marketButtons = new ArrayList<>();
    private final List<CyberButton> chartButtons = new ArrayList<>();
    private final List<CyberButton> shopRowButtons = new ArrayList<>(); // SHOP_ROWS * 3: 1, 8, X
    private final List<CyberButton> researchButtons = new ArrayList<>();
    private final List<CyberButton> contractButtons = new ArrayList<>();
    private final List<CyberButton> voucherButtons = new ArrayList<>();
    private CyberButton modeButton;
    /**
     * Shared by init, which places the order buttons, and renderOrderRow, which draws the strip
     * behind them, so both line up at top + 197.
     */
    private static final int ORDER_Y = 197;
    private static final int ORDER_H = 16;

    /**
     * Proposed sell-order price, only sent when Set is pressed; it stays 0 until nudgeOrder or
     * renderOrderRow lifts it above spot.
     */
    private double orderDraft = 0.0;
    private CyberButton orderMinus;
    private CyberButton orderPlus;
    private CyberButton orderSet;
    private CyberButton categoryButton;
    private CyberButton checkoutButton;
    private CyberButton clearCartButton;
    private EditBox searchBox;
    private EditBox voucherBox;
    private EditBox payNameBox;
    private EditBox payAmountBox;
    /**
     * One button per leaderboard board; the clicked index is stored in boardCategory.
     */
    private final List<CyberButton> boardButtons = new ArrayList<>();
    /** Selected leaderboard board index. */
    private int boardCategory = 0;

    /**
     * Co-op widgets are created by initCoop, and updateCoopWidgets recomputes their visibility,
     * positions and labels from the synced co-op info.
     */
    private EditBox coopNameBox;
    private EditBox coopAmountBox;
    private CyberButton coopInviteBtn;
    private CyberButton coopKickBtn;
    private CyberButton coopDepositBtn;
    private CyberButton coopPayoutBtn;
    private CyberButton coopRuleBtn;
    private CyberButton coopAccessBtn;
    private CyberButton coopLeaveBtn;
    /**
     * Three Accept/Decline pairs, matching the first three pending invitations; further
     * invitations get no buttons.
     */
    private final List<CyberButton> coopAcceptBtns = new ArrayList<>();
    private final List<CyberButton> coopDeclineBtns = new ArrayList<>();
    private final List<CyberButton> coopRemoveBtns = new ArrayList<>();
    /** Removable-member chips in the co-op card's owner panel. */
    private static final int COOP_CHIPS = 6, CHIP_W = 84, CHIP_STEP = 87, CHIP_H = 16;

    /**
     * Cycle order for the rule button; entries are compared with info.rule() and sent unchanged.
     */
    private static final String[] RULES = {"EQUAL", "HASHRATE", "WALLET"};
    /** Co-op wallet access modes, cycled by the access button. */
    private static final String[] ACCESS_MODES = {"PRIVATE", "COOP", "PUBLIC"};

    /**
     * The title key depends on the mode; it is what the header draws next to the coin icon.
     */
    public ExchangeTerminalScreen(boolean walletMode) {
        super(Component.translatable(walletMode ? "gui.blockbyte.terminal.wallet_title" : "gui.blockbyte.terminal.title"));
        this.walletMode = walletMode;
    }

    /** Sends a payload to the server through the platform service. */
    private static void send(CustomPacketPayload payload) {
        // Every server request made by this screen passes through here.
        Services.client().sendToServer(payload);
    }

    @Override
    protected void init() {
        // init also runs when a ConfirmScreen hands control back through setScreen(this), so the
        // flag set by markReplaced is cleared here; without that, closing the terminal later would
        // never send CloseScreenPayload.
        super.init();
        replaced = false;
        // Same centring as extractRenderState, so widgets match the drawn panel.
        int left = (this.width - WIDTH) / 2, top = (this.height - HEIGHT) / 2;

        // Lists are emptied before widgets are re-added, so a re-init does not leave stale buttons
        // from the previous layout in them.
        navButtons.clear();
        marketButtons.clear();
        chartButtons.clear();
        shopRowButtons.clear();
        researchButtons.clear();
        contractButtons.clear();
        voucherButtons.clear();
        boardButtons.clear();

        for (int i = 0; i < TABS.length; i++) {
            // Copied into a final local so each lambda captures its own tab index.
            final int idx = i;
            CyberButton tab = new CyberButton(left + NAV_X, top + NAV_Y + i * NAV_STEP, NAV_W, NAV_H,
                    Component.translatable("gui.blockbyte.terminal.tab." + TABS[i]),
                    b -> setTab(idx), CyberButton.Style.CYAN);
            tab.setIcon(TAB_ICONS[i]);
            navButtons.add(addRenderableWidget(tab));
        }

        // Placed at WIDTH - 12 - 18 = 350 from the left edge, just past the header card, which
        // ends at 346.
        CyberButton close = new CyberButton(left + WIDTH - 12 - 18, top + HEADER_Y + 1, 18, 18,
                Component.translatable("gui.blockbyte.close_x"), b -> onClose(), CyberButton.Style.RED);
        close.setIcon("close").setCompact(true);
        addRenderableWidget(close);

        // Sell all and sell half both route through sellPercent with a fraction of the held BBY.
        marketButtons.add(addRenderableWidget(new CyberButton(left + 284, top + 42, 70, 20,
                Component.translatable("gui.blockbyte.terminal.sell_big"),
                b -> sellPercent(1.0), CyberButton.Style.GREEN)));
        marketButtons.add(addRenderableWidget(new CyberButton(left + 284, top + 64, 70, 11,
                Component.translatable("gui.blockbyte.terminal.sell_half"),
                b -> sellPercent(0.5), CyberButton.Style.GOLD)));
        // chartButtons is filled in Resolution.values() order; updateVisibility relies on that,
        // matching button i against values()[i] to mark the selected resolution. Button i sits at
        // left + 290 + i * 23.
        MarketSimulation.Resolution[] res = MarketSimulation.Resolution.values();
        for (int i = 0; i < res.length; i++) {
            final MarketSimulation.Resolution r = res[i];
            chartButtons.add(addRenderableWidget(new CyberButton(left + 290 + i * 23, top + 99, 21, 12,
                    Component.translatable("gui.blockbyte.terminal.chart." + r.name().toLowerCase(Locale.ROOT)),
                    b -> { chartResolution = r; updateVisibility(); }, CyberButton.Style.STEEL)));
        }

        // Order row, bottom strip (y 197): [icon] label · price · −/+ · Set.
        int ox = left + 100, oy = top + ORDER_Y;
        // Offsets within the order strip: minus at +132, plus at +196 and Set at +214;
        // renderOrderRow centres the price text at +171, between the minus and plus buttons.
        orderMinus = addRenderableWidget(new CyberButton(ox + 132, oy + 1, 14, 14,
                Component.literal("-"), b -> nudgeOrder(-1), CyberButton.Style.STEEL));
        orderPlus = addRenderableWidget(new CyberButton(ox + 196, oy + 1, 14, 14,
                Component.literal("+"), b -> nudgeOrder(1), CyberButton.Style.STEEL));
        orderSet = addRenderableWidget(new CyberButton(ox + 214, oy + 1, 43, 14,
                Component.translatable("gui.blockbyte.order.set"), b -> {
            // Set doubles as cancel: while an order is active (price above 0) it sends a price of
            // 0 to clear it, and otherwise it sends the current draft.
            if (BlockByteClientState.sellOrderPrice > 0) send(new SetSellOrderPayload(0));
            else send(new SetSellOrderPayload(orderDraft));
        }, CyberButton.Style.GOLD));
        orderSet.setTooltip(tip("tip.blockbyte.order"));
        // Added to marketButtons so they share the market tab's visibility.
        marketButtons.add(orderMinus);
        marketButtons.add(orderPlus);
        marketButtons.add(orderSet);

        // Shop controls.
        searchBox = new EditBox(font, left + 100, top + 38, 60, 14,
                Component.translatable("gui.blockbyte.terminal.search"));
        searchBox.setHint(Component.translatable("gui.blockbyte.terminal.search"));
        // Restores the query kept across re-inits; it is set before the responder is attached, so
        // restoring it does not reset the scroll or refilter.
        searchBox.setValue(searchQuery);
        searchBox.setResponder(q -> {
            // The query is lower-cased and trimmed once here, so updateFilter can compare it
            // directly with lower-cased item names; the scroll goes back to the top because the
            // old offset may lie past the end of the new list.
            searchQuery = q.toLowerCase(Locale.ROOT).trim();
            shopScroll = 0;
            updateFilter();
            updateVisibility();
        });
        addRenderableWidget(searchBox);

        modeButton = addRenderableWidget(new CyberButton(left + 163, top + 38, 44, 14, modeLabel(),
                b -> {
                    // Flipping the mode changes which items pass the filter, so the scroll is
                    // reset and the filter rebuilt before visibility is refreshed.
                    sellMode = !sellMode;
                    modeButton.setMessage(modeLabel());
                    modeButton.setStyle(sellMode ? CyberButton.Style.RED : CyberButton.Style.GREEN);
                    shopScroll = 0;
                    updateFilter();
                    updateVisibility();
                }, CyberButton.Style.GREEN));
        categoryButton = addRenderableWidget(new CyberButton(left + 210, top + 38, 148, 14,
                categoryLabel(), b -> {
                    // Cycles -1 (all), 0, 1, ... up to the last category and then wraps back to
                    // -1; with four categories, index 3 + 1 >= 4 gives -1.
                    categoryIndex = categoryIndex + 1 >= ShopCatalog.CATEGORIES.size() ? -1 : categoryIndex + 1;
                    categoryButton.setMessage(categoryLabel());
                    shopScroll = 0;
                    updateFilter();
                    updateVisibility();
                }, CyberButton.Style.STEEL));

        // Quantities for the three row buttons; the same values are repeated in updateVisibility,
        // updateShopButtonsActive and rowAction, where 64 marks the third button.
        int[] qtys = {1, 8, 64};
        for (int row = 0; row < SHOP_ROWS; row++) {
            final int slot = row;
            // Rows are 26 pixels apart starting at top + 56; the extra 3 places the 18-high
            // buttons inside each 24-high row card.
            int y = top + 56 + row * 26 + 3;
            for (int k = 0; k < qtys.length; k++) {
                final int qty = qtys[k];
                // Button index is row * 3 + k, the layout updateVisibility uses to find it; the
                // third button is 30 wide instead of 25, and all are 27 apart from left + 276.
                shopRowButtons.add(addRenderableWidget(new CyberButton(left + 276 + k * 27, y,
                        k == 2 ? 30 : 25, 18, Component.empty(), b -> rowAction(slot, qty),
                        CyberButton.Style.CYAN)));
            }
        }
        // Checkout and Clear sit to the right of the 158-wide cart card drawn by renderCartLine at
        // left + 100.
        checkoutButton = addRenderableWidget(new CyberButton(left + 262, top + 192, 54, 16,
                Component.translatable("gui.blockbyte.terminal.checkout"), b -> checkout(),
                CyberButton.Style.GREEN));
        clearCartButton = addRenderableWidget(new CyberButton(left + 318, top + 192, 40, 16,
                Component.translatable("gui.blockbyte.terminal.clear"), b -> {
                    // Clearing empties the cart, so updateVisibility greys out Checkout and Clear
                    // again.
                    cart.clear();
                    updateVisibility();
                }, CyberButton.Style.RED));

        // Research rows.
        for (int i = 0; i < 4; i++) {
            // Each button acts on row + researchScroll at click time, so it follows the current
            // scroll.
            final int row = i;
            // One unlock button per visible research row, rows 36 apart from top + 50; the extra 8
            // puts the 18-high button inside the row card.
            researchButtons.add(addRenderableWidget(new CyberButton(left + 294, top + 50 + i * 36 + 8, 60, 18,
                    Component.translatable("gui.blockbyte.terminal.unlock"),
                    b -> researchUnlock(row), CyberButton.Style.GOLD)));
        }
        // Three fulfil buttons for the three visible contract rows, 48 apart, offset 13 into each
        // card.
        for (int i = 0; i < 3; i++) {
            final int row = i;
            contractButtons.add(addRenderableWidget(new CyberButton(left + 294, top + 50 + i * 48 + 13, 60, 20,
                    Component.translatable("gui.blockbyte.terminal.fulfill"),
                    b -> contractFulfill(row), CyberButton.Style.GREEN)));
        }

        // Vouchers.
        long[] notes = {1_000, 5_000, 10_000, 50_000};
        // Note amounts are in cents and laid out in a 2 x 2 grid: i % 2 picks the column (122
        // apart), i / 2 the row (22 apart); i = 3 lands in the right column of the second row.
        for (int i = 0; i < notes.length; i++) {
            final long cents = notes[i];
            voucherButtons.add(addRenderableWidget(new CyberButton(left + 114 + (i % 2) * 122,
                    top + 84 + (i / 2) * 22, 110, 20,
                    Component.translatable("gui.blockbyte.terminal.note", Fmt.bce(cents)),
                    b -> send(new WithdrawCashPayload(cents)), CyberButton.Style.GOLD)));
        }
        voucherBox = new EditBox(font, left + 114, top + 139, 110, 16,
                Component.translatable("gui.blockbyte.terminal.custom_amount"));
        voucherBox.setHint(Component.translatable("gui.blockbyte.terminal.custom_amount"));
        // Up to six digits of whole units; the print button multiplies by 100, so 999999 becomes
        // 99,999,900 cents and cannot overflow a long.
        UIHelper.filter(voucherBox, s -> s.matches("\\d{0,6}"));
        addRenderableWidget(voucherBox);
        voucherButtons.add(addRenderableWidget(new CyberButton(left + 236, top + 139, 110, 16,
                Component.translatable("gui.blockbyte.terminal.print"), b -> {
            try {
                // An empty box makes parseLong throw and is silently ignored; 0 is not sent.
                // Typing 10 sends 10 * 100 = 1000 cents, the same amount as the first preset note.
                long bce = Long.parseLong(voucherBox.getValue());
                if (bce > 0) send(new WithdrawCashPayload(bce * 100));
            } catch (NumberFormatException ignored) {
            }
        }, CyberButton.Style.CYAN)));

        // Pay a player.
        payNameBox = new EditBox(font, left + 114, top + 168, 84, 16,
                Component.translatable("gui.blockbyte.terminal.pay_name"));
        payNameBox.setHint(Component.translatable("gui.blockbyte.terminal.pay_name"));
        payNameBox.setMaxLength(16);
        // Letters, digits and underscore, up to 16 characters: the character set of Minecraft
        // player names.
        UIHelper.filter(payNameBox, s -> s.matches("[A-Za-z0-9_]{0,16}"));
        addRenderableWidget(payNameBox);
        payAmountBox = new EditBox(font, left + 202, top + 168, 60, 16,
                Component.translatable("gui.blockbyte.terminal.pay_amount"));
        payAmountBox.setHint(Component.translatable("gui.blockbyte.terminal.pay_amount"));
        // Up to seven digits with an optional point and at most two decimals; "12.5" passes, while
        // "12.345" and "1,5" are refused as they are typed.
        UIHelper.filter(payAmountBox, s -> s.matches("\\d{0,7}(\\.\\d{0,2})?"));
        addRenderableWidget(payAmountBox);
        voucherButtons.add(addRenderableWidget(new CyberButton(left + 266, top + 168, 80, 16,
                Component.translatable("gui.blockbyte.terminal.pay_send"),
                b -> confirmPay(), CyberButton.Style.GREEN)));

        // Leaderboard boards (multiplayer).
        String[] cats = {"net_worth", "mined", "hashrate", "contracts"};
        // Board buttons sit 65 apart; the stored index is clamped against the boards actually
        // received in renderLeaderboard.
        for (int i = 0; i < cats.length; i++) {
            final int cat = i;
            boardButtons.add(addRenderableWidget(new CyberButton(left + 100 + i * 65, top + 38, 63, 14,
                    Component.translatable("gui.blockbyte.leaderboard." + cats[i]),
                    b -> { boardCategory = cat; updateVisibility(); }, CyberButton.Style.STEEL)));
        }

        // Coop tab.
        initCoop(left, top);

        // The filter is built before updateVisibility, because the row buttons' visibility depends
        // on filtered.size().
        updateFilter();
        updateVisibility();
    }

    /** Short tooltip from a one-line translation key. */
    private static Tooltip tip(String key) {
        return Tooltip.create(Component.translatable(key));
    }

    /**
     * All co-op controls share the column x = left + 100 and start on rows at top + 94, 114, 134
     * and 154; updateCoopWidgets later moves some of them depending on the player's role.
     */
    private void initCoop(int left, int top) {
        coopAcceptBtns.clear();
        coopDeclineBtns.clear();
        coopRemoveBtns.clear();
        int x = left + 100;
        coopNameBox = new EditBox(font, x, top + 94, 110, 16,
                Component.translatable("gui.blockbyte.terminal.pay_name"));
        coopNameBox.setHint(Component.translatable("gui.blockbyte.terminal.pay_name"));
        coopNameBox.setMaxLength(16);
        UIHelper.filter(coopNameBox, v -> v.matches("[A-Za-z0-9_]{0,16}"));
        addRenderableWidget(coopNameBox);
        coopInviteBtn = addRenderableWidget(new CyberButton(x + 114, top + 94, 70, 16,
                Component.translatable("gui.blockbyte.coop.invite"), b -> {
            // Invite and kick both use the trimmed name box; nothing is sent while it is empty.
            String name = coopNameBox.getValue().trim();
            if (!name.isEmpty()) send(new CoopActionPayload(CoopActionPayload.INVITE, name, 0));
        }, CyberButton.Style.GREEN));
        coopInviteBtn.setTooltip(tip("tip.blockbyte.coop.invite"));
        coopKickBtn = addRenderableWidget(new CyberButton(x + 188, top + 94, 70, 16,
                Component.translatable("gui.blockbyte.coop.kick"), b -> {
            String name = coopNameBox.getValue().trim();
            if (!name.isEmpty()) send(new CoopActionPayload(CoopActionPayload.KICK, name, 0));
        }, CyberButton.Style.RED));
        coopKickBtn.setTooltip(tip("tip.blockbyte.coop.kick"));

        coopAmountBox = new EditBox(font, x, top + 114, 110, 16,
                Component.translatable("gui.blockbyte.terminal.pay_amount"));
        coopAmountBox.setHint(Component.translatable("gui.blockbyte.terminal.pay_amount"));
        UIHelper.filter(coopAmountBox, v -> v.matches("\\d{0,7}(\\.\\d{0,2})?"));
        addRenderableWidget(coopAmountBox);
        coopDepositBtn = addRenderableWidget(new CyberButton(x + 114, top + 114, 70, 16,
                Component.translatable("gui.blockbyte.coop.deposit"), b -> {
            try {
                // Converts the typed amount to cents, rounding: "12.34" becomes 1234 and "5."
                // becomes 500. Empty input or a lone "." throws and is ignored, and a zero amount
                // is not sent.
                long cents = Math.round(Double.parseDouble(coopAmountBox.getValue()) * 100);
                if (cents > 0) send(new CoopActionPayload(CoopActionPayload.DEPOSIT, "", cents));
            } catch (NumberFormatException ignored) {
            }
        }, CyberButton.Style.CYAN));
        coopDepositBtn.setTooltip(tip("tip.blockbyte.coop.deposit"));
        coopPayoutBtn = addRenderableWidget(new CyberButton(x + 188, top + 114, 70, 16,
                Component.translatable("gui.blockbyte.coop.payout"),
                b -> send(new CoopActionPayload(CoopActionPayload.PAYOUT, "", 0)),
                CyberButton.Style.GOLD));
        coopPayoutBtn.setTooltip(tip("tip.blockbyte.coop.payout"));

        coopRuleBtn = addRenderableWidget(new CyberButton(x, top + 134, 127, 16, Component.empty(),
                b -> {
            // Sends the rule after the current one, wrapping from WALLET to EQUAL; an unknown rule
            // gives indexOf -1, so (-1 + 1) % 3 picks EQUAL.
            CoopInfoPayload info = BlockByteClientState.coop;
            if (info == null) return;
            int i = Arrays.asList(RULES).indexOf(info.rule());
            send(new CoopActionPayload(CoopActionPayload.SET_RULE,
                    RULES[(i + 1) % RULES.length], 0));
        }, CyberButton.Style.GOLD));
        coopRuleBtn.setTooltip(tip("tip.blockbyte.coop.rule"));

        coopAccessBtn = addRenderableWidget(new CyberButton(x + 131, top + 134, 127, 16,
                Component.empty(), b -> {
            CoopInfoPayload info = BlockByteClientState.coop;
            // With no co-op info the current mode is taken as COOP, so the request asks for PUBLIC
            // next; PUBLIC wraps to PRIVATE.
            String cur = info == null ? "COOP" : info.access();
            int i = Arrays.asList(ACCESS_MODES).indexOf(cur);
            send(new CoopActionPayload(CoopActionPayload.SET_ACCESS,
                    ACCESS_MODES[(i + 1) % ACCESS_MODES.length], 0));
        }, CyberButton.Style.STEEL));
        coopAccessBtn.setTooltip(tip("tip.blockbyte.access"));

        coopLeaveBtn = addRenderableWidget(new CyberButton(x, top + 154, 127, 16,
                Component.translatable("gui.blockbyte.coop.leave"), b -> {
            // Ask before leaving (or disbanding, for the owner).
            Minecraft mc = Minecraft.getInstance();
            // The owner sees disband wording instead of leave wording; the same LEAVE action is
            // sent either way.
            boolean owner = BlockByteClientState.coop != null && BlockByteClientState.coop.isOwner();
            // Must come before setScreen, because swapping screens calls removed(), which would
            // otherwise tell the server the terminal closed.
            this.markReplaced();
            mc.gui.setScreen(new ConfirmScreen(ok -> {
                if (ok) send(new CoopActionPayload(CoopActionPayload.LEAVE, "", 0));
                // Both answers return to this same instance, which re-runs init and so clears the
                // replaced flag.
                mc.gui.setScreen(this);
            },
                    Component.translatable(owner ? "gui.blockbyte.coop.disband" : "gui.blockbyte.coop.leave"),
                    Component.translatable(owner
                            ? "gui.blockbyte.coop.disband_confirm" : "gui.blockbyte.coop.leave_confirm")));
        }, CyberButton.Style.RED));
        coopLeaveBtn.setTooltip(tip("tip.blockbyte.coop.leave"));

        for (int i = 0; i < 3; i++) {
            final int idx = i;
            // Invitation rows start at top + 150 and are 18 apart, next to the invite cards
            // renderCoop draws at x.
            int ry = top + 150 + i * 18;
            coopAcceptBtns.add(addRenderableWidget(new CyberButton(x + 130, ry, 62, 15,
                    Component.translatable("message.blockbyte.coop.accept_button"),
                    b -> inviteAction(idx, CoopActionPayload.ACCEPT), CyberButton.Style.GREEN)));
            coopDeclineBtns.add(addRenderableWidget(new CyberButton(x + 196, ry, 62, 15,
                    Component.translatable("message.blockbyte.coop.decline_button"),
                    b -> inviteAction(idx, CoopActionPayload.DECLINE), CyberButton.Style.RED)));
        }
        initCoopRemoveButtons(left, top);
    }

    /** Member chips (x, y) in the owner panel — 3 columns; shared between
     *  button placement and rendering. */
    private static int chipX(int left, int i) {
        // Chip i sits in column i % 3, 87 apart; i = 4 gives column 1, so x = left + 187.
        return left + 100 + (i % 3) * CHIP_STEP;
    }

    private static int chipY(int top, int i) {
        // Chip i sits in row i / 3, 18 apart from top + 176; i = 4 gives row 1, so y = top + 194.
        return top + 176 + (i / 3) * 18;
    }

    private void initCoopRemoveButtons(int left, int top) {
        // Each remove button is placed at its chip's right end (chip x + 84 - 14) and 2 pixels
        // down, using the same chipX/chipY that renderCoop uses to draw the chips.
        for (int i = 0; i < COOP_CHIPS; i++) {
            final int idx = i;
            CyberButton b = new CyberButton(chipX(left, i) + CHIP_W - 14,
                    chipY(top, i) + 2, 12, 12,
                    Component.translatable("gui.blockbyte.close_x"),
                    btn -> confirmRemove(idx), CyberButton.Style.RED);
            b.setTooltip(tip("tip.blockbyte.coop.remove"));
            coopRemoveBtns.add(addRenderableWidget(b));
        }
    }

    /** Asks the owner to confirm removing the member on chip {@code idx}. */
    private void confirmRemove(int idx) {
        CoopInfoPayload info = BlockByteClientState.coop;
        // Only the owner may remove, and chip idx maps to members index idx + 1 (entry 0 never
        // gets a chip); with three members idx 0 and 1 pass and idx 2 returns.
        if (info == null || !info.isOwner() || idx + 1 >= info.members().size()) return;
        // The name is captured before the dialog opens, so the KICK sent on confirm names the
        // member shown in the prompt even if the list changes meanwhile.
        String name = info.members().get(idx + 1);
        Minecraft mc = Minecraft.getInstance();
        this.markReplaced();
        mc.gui.setScreen(new ConfirmScreen(ok -> {
            if (ok) send(new CoopActionPayload(CoopActionPayload.KICK, name, 0));
            mc.gui.setScreen(this);
        },
                Component.translatable("gui.blockbyte.coop.remove_title"),
                Component.translatable("gui.blockbyte.coop.remove_confirm", name)));
    }

    /** Accept/decline a pending invitation by slot (the list may drain from
     *  the server side mid-screen, so guard each click). */
    private void inviteAction(int idx, int action) {
        CoopInfoPayload info = BlockByteClientState.coop;
        // The slot index is checked against the current invitation list at click time, so a list
        // that has since shrunk sends nothing.
        if (info != null && idx < info.invites().size()) {
            send(new CoopActionPayload(action, info.invites().get(idx), 0));
        }
    }

    /** Visibility, contents and positions for the Coop tab. Called from
     *  {@link #updateVisibility()} and on tick while the tab is open. */
    private void updateCoopWidgets() {
        // The co-op widgets do not exist until initCoop has run, so nothing is touched before
        // that.
        if (coopNameBox == null) return;
        boolean tab = activeTab == 7;
        CoopInfoPayload info = BlockByteClientState.coop;
        // Three roles drive the layout: outside a co-op (name box, invite and access shown),
        // member (deposit, access and leave) and owner (every control).
        boolean in = info != null && info.inCoop();
        boolean owner = in && info.isOwner();

        coopNameBox.visible = tab && (!in || owner);
        coopInviteBtn.visible = tab && (!in || owner);
        coopKickBtn.visible = tab && owner;
        coopAmountBox.visible = tab && in;
        coopDepositBtn.visible = tab && in;
        coopPayoutBtn.visible = tab && owner;
        coopRuleBtn.visible = tab && owner;
        coopAccessBtn.visible = tab;
        coopLeaveBtn.visible = tab && in;

        // Non-owners' rows slide up.
        int row0 = coopNameBox.getY();
        // Positions are relative to the name box row (top + 94). Owner: amount row top + 114,
        // access beside rule at top + 134, leave at top + 154. Anyone else: amount moves up to top
        // + 94, access to top + 114, leave to top + 134.
        int amountY = owner ? row0 + 20 : row0;
        coopAmountBox.setY(amountY);
        coopDepositBtn.setY(amountY);
        coopPayoutBtn.setY(amountY);
        // Access sits beside the rule button for owners and takes its place
        // otherwise; leave goes on the row below.
        coopAccessBtn.setX(owner ? coopRuleBtn.getX() + 131 : coopRuleBtn.getX());
        coopAccessBtn.setY(owner ? row0 + 40 : row0 + 20);
        coopLeaveBtn.setY(owner ? row0 + 60 : row0 + 40);
        coopLeaveBtn.setMessage(Component.translatable(
                owner ? "gui.blockbyte.coop.disband" : "gui.blockbyte.coop.leave"));

        // Labels come from the synced rule and access strings lower-cased into translation keys;
        // without info the access button shows the COOP label, matching the COOP default its click
        // handler assumes.
        if (info != null) {
            coopRuleBtn.setMessage(Component.translatable("gui.blockbyte.coop.rule_button",
                    Component.translatable("gui.blockbyte.coop.rule."
                            + info.rule().toLowerCase(Locale.ROOT))));
            coopAccessBtn.setMessage(Component.translatable("gui.blockbyte.access.button",
                    Component.translatable("gui.blockbyte.access."
                            + info.access().toLowerCase(Locale.ROOT))));
        } else {
            coopAccessBtn.setMessage(Component.translatable("gui.blockbyte.access.button",
                    Component.translatable("gui.blockbyte.access.coop")));
        }

        // Invitations: Accept/Decline pairs, visible only while pending.
        int invites = info != null && !in ? info.invites().size() : 0;
        // Invitations only count while the player is outside a co-op, and only the first three get
        // buttons; pairs beyond the count are hidden.
        for (int i = 0; i < 3; i++) {
            coopAcceptBtns.get(i).visible = tab && i < invites;
            coopDeclineBtns.get(i).visible = tab && i < invites;
        }

        // Member chips: removable for the owner.
        int others = owner ? info.members().size() - 1 : 0;
        // Only the owner sees remove buttons, one per member after the first; with more than six
        // other members the extra ones get no chip or button.
        for (int i = 0; i < coopRemoveBtns.size(); i++) {
            coopRemoveBtns.get(i).visible = tab && i < others;
        }
    }

    /** Validate the pay inputs and ask for confirmation before sending. */
    private void confirmPay() {
        // Name and amount are both validated before any prompt appears; the amount goes to cents
        // as in deposit, so "0.5" becomes 50.
        String name = payNameBox.getValue().trim();
        long cents;
        try {
            cents = Math.round(Double.parseDouble(payAmountBox.getValue()) * 100);
        } catch (NumberFormatException e) {
            return; // nothing typed yet / not a number
        }
        // A blank name or an amount that rounds to 0 cents, such as "0.004", returns without a
        // prompt.
        if (name.isEmpty() || cents <= 0) return;
        Minecraft mc = Minecraft.getInstance();
        // The confirm modal replaces the terminal: the server must not hear a
        // CloseScreenPayload while the player is reading the prompt.
        this.markReplaced();
        mc.gui.setScreen(new ConfirmScreen(ok -> {
            // The name and amount are captured when the dialog opens; editing the boxes meanwhile
            // does not change what is sent.
            if (ok) send(new PayPayload(name, cents));
            mc.gui.setScreen(this);
        },
                Component.translatable("gui.blockbyte.terminal.pay_confirm_title"),
                Component.translatable("gui.blockbyte.terminal.pay_confirm", Fmt.bce(cents), name)));
    }

    private Component modeLabel() {
        return Component.translatable(sellMode ? "gui.blockbyte.terminal.mode_sell"
                : "gui.blockbyte.terminal.mode_buy");
    }

    private Component categoryLabel() {
        // -1 shows the all-categories label; any other index is looked up in
        // ShopCatalog.CATEGORIES to form the key.
        return categoryIndex < 0
                ? Component.translatable("gui.blockbyte.category.all")
                : Component.translatable("gui.blockbyte.category." + ShopCatalog.CATEGORIES.get(categoryIndex));
    }

    /**
     * Opening the leaderboard or co-op tab asks the server for fresh data each time; the other
     * tabs draw whatever state has already been synced.
     */
    private void setTab(int tab) {
        activeTab = tab;
        if (tab == 6) send(new RequestLeaderboardPayload());
        if (tab == 7) send(new CoopActionPayload(CoopActionPayload.REFRESH, "", 0));
        updateVisibility();
    }

    /** Memoised display stack for a catalog id. */
    private ItemStack stackFor(String id) {
        // Unparseable ids and ids missing from the item registry become an AIR stack, which is
        // cached as well, so each id is resolved once per screen instance.
        return stackCache.computeIfAbsent(id, k -> {
            Identifier rl = Identifier.tryParse(k);
            Item item = rl == null ? Items.AIR
                    : BuiltInRegistries.ITEM.getOptional(rl).orElse(Items.AIR);
            return new ItemStack(item);
        });
    }

    /** Pristine units of a commodity the local player carries (sell-side feed). */
    private int carried(ShopCatalog.Commodity c) {
        Minecraft mc = Minecraft.getInstance();
        // With no local player nothing is carried, so in sell mode every item is filtered out.
        if (mc.player == null) return 0;
        Item item = stackFor(c.itemId()).getItem();
        // An AIR stack means the id did not resolve, so it counts as none carried instead of
        // counting air.
        return item == Items.AIR ? 0
                : InventoryUtil.countPristine(mc.player, item);
    }

    private void updateFilter() {
        // Rebuilds the list of catalog indices from scratch; rows, prices and actions all look
        // items up through filtered.get(scroll + row).
        filtered.clear();
        List<ShopCatalog.Commodity> all = ShopCatalog.getCatalog();
        for (int i = 0; i < all.size(); i++) {
            ShopCatalog.Commodity c = all.get(i);
            // The category test compares the commodity's category string with the selected entry
            // of CATEGORIES.
            if (categoryIndex >= 0 && !c.category().equals(ShopCatalog.CATEGORIES.get(categoryIndex))) continue;
            // In sell mode this scans the inventory once per catalog item through carried().
            if (sellMode && carried(c) <= 0) continue; // sell only what you carry
            // A query matches either the lower-cased display name or the raw item id; "iron" would
            // match a name such as "Iron Ingot" or an id containing "iron".
            if (!searchQuery.isEmpty()
                    && !stackFor(c.itemId()).getHoverName().getString().toLowerCase(Locale.ROOT).contains(searchQuery)
                    && !c.itemId().contains(searchQuery)) continue;
            filtered.add(i);
        }
        // Keeps the scroll valid for the new list: with 12 matches and scroll 10 the limit is 12 -
        // 5 = 7, so scroll becomes 7; with 3 matches it becomes 0.
        shopScroll = Math.max(0, Math.min(shopScroll, Math.max(0, filtered.size() - SHOP_ROWS)));
    }

    private void updateVisibility() {
        // Only the active tab's nav button is drawn as selected.
        for (int i = 0; i < navButtons.size(); i++) navButtons.get(i).setSelected(i == activeTab);

        for (CyberButton b : marketButtons) b.visible = activeTab == 0;
        MarketSimulation.Resolution[] res = MarketSimulation.Resolution.values();
        // chartButtons and Resolution.values() share the same order, so index i marks the selected
        // resolution.
        for (int i = 0; i < chartButtons.size(); i++) {
            chartButtons.get(i).visible = activeTab == 0;
            chartButtons.get(i).setSelected(res[i] == chartResolution);
        }

        boolean shop = activeTab == 1;
        searchBox.visible = shop;
        modeButton.visible = shop;
        categoryButton.visible = shop;
        // Checkout and Clear are hidden in sell mode; their active state follows the cart even
        // while hidden.
        checkoutButton.visible = shop && !sellMode;
        clearCartButton.visible = shop && !sellMode;
        checkoutButton.active = !cart.isEmpty();
        clearCartButton.active = !cart.isEmpty();

        // In sell mode the third button becomes sell-all; in buy mode all three add to the cart,
        // each label given its quantity.
        String[] labels = sellMode
                ? new String[]{"gui.blockbyte.terminal.sell_n", "gui.blockbyte.terminal.sell_n", "gui.blockbyte.terminal.sell_all"}
                : new String[]{"gui.blockbyte.terminal.add_n", "gui.blockbyte.terminal.add_n", "gui.blockbyte.terminal.add_n"};
        int[] qtys = {1, 8, 64};
        for (int row = 0; row < SHOP_ROWS; row++) {
            // A row's buttons show only on the catalog tab and only if an item fills that row at
            // the current scroll.
            boolean has = shop && (shopScroll + row < filtered.size());
            int carried = has && sellMode
                    ? carried(ShopCatalog.getCatalog().get(filtered.get(shopScroll + row))) : 0;
            for (int k = 0; k < 3; k++) {
                CyberButton b = shopRowButtons.get(row * 3 + k);
                b.visible = has;
                b.setMessage(Component.translatable(labels[k], qtys[k]));
                // In buy mode every row button stays active; in sell mode a fixed quantity needs
                // that many carried and sell-all needs at least one. Carrying 5 enables 1 and
                // sell-all but not 8.
                b.setStyle(sellMode ? CyberButton.Style.RED : CyberButton.Style.CYAN);
                // Sell buttons grey out past what you carry.
                b.active = !sellMode || (k == 2 ? carried > 0 : carried >= qtys[k]);
                // Only the sell-all button carries a tooltip; in buy mode it is cleared.
                if (k == 2) b.setTooltip(sellMode ? tip("tip.blockbyte.terminal.sell_all") : null);
            }
        }

        // Voucher buttons and all three input boxes are shown only on the vouchers tab.
        boolean vouchers = activeTab == 5;
        for (CyberButton b : voucherButtons) b.visible = vouchers;
        voucherBox.visible = vouchers;
        payNameBox.visible = vouchers;
        payAmountBox.visible = vouchers;

        // Leaderboard: tabs in multiplayer; solo shows records, no boards.
        for (int i = 0; i < boardButtons.size(); i++) {
            // Board buttons stay visible while no leaderboard has arrived; they hide once a solo
            // leaderboard is received.
            boardButtons.get(i).visible = activeTab == 6
                    && (BlockByteClientState.leaderboard == null || !BlockByteClientState.leaderboard.solo());
            boardButtons.get(i).setSelected(i == boardCategory);
        }

        // These three handle their own tab checks and also run from tick.
        updateResearchButtons();
        updateContractButtons();
        updateCoopWidgets();
    }

    /** Refreshes the sell row buttons' active state from the carried amounts
     *  without rebuilding the widgets. */
    private void updateShopButtonsActive() {
        // Called from tick only while sell mode is on, so it skips the buy-mode check and only
        // recomputes active states from freshly counted inventory; the loop stops at the last
        // filtered item.
        int[] qtys = {1, 8, 64};
        for (int row = 0; row < SHOP_ROWS && shopScroll + row < filtered.size(); row++) {
            int carried = carried(ShopCatalog.getCatalog().get(filtered.get(shopScroll + row)));
            for (int k = 0; k < 3; k++) {
                shopRowButtons.get(row * 3 + k).active = k == 2 ? carried > 0 : carried >= qtys[k];
            }
        }
    }

    private void updateResearchButtons() {
        // Four visible rows, each showing node researchScroll + i.
        List<ResearchNode> all = ResearchNode.getAll();
        for (int i = 0; i < 4; i++) {
            CyberButton btn = researchButtons.get(i);
            int idx = researchScroll + i;
            // The unlock button hides off the research tab, past the end of the node list, and for
            // nodes already unlocked.
            if (activeTab != 3 || idx >= all.size() || BlockByteClientState.hasUnlocked(all.get(idx).getId())) {
                btn.visible = false;
                continue;
            }
            ResearchNode node = all.get(idx);
            btn.visible = true;
            // A node with no prerequisite is always available; otherwise the prerequisite must be
            // unlocked.
            boolean reqMet = node.getPrerequisiteId() == null || BlockByteClientState.hasUnlocked(node.getPrerequisiteId());
            // Unlock is clickable only when the prerequisite is met and engineering XP covers the
            // cost; the label shows the XP cost.
            btn.active = reqMet && BlockByteClientState.engineeringXp >= node.getCostXp();
            btn.setMessage(Component.translatable("gui.blockbyte.terminal.unlock_cost", node.getCostXp()));
        }
    }

    private void updateContractButtons() {
        // Contract buttons read the synced contract list directly.
        List<SyncContractsPayload.ContractEntry> list = BlockByteClientState.corporateContracts;
        for (int i = 0; i < 3; i++) {
            CyberButton btn = contractButtons.get(i);
            int idx = contractScroll + i;
            // Completed contracts and rows past the end of the list show no fulfil button.
            btn.visible = activeTab == 4 && idx < list.size() && !list.get(idx).completed();
        }
    }

    // ── Actions ─────────────────────────────────────────────────────────────

    /**
     * Row quick-buttons. In buy mode the quantity is added to the cart line
     * (capped at 1000 per line, 16 lines). In sell mode that many are sold;
     * the last button sells everything carried, up to 1000.
     */
    private void rowAction(int slot, int qty) {
        // The clicked row is resolved through the current scroll and filter at click time.
        int idx = shopScroll + slot;
        if (idx >= filtered.size()) return;
        ShopCatalog.Commodity c = ShopCatalog.getCatalog().get(filtered.get(idx));
        if (sellMode) {
            int carried = carried(c);
            // The third button (qty 64) sells everything carried capped at
            // TradeService.MAX_QUANTITY; carrying 37 sells 37. Fixed quantities are sent only if
            // that many are carried.
            int n = qty == 64 ? Math.min(carried, TradeService.MAX_QUANTITY) : qty;
            if (n > 0 && n <= carried) send(new SellShopItemPayload(c.itemId(), n));
        } else {
            // A new item is refused once the cart holds CheckoutPayload.MAX_LINES lines; items
            // already in the cart can still grow.
            if (!cart.containsKey(c.itemId()) && cart.size() >= CheckoutPayload.MAX_LINES) return;
            // Repeated clicks add up, capped per line: with a line already at MAX_QUANTITY - 10,
            // adding 64 leaves it at MAX_QUANTITY.
            cart.merge(c.itemId(), qty, (a, b) -> Math.min(TradeService.MAX_QUANTITY, a + b));
            updateVisibility();
        }
    }

    private void checkout() {
        // Lines go out in the order items were first added, kept by the LinkedHashMap; the cart is
        // cleared right after sending, without waiting for any reply.
        if (cart.isEmpty()) return;
        List<CheckoutPayload.Line> lines = new ArrayList<>();
        cart.forEach((id, qty) -> lines.add(new CheckoutPayload.Line(id, qty)));
        send(new CheckoutPayload(lines));
        cart.clear();
        updateVisibility();
    }

    /** Step the order draft by 2% of spot (at least 0.01), kept between just
     *  above spot and three times spot. The draft always clears spot — a
     *  click must never read as a cancel. */
    private void nudgeOrder(int dir) {
        // Without a spot price there is nothing to step from, so nothing changes.
        double price = BlockByteClientState.bbyPrice;
        if (price <= 0) return;
        // A draft at or below spot first jumps to 110% of spot, rounded to cents.
        if (orderDraft <= price) orderDraft = Math.round(price * 1.10 * 100) / 100.0;
        // Example with spot 2.00: the draft becomes 2.20, the step is 2% of 2.00 = 0.04, so plus
        // gives 2.24 and minus gives 2.16. With spot 0.10 the 2% rounds to 0.00 and the 0.01 floor
        // applies.
        double step = Math.max(0.01, Math.round(price * 0.02 * 100) / 100.0);
        orderDraft = Math.round((orderDraft + dir * step) * 100) / 100.0;
        // Clamped between spot + 0.01 and 3 x spot; for spot 2.00 that is 2.01 to 6.00.
        orderDraft = Math.max(price + 0.01, Math.min(price * 3.0, orderDraft));
    }

    /** Sells the given fraction of held BBY, floored to six decimals. */
    private void sellPercent(double pct) {
        // Flooring to six decimals keeps the request at or under the held amount: holding
        // 1.2345678 BBY, sell-half sends 0.617283.
        double amount = Math.floor(BlockByteClientState.bby * pct * 1e6) / 1e6;
        if (amount > 0) send(new SellBbyPayload(amount));
    }

    private void researchUnlock(int row) {
        // The node index follows the current research scroll; a row past the end sends nothing.
        int idx = researchScroll + row;
        List<ResearchNode> all = ResearchNode.getAll();
        if (idx < all.size()) send(new ResearchActionPayload(all.get(idx).getId()));
    }

    private void contractFulfill(int row) {
        // Row plus contract scroll picks the contract; only its id is sent.
        int idx = contractScroll + row;
        List<SyncContractsPayload.ContractEntry> list = BlockByteClientState.corporateContracts;
        if (idx < list.size()) send(new ContractActionPayload(list.get(idx).id()));
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        // A wheel turned down (negative vertical) scrolls one row forward; up scrolls back; purely
        // horizontal scrolling falls through to the superclass.
        int dir = vertical < 0 ? 1 : (vertical > 0 ? -1 : 0);
        if (dir != 0) {
            // Each list is clamped to its own visible-row count: 5 catalog rows, 4 research rows
            // and 3 contract rows.
            if (activeTab == 1) shopScroll = clamp(shopScroll + dir, filtered.size() - SHOP_ROWS);
            else if (activeTab == 3) researchScroll = clamp(researchScroll + dir, ResearchNode.getAll().size() - 4);
            else if (activeTab == 4) contractScroll = clamp(contractScroll + dir, BlockByteClientState.corporateContracts.size() - 3);
            // Any vertical scroll is consumed, even on tabs without a list, and visibility is
            // refreshed so buttons follow the new rows.
            updateVisibility();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontal, vertical);
    }

    private static int clamp(int v, int max) {
        // A negative max (fewer items than rows) collapses to 0, so v always ends up between 0 and
        // max(0, max).
        return Math.max(0, Math.min(v, Math.max(0, max)));
    }

    /** Set when the terminal swaps itself for another screen (vanilla
     *  ConfirmScreen) — that is not a close, so the server must not hear it. */
    private boolean replaced = false;

    /** Call right before replacing this terminal with a sub-screen. */
    public void markReplaced() {
        // Must be set before the screen is swapped, since the swap triggers removed().
        replaced = true;
    }

    @Override
    public void removed() {
        // The superclass runs first; the close notice follows.
        super.removed();
        // Tell the server the terminal closed, unless it was only replaced by
        // a sub-screen or there is no connection left.
        if (!replaced && Minecraft.getInstance().getConnection() != null) {
            // Skipped after markReplaced and when the connection is gone, such as while
            // disconnecting.
            send(new CloseScreenPayload());
        }
    }

    @Override
    public void tick() {
        // Each open tab re-runs its refresh every tick, so buttons follow data synced while the
        // screen is open.
        super.tick();
        if (activeTab == 3) updateResearchButtons();
        if (activeTab == 4) updateContractButtons();
        if (activeTab == 7) updateCoopWidgets();
        // The sell catalog follows your inventory, refreshed every 10 ticks.
        if (activeTab == 1 && sellMode && ++sellRefresh % 10 == 0) {
            // A copy is taken so the rebuilt list can be compared with the old one.
            List<Integer> before = new ArrayList<>(filtered);
            updateFilter();
            // A changed list needs a full refresh of labels and visibility; an unchanged one only
            // needs the active states updated from the new counts.
            if (!before.equals(filtered)) updateVisibility();
            else updateShopButtonsActive();
        }
        // Boards go away while a solo leaderboard is showing.
        if (activeTab == 6) {
            // Same rule as updateVisibility, re-applied each tick so the board buttons hide once a
            // solo leaderboard arrives.
            boolean solo = BlockByteClientState.leaderboard != null && BlockByteClientState.leaderboard.solo();
            for (CyberButton b : boardButtons) b.visible = !solo;
        }
    }

    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Only the transparent background is drawn behind the panel.
        extractTransparentBackground(g);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        int left = (this.width - WIDTH) / 2, top = (this.height - HEIGHT) / 2;
        // The window frame is drawn first; header, tab content and then widgets draw over it.
        UIHelper.window(g, font, left, top, WIDTH, HEIGHT, null);

        // Header card: coin icon + title, and a balance pill; the level tag
        // is drawn only when it fits beside it.
        int hx = left + 12, hy = top + HEADER_Y, hw = WIDTH - 46;
        // The header card is WIDTH - 46 = 334 wide, ending before the close button.
        UIHelper.inset(g, hx, hy, hw, HEADER_H);
        g.item(stackFor("blockbyte:bby_coin"), hx + 3, hy + 2);
        g.text(font, title, hx + 22, hy + 6, UIHelper.ACCENT_CYAN, false);
        Component lvl = Component.translatable("gui.blockbyte.terminal.level", BlockByteClientState.engineeringLevel);
        // The level tag would start 8 pixels after the title.
        int lvlX = hx + 22 + font.width(title) + 8;
        Component bal = Component.translatable("gui.blockbyte.terminal.balance",
                Fmt.bce(BlockByteClientState.cashCents), Fmt.num(BlockByteClientState.bby, 6));
        // The level tag is drawn only if it ends at least 8 pixels before the right-aligned
        // balance text.
        if (lvlX + font.width(lvl) + 8 <= hx + hw - 6 - font.width(bal)) {
            UIHelper.stat(g, font, lvl, lvlX, hy + 6, UIHelper.ACCENT_GREEN,
                    "tip.blockbyte.terminal.level", mouseX, mouseY);
        }
        g.text(font, bal, hx + hw - 6 - font.width(bal), hy + 6, UIHelper.ACCENT_GOLD, false);
        // The balance tooltip hit box covers the balance text's width and the full header height.
        if (UIHelper.inside(mouseX, mouseY, hx + hw - 6 - font.width(bal), hy, font.width(bal), HEADER_H)) {
            UIHelper.tip(g, font, Component.translatable("tip.blockbyte.terminal.balance"), mouseX, mouseY);
        }

        // Only the active tab's panel is drawn.
        switch (activeTab) {
            case 0 -> renderMarket(g, left, top, mouseX, mouseY);
            case 1 -> renderShop(g, left, top, mouseX, mouseY);
            case 2 -> renderPower(g, left, top, mouseX, mouseY);
            case 3 -> renderResearch(g, left, top, mouseX, mouseY);
            case 4 -> renderContracts(g, left, top, mouseX, mouseY);
            case 5 -> renderVouchers(g, left, top);
            case 6 -> renderLeaderboard(g, left, top);
            case 7 -> renderCoop(g, left, top, mouseX, mouseY);
            default -> {
            }
        }
        // The superclass call comes last, after the panel and tab content.
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    /** Candle data of the selected resolution from the client snapshot. */
    private float[] candles() {
        // HOUR is the default branch, so any resolution other than DAY and WEEK reads the hourly
        // candles.
        return switch (chartResolution) {
            case DAY -> BlockByteClientState.candlesDay;
            case WEEK -> BlockByteClientState.candlesWeek;
            default -> BlockByteClientState.candlesHour;
        };
    }

    private void renderMarket(GuiGraphicsExtractor g, int left, int top, int mouseX, int mouseY) {
        // Content column used by every tab: x = left + 100 and 258 wide.
        int x = left + 100, y = top + 38, w = 258;
        float[] data = candles();

        // Price card: spot price (halving info in its tooltip) and the change
        // since the first candle.
        UIHelper.drawCardWithAccent(g, x, y, w, 40, UIHelper.BG_CARD, UIHelper.BORDER_SUBTLE, UIHelper.ACCENT_GOLD);
        Component priceLabel = Component.translatable("gui.blockbyte.terminal.price");
        g.text(font, priceLabel, x + 7, y + 5, UIHelper.TEXT_MUTED, false);
        String priceText = Fmt.price(BlockByteClientState.bbyPrice);
        UIHelper.drawScaledText(g, font, priceText, x + 7, y + 19, 1.5f, UIHelper.TEXT_PRIMARY);
        // Hovering the price card shows the spot tooltip plus the halving line; a negative
        // blocks-until-halving count selects the done variant.
        if (UIHelper.inside(mouseX, mouseY, x + 4, y + 2, 92, 36)) {
            Component halving = BlockByteClientState.blocksUntilHalving < 0
                    ? Component.translatable("gui.blockbyte.terminal.halving_done", BlockByteClientState.halvingCount)
                    : Component.translatable("gui.blockbyte.terminal.halving",
                    BlockByteClientState.blocksUntilHalving, BlockByteClientState.halvingCount);
            UIHelper.tip(g, font, Component.translatable("tip.blockbyte.terminal.spot")
                    .append("\n").append(halving), mouseX, mouseY);
        }
        // Needs at least two candles (8 floats); the change compares spot with the first candle's
        // open: open 2.00 and spot 2.10 give +5.0%, and a zero open shows 0.0%.
        if (data.length >= 8) {
            double first = data[0];
            double change = first > 0 ? (BlockByteClientState.bbyPrice - first) / first * 100.0 : 0.0;
            boolean up = change >= 0;
            Component pill = Component.literal((up ? "+" : "") + Fmt.num(change, 1) + "%");
            g.text(font, pill, x + 10 + font.width(priceLabel), y + 5,
                    up ? UIHelper.ACCENT_GREEN : UIHelper.ACCENT_RED, false);
        }
        // Held BBY; the tooltip shows what it is worth.
        Component bbyLabel = Component.translatable("gui.blockbyte.terminal.your_bby");
        g.text(font, bbyLabel, x + 100, y + 5, UIHelper.TEXT_MUTED, false);
        String bby = Fmt.num(BlockByteClientState.bby, 6);
        UIHelper.drawScaledText(g, font, bby, x + 100, y + 19,
                font.width(bby) * 1.5f <= 80 ? 1.5f : 1.0f, UIHelper.ACCENT_GOLD);
        if (UIHelper.inside(mouseX, mouseY, x + 98, y + 2, 84, 36)) {
            // Worth in cents, rounded: 0.5 BBY at a price of 2.10 gives 105.
            long worth = Math.round(BlockByteClientState.bby * BlockByteClientState.bbyPrice * 100);
            UIHelper.tip(g, font, Component.translatable("tip.blockbyte.terminal.your_bby",
                    Fmt.bce(worth)), mouseX, mouseY);
        }

        // Active market event headline under the price card.
        MarketSimulation.MarketEventType[] events = MarketSimulation.MarketEventType.values();
        // The synced event index is clamped into the enum's range, so an out-of-range value picks
        // the first or last event instead of throwing.
        MarketSimulation.MarketEventType ev = events[Math.max(0,
                Math.min(events.length - 1, BlockByteClientState.marketEvent))];
        int row2 = y + 44;
        if (ev != MarketSimulation.MarketEventType.NORMAL) {
            Component headline = Component.translatable(ev.translationKey());
            // The headline is cut to the column width; the tooltip key is built from the event's
            // enum name.
            String shown = font.plainSubstrByWidth(headline.getString(), w);
            g.text(font, shown, x + 2, row2 + 2,
                    UIHelper.colorOf(ev.color, UIHelper.TEXT_PRIMARY), false);
            if (UIHelper.inside(mouseX, mouseY, x, row2, font.width(shown) + 4, 12)) {
                UIHelper.tip(g, font, Component.translatable(
                        "market.blockbyte.tip." + ev.name().toLowerCase(Locale.ROOT)), mouseX, mouseY);
            }
        }

        // Candlestick chart: framed card, right-side price axis with faint
        // gridlines, candles in a scissored plot area.
        int chartX = x, chartY = row2 + 14, chartW = w, chartH = 80;
        UIHelper.drawCard(g, chartX, chartY, chartW, chartH, 0xFF090D14, UIHelper.BORDER_SUBTLE);
        // Candles are packed four floats each as open, high, low, close; n counts complete
        // candles, so leftover floats are ignored.
        int n = data.length / 4;
        if (n >= 1) {
            // The vertical range runs from the lowest low to the highest high.
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
            for (int i = 0; i < n; i++) {
                min = Math.min(min, data[i * 4 + 2]);
                max = Math.max(max, data[i * 4 + 1]);
            }
            // A flat market still gets an axis: the range is widened to at least 1% of the price.
            double pad = (Math.max(max * 0.01, 1e-6) - (max - min)) / 2;
            // Widens a narrow range to 1% of max: max 100 and min 99.8 give pad (1.0 - 0.2) / 2 =
            // 0.4, so the axis spans 99.4 to 100.4. A wider range gives a negative pad and is left
            // alone, and the 1e-6 floor keeps max - min above zero for the divisions below.
            if (pad > 0) { max += pad; min -= pad; }
            // The plot leaves 62 pixels on the right for price labels and 16 on top for the title;
            // with w = 258 the plot is 196 x 58.
            int plotX = chartX + 4, plotY = chartY + 16;
            int plotW = chartW - 62, plotH = chartH - 22;

            // Drawing is clipped to the card's interior so gridlines and candles cannot spill
            // outside it.
            g.enableScissor(chartX + 1, chartY + 1, chartX + chartW - 1, chartY + chartH - 1);
            // Axis: ~4 "nice" ticks as faint gridlines + labels on the right.
            double step = ChartMath.niceStep(max - min, 4);
            // Label decimals follow the tick step: 0.05 gives ceil(1.30) = 2, 0.5 gives 1, and
            // steps of 1 or more give 0.
            int decimals = step >= 1 ? 0 : (int) Math.ceil(-Math.log10(step));
            // Ticks start at the first multiple of step at or above min; the 1e-9 tolerance keeps
            // a tick that lands exactly on max despite rounding.
            for (double price = Math.ceil(min / step) * step; price <= max + 1e-9; price += step) {
                // Prices map to pixels top-down: max sits at plotY and min at plotY + plotH.
                int gy = plotY + (int) ((max - price) / (max - min) * plotH);
                g.fill(plotX, gy, plotX + plotW, gy + 1, 0xFF1A2536);
                // Labels whose top would rise above chartY + 17 are skipped, keeping them off the
                // resolution title.
                if (gy - 4 >= chartY + 17) {
                    g.text(font, Fmt.num(price, decimals), plotX + plotW + 4, gy - 4,
                            UIHelper.TEXT_DIM, false);
                }
            }
            // Each candle gets an equal share of the plot width; with 24 candles, slot = 196 / 24
            // ~= 8.17 and the body is (int) 4.9 = 4 pixels wide.
            double slot = (double) plotW / Math.max(n, 1);
            int bodyW = Math.max(1, (int) (slot * 0.6));
            for (int i = 0; i < n; i++) {
                // Same field order as the OHLC tooltip: open, high, low, close.
                float o = data[i * 4], h = data[i * 4 + 1], l = data[i * 4 + 2], c = data[i * 4 + 3];
                int cx = plotX + (int) (i * slot + slot / 2);
                int yH = plotY + (int) ((max - h) / (max - min) * plotH);
                int yL = plotY + (int) ((max - l) / (max - min) * plotH);
                int yO = plotY + (int) ((max - o) / (max - min) * plotH);
                int yC = plotY + (int) ((max - c) / (max - min) * plotH);
                // A candle closing at or above its open is green, otherwise red.
                int color = c >= o ? UIHelper.ACCENT_GREEN : UIHelper.ACCENT_RED;
                // One-pixel wick from high to low, inclusive of the low pixel.
                g.fill(cx, yH, cx + 1, yL + 1, color);
                // The body spans open to close whichever is higher, centred on the wick.
                g.fill(cx - bodyW / 2, Math.min(yO, yC), cx - bodyW / 2 + bodyW, Math.max(yO, yC) + 1, color);
            }
            // Hover: crosshair + OHLC tooltip for the candle under the cursor.
            int hovered = -1;
            // The hover zone reaches 4 pixels above and below the plot; the candle index is the
            // cursor's slot, clamped to the first and last candle.
            if (UIHelper.inside(mouseX, mouseY, plotX, plotY - 4, plotW, plotH + 8)) {
                hovered = Math.max(0, Math.min(n - 1, (int) ((mouseX - plotX) / slot)));
                int cx = plotX + (int) (hovered * slot + slot / 2);
                g.fill(cx, plotY - 4, cx + 1, plotY + plotH + 4, 0x66FFFFFF);
                g.fill(plotX, mouseY, plotX + plotW, mouseY + 1, 0x66FFFFFF);
            }
            // The scissor is switched off before the tooltip is queued.
            g.disableScissor();
            if (hovered >= 0) {
                int i = hovered;
                g.setComponentTooltipForNextFrame(font, List.of(
                        Component.translatable("gui.blockbyte.terminal.ohlc.open", Fmt.price(data[i * 4])),
                        Component.translatable("gui.blockbyte.terminal.ohlc.high", Fmt.price(data[i * 4 + 1])),
                        Component.translatable("gui.blockbyte.terminal.ohlc.low", Fmt.price(data[i * 4 + 2])),
                        Component.translatable("gui.blockbyte.terminal.ohlc.close", Fmt.price(data[i * 4 + 3]))),
                        mouseX, mouseY);
            }
        } else {
            // With no candles only a placeholder is drawn; the resolution title below still
            // appears.
            g.text(font, Component.translatable("gui.blockbyte.terminal.chart_empty"),
                    chartX + 8, chartY + 40, UIHelper.TEXT_DIM, false);
        }
        g.text(font, Component.translatable("gui.blockbyte.terminal.chart_label."
                + chartResolution.name().toLowerCase(Locale.ROOT)), chartX + 4, chartY + 4, UIHelper.TEXT_DIM, false);

        // News ticker under the chart.
        renderTicker(g, x, chartY + chartH + 4, w);

        // The order strip sits at the fixed ORDER_Y, matching the buttons placed in init.
        renderOrderRow(g, x, top + ORDER_Y, w, mouseX, mouseY);
    }

    /** The sell-order row: icon badge + label, draft or active price, −/+,
     *  Set/Cancel. */
    private void renderOrderRow(GuiGraphicsExtractor g, int x, int y, int w, int mouseX, int mouseY) {
        // The strip background and icon are drawn first, then the label and price.
        UIHelper.inset(g, x, y, w, ORDER_H);
        UIHelper.drawIcon(g, "order", x + 1, y);
        double active = BlockByteClientState.sellOrderPrice;
        double price = BlockByteClientState.bbyPrice;
        // Runs every frame: when spot reaches or passes the draft, the draft resets to 110% of
        // spot, so spot 2.50 with draft 2.40 becomes 2.75. This keeps Set from ever sending a
        // price at or below spot.
        if (orderDraft <= price && price > 0) {
            orderDraft = Math.round(price * 1.10 * 100) / 100.0;
        }

        // While an order is active, its price replaces the draft in gold and the label switches to
        // the active wording.
        boolean has = active > 0;
        Component label = Component.translatable(has ? "gui.blockbyte.order.active" : "gui.blockbyte.order.label");
        g.text(font, fitC(label, 110), x + 19, y + 4, has ? UIHelper.ACCENT_GOLD : UIHelper.TEXT_MUTED, false);
        String target = Fmt.price(has ? active : orderDraft);
        // Centred at x + 171, between the minus button (ending at +146) and the plus button (at
        // +196).
        g.text(font, target, x + 171 - font.width(target) / 2, y + 4, has ? UIHelper.ACCENT_GOLD : UIHelper.TEXT_PRIMARY, false);
        if (UIHelper.inside(mouseX, mouseY, x, y, 130, ORDER_H)) {
            UIHelper.tip(g, font, Component.translatable("tip.blockbyte.order"), mouseX, mouseY);
        }

        // Before init has run the buttons are null, so their state is only updated once they
        // exist.
        if (orderSet != null) {
            orderSet.setMessage(Component.translatable(has ? "gui.blockbyte.order.cancel" : "gui.blockbyte.order.set"));
            orderSet.setStyle(has ? CyberButton.Style.RED : CyberButton.Style.GOLD);
            // The draft cannot be stepped while an order is active; only cancel is offered.
            orderMinus.active = !has;
            orderPlus.active = !has;
        }
    }

    /** News strip: a label badge followed by the current headlines. */
    private void renderTicker(GuiGraphicsExtractor g, int x, int y, int w) {
        UIHelper.drawCard(g, x, y, w, 13, 0xFF090D14, UIHelper.BORDER_SUBTLE);
        Component label = Component.translatable("gui.blockbyte.terminal.news");
        int lw = font.width(label) + 8;
        // The badge is the label's width plus 8 pixels, filled behind the label.
        g.fill(x + 1, y + 1, x + lw, y + 12, 0xFF3A2A06);
        g.text(font, label, x + 4, y + 3, UIHelper.ACCENT_GOLD, false);
        List<SyncMarketPayload.News> news = BlockByteClientState.news;
        // Space left for headlines after the badge and margins.
        int area = w - lw - 6;
        String text;
        // No news shows the quiet-market line.
        if (news.isEmpty()) {
            text = Component.translatable("news.blockbyte.quiet").getString();
        } else {
            // Show every headline when they fit; otherwise rotate through
            // single headlines every 5 seconds.
            StringBuilder sb = new StringBuilder();
            // Headlines are joined with a spaced bar; each is translated with its synced
            // arguments.
            for (int i = 0; i < news.size(); i++) {
                if (i > 0) sb.append("   |   ");
                sb.append(Component.translatable(news.get(i).key(), news.get(i).args().toArray()).getString());
            }
            text = sb.toString();
            if (font.width(text) > area) {
                // The headline index steps once per 5 seconds of wall-clock time: with 3
                // headlines, 17 s gives 17000 / 5000 = 3 and 3 % 3 = 0.
                var n = news.get((int) ((System.currentTimeMillis() / 5000) % news.size()));
                text = Component.translatable(n.key(), n.args().toArray()).getString();
            }
        }
        // Even a single rotated headline may still be too long, so it is ellipsized to the area.
        g.text(font, ellipsize(text, area), x + lw + 4, y + 3, UIHelper.TEXT_PRIMARY, false);
    }

    /** Truncates {@code text} to fit {@code width} pixels with a trailing
     *  {@code "..."}, preferring to cut at a word boundary (the last space
     *  before the truncation point). Leaves {@code text} untouched when it
     *  already fits. */
    private String ellipsize(String text, int width) {
        // Text that already fits comes back unchanged, with no dots.
        if (font.width(text) <= width) return text;
        // Room is reserved for the three dots before cutting.
        String cut = font.plainSubstrByWidth(text, Math.max(0, width - font.width("...")));
        int space = cut.lastIndexOf(' ');
        // "Miners rally after halving" cut to "Miners rally af" becomes "Miners rally" + "..."; a
        // cut with no space after index 0 is kept mid-word.
        if (space > 0) cut = cut.substring(0, space);
        return cut.stripTrailing() + "...";
    }

    private void renderShop(GuiGraphicsExtractor g, int left, int top, int mouseX, int mouseY) {
        // Rows are 26 apart starting at top + 56; the item cards are 172 wide, with the row
        // buttons to their right.
        int rowY = top + 56, rowH = 26, listW = 172;
        List<ShopCatalog.Commodity> all = ShopCatalog.getCatalog();

        // The clip covers the item cards plus the button column (172 + 102 wide) over exactly
        // SHOP_ROWS rows.
        g.enableScissor(left + 100, rowY, left + 100 + listW + 102, rowY + rowH * SHOP_ROWS);
        for (int i = 0; i < SHOP_ROWS; i++) {
            int idx = shopScroll + i;
            // Rows stop at the end of the filtered list, leaving the rest empty.
            if (idx >= filtered.size()) break;
            int catIdx = filtered.get(idx);
            ShopCatalog.Commodity c = all.get(catIdx);
            int y = rowY + i * rowH;
            // Hover covers the item card only (left + 100 to left + 272), not the buttons beside
            // it.
            boolean hovered = mouseX >= left + 100 && mouseX <= left + 272 && mouseY >= y && mouseY < y + 24;

            // Accent marks BBY-priced rows and sell mode.
            int accent = c.isBby() ? UIHelper.ACCENT_GOLD : sellMode ? UIHelper.ACCENT_RED : UIHelper.ACCENT_CYAN;
            // Gold marks BBY-priced items in either mode; other items are red in sell mode and
            // cyan in buy mode.
            UIHelper.drawCardWithAccent(g, left + 100, y, listW, 24,
                    hovered ? UIHelper.BG_CARD_ALT : UIHelper.BG_CARD, UIHelper.BORDER_SUBTLE, accent);

            ItemStack stack = stackFor(c.itemId());
            UIHelper.slot(g, left + 105, y + 4);
            g.item(stack, left + 105, y + 4);
            // In sell mode the slot shows how many you carry.
            if (sellMode) {
                // In sell mode the slot's count shows the carried amount from a fresh inventory
                // count each frame.
                g.itemDecorations(font, stack, left + 105, y + 4, Fmt.num(carried(c), 0));
            }
            // Name and price line are both cut to 146 pixels, the card width past the slot.
            g.text(font, font.plainSubstrByWidth(stack.getHoverName().getString(), 146), left + 124, y + 3,
                    hovered ? UIHelper.ACCENT_CYAN : UIHelper.TEXT_PRIMARY, false);
            g.text(font, font.plainSubstrByWidth(priceLine(c, catIdx).getString(), 146), left + 124, y + 13,
                    UIHelper.TEXT_MUTED, false);
            if (hovered) {
                // The item's own tooltip.
                g.setTooltipForNextFrame(font, stack, mouseX, mouseY);
            }
        }
        g.disableScissor();
        // An empty sell list means nothing carried matches, so a hint replaces the rows.
        if (sellMode && filtered.isEmpty()) {
            drawWrapped(g, Component.translatable("gui.blockbyte.terminal.sell_none"),
                    left + 106, rowY + 6, listW - 12, UIHelper.TEXT_MUTED, 3);
        }

        // Catalog scrollbar.
        int sbX = left + 361, sbH = 128;
        // The track is 128 pixels high, starting level with the first row.
        UIHelper.inset(g, sbX, rowY, 6, sbH);
        if (filtered.size() > SHOP_ROWS) {
            int maxScroll = filtered.size() - SHOP_ROWS;
            // The thumb is proportional to the visible share with a 14-pixel minimum: 20 items
            // give 5 / 20 x 126 = 31.5, so 31.
            int thumbH = Math.max(14, (int) ((double) SHOP_ROWS / filtered.size() * (sbH - 2)));
            // The thumb moves across the free track: at scroll 15 of 15 with that 31-pixel thumb
            // it sits 126 - 31 = 95 pixels down, touching the bottom.
            int thumbY = rowY + 1 + (int) ((double) shopScroll / maxScroll * (sbH - 2 - thumbH));
            g.fill(sbX + 1, thumbY, sbX + 5, thumbY + thumbH, UIHelper.ACCENT_CYAN);
            g.fill(sbX + 1, thumbY, sbX + 2, thumbY + thumbH, UIHelper.brighten(UIHelper.ACCENT_CYAN));
        }

        // Cart / hint line.
        renderCartLine(g, left + 100, top + 188, mouseX, mouseY);
    }

    /**
     * Two-line summary of what the cart holds and costs. In sell mode it
     * becomes a static "how it works" hint.
     */
    private void renderCartLine(GuiGraphicsExtractor g, int x, int y, int mouseX, int mouseY) {
        // In buy mode the card is 158 wide to leave room for Checkout and Clear at x + 162; in
        // sell mode those are hidden and it spans the full 258.
        int w = sellMode ? 258 : 158;
        UIHelper.drawCard(g, x, y, w, 24, UIHelper.BG_CARD, UIHelper.BORDER_SUBTLE);
        int textW = w - 10;
        if (sellMode) {
            g.text(font, fit("gui.blockbyte.terminal.sell_hint", textW), x + 6, y + 3, UIHelper.TEXT_MUTED, false);
            g.text(font, fit("gui.blockbyte.terminal.sell_hint2", textW), x + 6, y + 13, UIHelper.TEXT_DIM, false);
            return;
        }
        if (cart.isEmpty()) {
            g.text(font, fit("gui.blockbyte.terminal.cart_empty", textW), x + 6, y + 3, UIHelper.TEXT_MUTED, false);
            g.text(font, fit("gui.blockbyte.terminal.cart_hint", textW), x + 6, y + 13, UIHelper.TEXT_DIM, false);
            return;
        }
        List<ShopCatalog.Commodity> all = ShopCatalog.getCatalog();
        long cents = 0, micro = 0;
        int units = 0;
        // Totals are split by currency: BBY-priced lines add to micro, the rest to cents, both as
        // unit price x quantity.
        for (var e : cart.entrySet()) {
            // Items no longer found in the catalog (indexOf below 0) are skipped entirely.
            int ci = ShopCatalog.indexOf(e.getKey());
            if (ci < 0) continue;
            // A price not yet synced for an index counts as 0.
            long unit = ci < BlockByteClientState.buyPrices.length ? BlockByteClientState.buyPrices[ci] : 0L;
            if (all.get(ci).isBby()) micro += unit * e.getValue();
            else cents += unit * e.getValue();
            units += e.getValue();
        }
        // The first line shows the number of distinct items and the total units.
        g.text(font, font.plainSubstrByWidth(Component.translatable(
                "gui.blockbyte.terminal.cart", cart.size(), units).getString(), textW), x + 6, y + 3, UIHelper.TEXT_PRIMARY, false);
        // The two-currency label is used only when some BBY-priced item is in the cart.
        Component total = micro > 0
                ? Component.translatable("gui.blockbyte.terminal.cart_total_both", Fmt.bce(cents), Fmt.bbyMicro(micro))
                : Component.translatable("gui.blockbyte.terminal.cart_total", Fmt.bce(cents));
        g.text(font, font.plainSubstrByWidth(total.getString(), textW), x + 6, y + 13, UIHelper.ACCENT_GOLD, false);
    }

    private String fit(String key, int width) {
        // Translated text cut to a pixel width with no ellipsis.
        return font.plainSubstrByWidth(Component.translatable(key).getString(), width);
    }

    /** Word-wrapped text block; returns the y below the last line. */
    private int drawWrapped(GuiGraphicsExtractor g, Component text, int x, int y, int width, int color, int maxLines) {
        // Lines advance 9 pixels each, and lines past maxLines are dropped silently.
        List<FormattedCharSequence> lines = font.split(text, width);
        for (int i = 0; i < Math.min(maxLines, lines.size()); i++) {
            g.text(font, lines.get(i), x, y, color, false);
            y += 9;
        }
        return y;
    }

    private Component priceLine(ShopCatalog.Commodity c, int catIdx) {
        // Prices are indexed by catalog index, the same index stored in filtered; sell mode reads
        // the sell table.
        long[] prices = sellMode ? BlockByteClientState.sellPrices : BlockByteClientState.buyPrices;
        // Until the price table reaches this index, a loading text shows instead.
        if (catIdx >= prices.length) return Component.translatable("gui.blockbyte.terminal.price_loading");
        long p = prices[catIdx];
        // BBY-priced items are formatted from micro units, others from cents.
        String amount = c.isBby() ? Fmt.bbyMicro(p) : Fmt.bce(p);
        String key = (sellMode ? "gui.blockbyte.terminal.price_sell_" : "gui.blockbyte.terminal.price_buy_")
                + (c.isBby() ? "bby" : "bce");
        Integer inCart = cart.get(c.itemId());
        // In buy mode an item already in the cart shows its price together with the cart quantity.
        if (!sellMode && inCart != null) {
            return Component.translatable(c.isBby()
                    ? "gui.blockbyte.terminal.price_in_cart_bby" : "gui.blockbyte.terminal.price_in_cart", amount, inCart);
        }
        return Component.translatable(key, amount);
    }

    private void renderPower(GuiGraphicsExtractor g, int left, int top, int mouseX, int mouseY) {
        int x = left + 100, y = top + 38, w = 258;

        // Grid card: the supply/demand split bar.
        UIHelper.drawCardWithAccent(g, x, y, w, 46, UIHelper.BG_CARD, UIHelper.BORDER_SUBTLE, UIHelper.ACCENT_CYAN);
        // The split bar gets the full card width minus 10-pixel margins on each side.
        PowerBar.draw(g, font, x + 10, y + 7, w - 20, BlockByteClientState.powerSplit,
                BlockByteClientState.powerCostPerHourCents, mouseX, mouseY);

        // Sources row, with compact icons.
        int y2 = y + 52;
        UIHelper.drawCard(g, x, y2, w, 28, UIHelper.BG_CARD_ALT, UIHelper.BORDER_SUBTLE);
        int ix = x + 8, iy = y2 + 6;
        // Each powerIcon call returns the x after its icon and text, so the four icons chain left
        // to right and the battery bar fills whatever width is left up to x + w - 8.
        ix = powerIcon(g, ix, iy, "blockbyte:crypto_miner", "x" + BlockByteClientState.minersCount, mouseX, mouseY,
                Component.translatable("tip.blockbyte.controller.miners_short",
                        BlockByteClientState.minersCount, Fmt.num(BlockByteClientState.hashrate, 1),
                        Fmt.num(BlockByteClientState.watts, 0)));
        ix = powerIcon(g, ix, iy, "blockbyte:solar_panel",
                Fmt.num(BlockByteClientState.solarWatts, 0) + " W", mouseX, mouseY,
                Component.translatable("tip.blockbyte.power.solar"));
        ix = powerIcon(g, ix, iy, "blockbyte:basic_generator",
                Fmt.num(BlockByteClientState.generatorWatts, 0) + " W", mouseX, mouseY,
                Component.translatable("tip.blockbyte.power.generators"));
        ix = powerIcon(g, ix, iy, "blockbyte:battery_cabinet",
                Fmt.num(BlockByteClientState.batteryPercent, 0) + "%", mouseX, mouseY,
                Component.translatable("tip.blockbyte.power.battery"));
        // Battery level bar after the icon chain.
        UIHelper.drawProgressBar(g, ix, iy + 5, x + w - 8 - ix, 6,
                BlockByteClientState.batteryPercent / 100.0, 0xFF0D131D, UIHelper.ACCENT_CYAN);

        // Output + fee + net.
        int y3 = y2 + 34;
        UIHelper.drawCard(g, x, y3, w, 30, UIHelper.BG_CARD_ALT, UIHelper.BORDER_SUBTLE);
        // Two columns so longer readouts don't clip the card edge.
        int col2 = x + 134, colW = 118;
        // Two columns, starting at x + 10 and x + 134, each clipped to 118 pixels.
        UIHelper.stat(g, font,
                Component.literal(fitC(Component.translatable("gui.blockbyte.terminal.power.yield",
                Fmt.num(BlockByteClientState.bbyPerHour, 5)), colW)),
                x + 10, y3 + 5, UIHelper.ACCENT_GOLD, "tip.blockbyte.power.yield", mouseX, mouseY);
        UIHelper.stat(g, font,
                Component.literal(fitC(Component.translatable("gui.blockbyte.terminal.power.fee",
                Fmt.bce(BlockByteClientState.powerCostPerHourCents)), colW)),
                col2, y3 + 5,
                BlockByteClientState.powerCostPerHourCents > 0 ? UIHelper.ACCENT_AMBER : UIHelper.ACCENT_GREEN,
                "tip.blockbyte.power.fee", mouseX, mouseY);
        // Gross yield in cents per hour: 0.02 BBY/h at a price of 3.00 gives 6 cents; with a
        // 4-cent fee the net line shows 2 cents.
        double grossBce = BlockByteClientState.bbyPerHour * BlockByteClientState.bbyPrice * 100.0;
        UIHelper.stat(g, font,
                Component.literal(fitC(Component.translatable("gui.blockbyte.terminal.power.net",
                Fmt.bce(grossBce - BlockByteClientState.powerCostPerHourCents)), colW)),
                x + 10, y3 + 17, UIHelper.TEXT_PRIMARY, "tip.blockbyte.power.net", mouseX, mouseY);
        // The debt line appears only while debt is above zero.
        if (BlockByteClientState.debtCents > 0) {
            UIHelper.stat(g, font,
                    Component.literal(fitC(Component.translatable("gui.blockbyte.terminal.power.debt",
                    Fmt.bce(BlockByteClientState.debtCents)), colW)),
                    col2, y3 + 17, UIHelper.ACCENT_RED, "tip.blockbyte.power.debt", mouseX, mouseY);
        }
        // The priority note is wrapped to at most two lines under the card.
        drawWrapped(g, Component.translatable("gui.blockbyte.terminal.power.priority"),
                x + 2, y3 + 38, w - 4, UIHelper.TEXT_DIM, 2);
    }

    /** A small item icon with a value to its right; returns the next x. */
    private int powerIcon(GuiGraphicsExtractor g, int x, int y, String id,
                          String text, int mx, int my, Component tip) {
        // Icons and tooltips are resolved through stackFor, so an unknown id draws as air.
        g.item(stackFor(id), x, y);
        g.text(font, text, x + 18, y + 4, UIHelper.TEXT_PRIMARY, false);
        // The hover box and the returned advance both use the icon's 18 pixels plus the text
        // width; the next icon starts 10 pixels after that.
        int w = 18 + font.width(text);
        if (UIHelper.inside(mx, my, x, y, w, 16)) {
            UIHelper.tip(g, font, tip, mx, my);
        }
        return x + w + 10;
    }

    /** A Component's text clipped to a pixel width. */
    private String fitC(Component c, int width) {
        // Like fit, but for an already built Component.
        return font.plainSubstrByWidth(c.getString(), width);
    }

    private void renderResearch(GuiGraphicsExtractor g, int left, int top, int mouseX, int mouseY) {
        // The header shows the engineering level and current XP, clipped to the content width.
        int x = left + 100;
        Component header = Component.translatable("gui.blockbyte.terminal.research.header",
                BlockByteClientState.engineeringLevel, BlockByteClientState.engineeringXp);
        g.text(font, fitC(header, 258), x, top + 38, UIHelper.ACCENT_GOLD, false);

        int resY = top + 50, rowH = 36, textW = 186;
        List<ResearchNode> all = ResearchNode.getAll();
        // Rows are clipped to the four-row area so nothing draws past it.
        g.enableScissor(x, resY, x + 258, resY + rowH * 4);
        for (int i = 0; i < 4; i++) {
            int idx = researchScroll + i;
            if (idx >= all.size()) break;
            ResearchNode node = all.get(idx);
            int y = resY + i * rowH;
            boolean unlocked = BlockByteClientState.hasUnlocked(node.getId());
            boolean reqMet = node.getPrerequisiteId() == null
                    || BlockByteClientState.hasUnlocked(node.getPrerequisiteId());

            // Card tone + accent track the row state (complete/available/locked).
            int bg = unlocked ? 0xFF0E2218 : reqMet ? UIHelper.BG_CARD : 0xFF10141D;
            // Unlocked rows get a green accent, available ones cyan, and locked ones the plain
            // border colour.
            int accent = unlocked ? UIHelper.ACCENT_GREEN : reqMet ? UIHelper.ACCENT_CYAN : UIHelper.BORDER_SUBTLE;
            UIHelper.drawCardWithAccent(g, x, y, 258, rowH - 2, bg, UIHelper.BORDER_SUBTLE, accent);

            Component name = Component.translatable("gui.blockbyte.terminal.research.title",
                    Component.translatable(node.getBranch().translationKey()), Component.translatable(node.nameKey()));
            g.text(font, fitC(name, textW), x + 6, y + 3, unlocked ? UIHelper.ACCENT_GREEN : UIHelper.TEXT_PRIMARY, false);
            // Wrapped description; the tooltip shows it in full.
            Component desc = Component.translatable(node.descriptionKey());
            // A locked row with its prerequisite unmet gets one description line plus a "requires"
            // line naming the prerequisite; other rows get two description lines.
            if (!unlocked && !reqMet) {
                drawWrapped(g, desc, x + 6, y + 13, textW, UIHelper.TEXT_MUTED, 1);
                g.text(font, fitC(Component.translatable("gui.blockbyte.terminal.research.requires",
                        Component.translatable(ResearchNode.nameKey(node.getPrerequisiteId()))), textW),
                        x + 6, y + 23, UIHelper.TEXT_DIM, false);
            } else {
                drawWrapped(g, desc, x + 6, y + 13, textW, UIHelper.TEXT_MUTED, 2);
            }
            // Unlocked rows show a done label centred at x + 224, in the place the unlock button
            // takes on other rows.
            if (unlocked) {
                Component done = Component.translatable("gui.blockbyte.terminal.research.done");
                g.text(font, done, x + 224 - font.width(done) / 2, y + 13, UIHelper.ACCENT_GREEN, false);
            }
            // The tooltip zone stops at x + 190, before the unlock button at x + 194.
            if (mouseX >= x && mouseX < x + 190 && mouseY >= y && mouseY < y + 34) {
                List<Component> tip = new ArrayList<>(List.of(
                        Component.translatable(node.nameKey()), desc));
                // The XP cost is added to the tooltip only for nodes not yet unlocked.
                if (!unlocked) tip.add(Component.translatable("gui.blockbyte.terminal.research.cost", node.getCostXp()));
                g.setTooltipForNextFrame(font, tip, Optional.empty(), mouseX, mouseY);
            }
        }
        g.disableScissor();
    }

    private void renderContracts(GuiGraphicsExtractor g, int left, int top, int mouseX, int mouseY) {
        // Same column layout as research, but three rows of 48 pixels.
        int x = left + 100;
        g.text(font, fitC(Component.translatable("gui.blockbyte.terminal.contracts.header"), 258),
                x, top + 38, UIHelper.ACCENT_AMBER, false);

        int contY = top + 50, rowH = 48, textW = 186;
        List<SyncContractsPayload.ContractEntry> list = BlockByteClientState.corporateContracts;
        // Clipped to the three visible rows.
        g.enableScissor(x, contY, x + 258, contY + rowH * 3);
        for (int i = 0; i < 3; i++) {
            int idx = contractScroll + i;
            if (idx >= list.size()) break;
            SyncContractsPayload.ContractEntry c = list.get(idx);
            int y = contY + i * rowH;
            UIHelper.drawCardWithAccent(g, x, y, 258, rowH - 2,
                    c.completed() ? 0xFF0E2218 : UIHelper.BG_CARD, UIHelper.BORDER_SUBTLE,
                    c.completed() ? UIHelper.ACCENT_GREEN : UIHelper.ACCENT_GOLD);

            // The company name is shown only in the tooltip; the title combines tier and template
            // title.
            Component company = Component.translatable("contract.blockbyte.company." + c.templateId());
            Component title = Component.translatable("gui.blockbyte.terminal.contracts.title",
                    c.tier(), Component.translatable("contract.blockbyte." + c.templateId() + ".title"));
            g.text(font, fitC(title, textW), x + 6, y + 3, UIHelper.TEXT_PRIMARY, false);

            // Requirements wrap to two lines instead of clipping.
            List<Component> parts = new ArrayList<>();
            // Each requirement becomes "count x item name", the name coming from the resolved
            // stack.
            for (SyncContractsPayload.RequirementEntry r : c.requirements()) {
                parts.add(Component.translatable("gui.blockbyte.terminal.contracts.req",
                        r.count(), stackFor(r.itemId()).getHoverName()));
            }
            // The requirement list wraps to at most two lines, then the reward line sits at y +
            // 34.
            drawWrapped(g, Component.translatable("gui.blockbyte.terminal.contracts.need",
                    joinComponents(parts)), x + 6, y + 13, textW, UIHelper.TEXT_MUTED, 2);
            g.text(font, fitC(Component.translatable("gui.blockbyte.terminal.contracts.reward",
                    Fmt.bce(c.rewardCashCents()), c.rewardXp()), textW), x + 6, y + 34, UIHelper.ACCENT_GREEN, false);
            // Completed contracts show a done label where the fulfil button would be.
            if (c.completed()) {
                Component done = Component.translatable("gui.blockbyte.terminal.contracts.done");
                g.text(font, done, x + 224 - font.width(done) / 2, y + 19, UIHelper.ACCENT_GREEN, false);
            }
            if (mouseX >= x && mouseX < x + 190 && mouseY >= y && mouseY < y + 46) {
                g.setTooltipForNextFrame(font, List.of(company,
                        Component.translatable("contract.blockbyte." + c.templateId() + ".desc")),
                        Optional.empty(), mouseX, mouseY);
            }
        }
        g.disableScissor();
        // An empty list gets a placeholder line.
        if (list.isEmpty()) {
            g.text(font, Component.translatable("gui.blockbyte.terminal.contracts.none"),
                    x, contY + 10, UIHelper.TEXT_DIM, false);
        }
    }

    /** Joins components with the translated list separator. */
    private static Component joinComponents(List<Component> parts) {
        // An empty list gives an empty component; the separator goes only between parts.
        MutableComponent out = Component.empty();
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) out.append(Component.translatable("gui.blockbyte.list_separator"));
            out.append(parts.get(i));
        }
        return out;
    }

    private void renderVouchers(GuiGraphicsExtractor g, int left, int top) {
        // The section labels at top + 74, 130 and 159 sit just above the widget rows placed in
        // init at 84, 139 and 168.
        int x = left + 100, y = top + 38, w = 258;

        // Print-station intro card.
        UIHelper.drawCardWithAccent(g, x, y, w, 32, UIHelper.BG_CARD, UIHelper.BORDER_SUBTLE, UIHelper.ACCENT_CYAN);
        g.item(stackFor("blockbyte:cash_voucher"), x + 8, y + 2);
        g.text(font, fitC(Component.translatable("gui.blockbyte.terminal.vouchers.title"), w - 40),
                x + 28, y + 6, UIHelper.ACCENT_CYAN, false);
        g.text(font, fitC(Component.translatable("gui.blockbyte.terminal.vouchers.line2"), w - 20),
                x + 10, y + 20, UIHelper.ACCENT_GREEN, false);
        g.text(font, fitC(Component.translatable("gui.blockbyte.terminal.vouchers.pick"), w - 28), x + 14, top + 74, UIHelper.TEXT_MUTED, false);
        g.text(font, fitC(Component.translatable("gui.blockbyte.terminal.vouchers.custom"), w - 28), x + 14, top + 130, UIHelper.TEXT_MUTED, false);
        g.text(font, fitC(Component.translatable("gui.blockbyte.terminal.pay_label"), w - 28), x + 14, top + 159, UIHelper.TEXT_MUTED, false);
    }

    private void renderLeaderboard(GuiGraphicsExtractor g, int left, int top) {
        int x = left + 100, w = 258;
        LeaderboardPayload lb = BlockByteClientState.leaderboard;
        // Until the first leaderboard arrives only a loading line is drawn.
        if (lb == null) {
            g.text(font, Component.translatable("gui.blockbyte.leaderboard.loading"),
                    x, top + 60, UIHelper.TEXT_DIM, false);
            return;
        }
        int y;
        // Solo shows seven personal record lines instead of ranked boards.
        if (lb.solo()) {
            // Solo: a personal records card instead of boards.
            g.text(font, fitC(Component.translatable("gui.blockbyte.leaderboard.records"), w),
                    x, top + 40, UIHelper.ACCENT_GOLD, false);
            LeaderboardPayload.Records r = lb.records();
            // The net-worth record is taken from the first board's own value rather than from the
            // records.
            String[][] lines = {
                    {"gui.blockbyte.leaderboard.rec.net_worth",
                            Fmt.price(lb.boards().get(0).yourValue())},
                    {"gui.blockbyte.leaderboard.rec.mined", Fmt.num(r.bbyMined(), 6)},
                    {"gui.blockbyte.leaderboard.rec.blocks", String.valueOf(r.blocksFound())},
                    {"gui.blockbyte.leaderboard.rec.best_block", Fmt.num(r.bestBlockFind(), 6)},
                    {"gui.blockbyte.leaderboard.rec.peak_hash", Fmt.num(r.peakHashrate(), 1)},
                    {"gui.blockbyte.leaderboard.rec.contracts", String.valueOf(r.contracts())},
                    {"gui.blockbyte.leaderboard.rec.rigs", String.valueOf(r.goldenRigs())},
            };
            // Record lines are 15 apart from top + 54, so after seven lines y is top + 159.
            y = top + 54;
            for (String[] line : lines) {
                UIHelper.drawCard(g, x, y, w, 13, UIHelper.BG_CARD, UIHelper.BORDER_SUBTLE);
                g.text(font, fitC(Component.translatable(line[0]), 170), x + 5, y + 3, UIHelper.TEXT_MUTED, false);
                g.text(font, line[1], x + w - 5 - font.width(line[1]), y + 3, UIHelper.TEXT_PRIMARY, false);
                y += 15;
            }
        } else {
            // The stored board index is clamped to the boards received, so a shorter list still
            // picks a valid board.
            LeaderboardPayload.Board board = lb.boards().get(Math.max(0,
                    Math.min(lb.boards().size() - 1, boardCategory)));
            y = top + 56;
            // Rows are drawn 11 pixels apart inside one card, with no scrolling, as many as the
            // board contains.
            UIHelper.drawCard(g, x, y - 2, w, 114, 0xFF090D14, UIHelper.BORDER_SUBTLE);
            for (int i = 0; i < board.rows().size(); i++) {
                LeaderboardPayload.Row row = board.rows().get(i);
                int ry = y + i * 11;
                // The player's own row is cyan, the first place gold, and everything else plain.
                int color = row.you() ? UIHelper.ACCENT_CYAN : i == 0 ? UIHelper.ACCENT_GOLD : UIHelper.TEXT_PRIMARY;
                g.text(font, (i + 1) + ".", x + 5, ry, UIHelper.TEXT_DIM, false);
                String name = font.plainSubstrByWidth(row.name(), 120);
                g.text(font, name, x + 22, ry, color, false);
                if (row.goldenRigs() > 0) {
                    // Golden rig count after the name.
                    String rigs = "★" + row.goldenRigs();
                    g.text(font, rigs, x + 22 + font.width(name) + 4, ry, UIHelper.ACCENT_GOLD, false);
                }
                // Values are formatted by the board's own category, not by the selected button.
                String val = boardValue(board.category(), row.value());
                g.text(font, val, x + w - 6 - font.width(val), ry, color, false);
            }
            if (board.rows().isEmpty()) {
                g.text(font, Component.translatable("gui.blockbyte.leaderboard.empty"),
                        x + 6, y + 2, UIHelper.TEXT_DIM, false);
            }
            // A rank of 0 or less shows the unranked line.
            Component rank = board.yourRank() > 0
                    ? Component.translatable("gui.blockbyte.leaderboard.your_rank",
                    board.yourRank(), boardValue(board.category(), board.yourValue()))
                    : Component.translatable("gui.blockbyte.leaderboard.unranked");
            g.text(font, fitC(rank, w), x, top + 172, UIHelper.ACCENT_CYAN, false);
            y = top + 172;
        }

        // Pool strip.
        LeaderboardPayload.Pool pool = lb.pool();
        // With an active pool the line shows its name, member count, hashrate and the player's
        // share as a percentage: 0.25 shows as 25.
        Component poolLine = pool.active()
                ? Component.translatable("gui.blockbyte.leaderboard.pool", pool.name(), pool.members(),
                Fmt.num(pool.hashrate(), 1), Fmt.num(pool.yourShare() * 100.0, 0))
                : Component.translatable("gui.blockbyte.leaderboard.no_pool");
        // In solo the pool line follows the last record (top + 161); otherwise it sits at the
        // fixed top + 184.
        g.text(font, fitC(poolLine, w),
                x, lb.solo() ? y + 2 : top + 184, pool.active() ? UIHelper.ACCENT_GREEN : UIHelper.TEXT_DIM, false);
    }

    private void renderCoop(GuiGraphicsExtractor g, int left, int top, int mouseX, int mouseY) {
        // Same content column as the other tabs.
        int x = left + 100, y = top + 38, w = 258;
        CoopInfoPayload info = BlockByteClientState.coop;

        // Identity card: name, role, members, rule, wallet.
        UIHelper.drawCardWithAccent(g, x, y, w, 52, UIHelper.BG_CARD, UIHelper.BORDER_SUBTLE, UIHelper.ACCENT_GREEN);
        // With no info or no co-op, the card explains co-ops and the invitation list takes the
        // lower half, matching the Accept/Decline rows from initCoop.
        if (info == null || !info.inCoop()) {
            // Solo: explain, and show pending invitations beside their
            // Accept/Decline buttons.
            g.text(font, fitC(Component.translatable("gui.blockbyte.coop.solo_title"), w - 16),
                    x + 8, y + 4, UIHelper.ACCENT_GREEN, false);
            drawWrapped(g, Component.translatable("gui.blockbyte.coop.solo_body"),
                    x + 8, y + 16, w - 16, UIHelper.TEXT_MUTED, 4);
            // No synced info is treated as no invitations.
            int invites = info == null ? 0 : info.invites().size();
            if (invites > 0) {
                g.text(font, fitC(Component.translatable("gui.blockbyte.coop.invites"), w),
                        x, top + 138, UIHelper.ACCENT_GOLD, false);
                // At most three invitations are listed, the same count that has buttons.
                for (int i = 0; i < Math.min(3, invites); i++) {
                    int ry = top + 150 + i * 18;
                    // The card ends before the Accept/Decline pair's column.
                    UIHelper.drawCard(g, x, ry, 126, 15, UIHelper.BG_CARD, UIHelper.BORDER_SUBTLE);
                    // Inviter names are cut to 118 pixels so they end inside the 126-wide card.
                    g.text(font, font.plainSubstrByWidth(info.invites().get(i), 118), x + 5, ry + 4, UIHelper.TEXT_PRIMARY, false);
                }
            } else {
                drawWrapped(g, Component.translatable("gui.blockbyte.coop.no_invites"),
                        x, top + 138, w, UIHelper.TEXT_DIM, 2);
            }
            return;
        }
        // Co-op name on the left and the player's role right-aligned on the same line.
        g.text(font, fitC(Component.literal(info.name()), 150), x + 8, y + 4, UIHelper.ACCENT_GREEN, false);
        Component role = Component.translatable(info.isOwner() ? "gui.blockbyte.coop.you_owner" : "gui.blockbyte.coop.you_member");
        g.text(font, role, x + w - 8 - font.width(role), y + 4, UIHelper.TEXT_DIM, false);
        // Members are joined with commas and clipped to the card width; the tooltip gives the full
        // explanation.
        UIHelper.stat(g, font, Component.literal(fitC(Component.translatable("gui.blockbyte.coop.members",
                String.join(", ", info.members())), w - 16)), x + 8, y + 16, UIHelper.TEXT_PRIMARY, "tip.blockbyte.coop.members", mouseX, mouseY);
        UIHelper.stat(g, font, Component.translatable("gui.blockbyte.coop.rule_line",
                Component.translatable("gui.blockbyte.coop.rule." + info.rule().toLowerCase(Locale.ROOT))), x + 8, y + 27, UIHelper.TEXT_PRIMARY, "tip.blockbyte.coop.rule." + info.rule().toLowerCase(Locale.ROOT), mouseX, mouseY);
        // Shared wallet line: cash in cents and BBY with six decimals.
        UIHelper.stat(g, font, Component.translatable("gui.blockbyte.coop.wallet",
                Fmt.bce(info.sharedCashCents()), Fmt.num(info.sharedBby(), 6)), x + 8, y + 38, UIHelper.ACCENT_GOLD, "tip.blockbyte.coop.wallet", mouseX, mouseY);

        // Owner panel: removable member chips.
        int others = info.isOwner() ? info.members().size() - 1 : 0;
        // Owners with other members see chips; everyone else gets a hint, placed lower for owners
        // (top + 176) than for members (top + 156).
        if (others > 0) {
            // Chips show members from index 1 on, capped at COOP_CHIPS, using the same positions
            // as the remove buttons.
            for (int i = 0; i < Math.min(COOP_CHIPS, others); i++) {
                int cx = chipX(left, i), cy = chipY(top, i);
                UIHelper.drawCard(g, cx, cy, CHIP_W, CHIP_H, UIHelper.BG_CARD, UIHelper.BORDER_SUBTLE);
                // Names are cut to 22 pixels less than the chip width, leaving room for the remove
                // button.
                g.text(font, font.plainSubstrByWidth(info.members().get(i + 1), CHIP_W - 22),
                        cx + 5, cy + 4, UIHelper.TEXT_PRIMARY, false);
            }
        } else {
            drawWrapped(g, Component.translatable(info.isOwner()
                            ? "gui.blockbyte.coop.owner_hint" : "gui.blockbyte.coop.member_hint"),
                    x, top + (info.isOwner() ? 176 : 156), w, UIHelper.TEXT_DIM, 2);
        }
    }

    /**
     * Category 0 is a BCE amount, 1 mined BBY with six decimals and 2 a hashrate; any other
     * category is printed as a whole number, the cast dropping the fraction, so 12.9 shows as 12.
     */
    private static String boardValue(int category, double v) {
        return switch (category) {
            case 0 -> Fmt.price(v) + " BCE";
            case 1 -> Fmt.num(v, 6) + " BBY";
            case 2 -> Fmt.num(v, 1) + " MH/s";
            default -> String.valueOf((long) v);
        };
    }

    /**
     * Returning false means the terminal does not pause the game while it is open.
     */
    public boolean isPauseScreen() {
        return false;
    }
}
