/*
 * Builds the mod's Brigadier command tree under /blockbyte and adds /bby as a redirect to it. Each
 * handler takes the calling player from the command source, turns BCE amounts into cents by
 * multiplying by 100, and hands the work to the economy, co-op, team, market and config services.
 * Messages go back as translatable chat components, and each handler returns 1 on success or 0
 * when it refused the request. Running the bare root shows the portfolio, and the admin branch is
 * visible only to sources with gamemaster permission.
 */
package com.solreno.blockbyte.commands;

import com.solreno.blockbyte.config.BlockByteConfig;
import com.solreno.blockbyte.economy.BlockByteBank;
import com.solreno.blockbyte.economy.BlockFinds;
import com.solreno.blockbyte.economy.MarketSimulation;
import com.solreno.blockbyte.economy.PayService;
import com.solreno.blockbyte.economy.TradeService;
import com.solreno.blockbyte.network.CoopService;
import com.solreno.blockbyte.network.MiningPools;
import com.solreno.blockbyte.network.MiningTeamManager;
import com.solreno.blockbyte.util.Fmt;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Holds only static command wiring and handlers; the private constructor below keeps it from being
 * instantiated.
 */
public final class BlockByteCommand {

    private BlockByteCommand() {}

    /** Sends a chat component to the player as a system message. */
    private static void send(ServerPlayer player, Component component) {
        player.sendSystemMessage(component);
    }

    /**
     * Suggests every market event name in lower case; setEvent upper-cases the typed word before
     * calling valueOf, so any suggestion parses back to its constant.
     */
    private static final SuggestionProvider<CommandSourceStack> EVENTS = (context, builder) ->
        SharedSuggestionProvider.suggest(
            Arrays.stream(MarketSimulation.MarketEventType.values()).map(e -> e.name().toLowerCase(Locale.ROOT)), builder);

    /**
     * Only the three assignable roles are offered; OWNER is left out, and the role handler rejects
     * it even when typed by hand.
     */
    private static final SuggestionProvider<CommandSourceStack> ROLES = (context, builder) ->
        SharedSuggestionProvider.suggest(new String[]{ "operator", "technician", "viewer" }, builder);

    /** Per-transaction /bby withdraw cap, in whole BCE. */
    private static final class CashVoucherLimits {
        /**
         * The withdraw command multiplies by 100, so the largest withdrawal is 10,000,000 cents.
         */
        static final long MAX_BCE = 100_000;
    }

    /**
     * Must be given the server's dispatcher once, during command registration; the /blockbyte node
     * has to exist before the /bby alias at the end looks it up with getChild.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // All commands live under /blockbyte; /bby is a redirected alias below it.
        dispatcher.register(Commands.literal("blockbyte")
            .executes(BlockByteCommand::portfolio)
            .then(Commands.literal("withdraw")
                .then(Commands.argument("amount", LongArgumentType.longArg(1, CashVoucherLimits.MAX_BCE))
                    .executes(ctx -> {
                        // getPlayerOrException throws a CommandSyntaxException when the command
                        // runs from the console or a command block, so every player-only handler
                        // stops at this step.
                        ServerPlayer player = ctx.getSource().getPlayerOrException();
                        // The argument is in whole BCE and the service is given cents; for
                        // example, 250 BCE becomes 25,000 cents.
                        TradeService.withdraw(player, LongArgumentType.getLong(ctx, "amount") * 100);
                        return 1;
                    })))
            // Player-to-player BCE payments: request opens a confirmable offer;
            // confirm accepts it.
            .then(Commands.literal("pay")
                .then(Commands.literal("confirm")
                    .executes(ctx -> {
                        // Accepts the pending offer held by PayService for this player; no amount
                        // or name is re-entered here.
                        PayService.confirm(ctx.getSource().getPlayerOrException());
                        return 1;
                    }))
                .then(Commands.argument("player", StringArgumentType.word())
                    .suggests((context, builder) -> SharedSuggestionProvider.suggest(
                        context.getSource().getOnlinePlayerNames(), builder))
                    .then(Commands.argument("amount", DoubleArgumentType.doubleArg(0.01, 10_000_000))
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            // Rounding rather than truncating keeps an amount such as 12.34, whose
                            // double product can land just below 1234, at 1234 cents; the argument
                            // range gives 1 to 1,000,000,000 cents.
                            long cents = Math.round(DoubleArgumentType.getDouble(ctx, "amount") * 100.0);
                            // The recipient is a free word that is only suggested from online
                            // names, so PayService receives it as plain text and does its own
                            // lookup.
                            PayService.request(player, StringArgumentType.getString(ctx, "player"), cents);
                            return 1;
                        }))))
            // /bby coop ... — Network co-ops.
            .then(Commands.literal("coop")
                .then(Commands.literal("invite")
                    .then(Commands.argument("player", EntityArgument.player()).executes(ctx -> {
                        // EntityArgument resolves an online player, and only that player's profile
                        // name is passed on, so CoopService deals in names here just as it does in
                        // accept and kick.
                        CoopService.invite(ctx.getSource().getPlayerOrException(),
                            EntityArgument.getPlayer(ctx, "player").getGameProfile().name());
                        return 1;
                    })))
                .then(Commands.literal("accept")
                    .then(Commands.argument("owner", StringArgumentType.word()).executes(ctx -> {
                        // The owner is typed as a plain name, which should match the name the
                        // invitation was sent under.
                        CoopService.accept(ctx.getSource().getPlayerOrException(),
                            StringArgumentType.getString(ctx, "owner"));
                        return 1;
                    })))
                .then(Commands.literal("decline")
                    .then(Commands.argument("owner", StringArgumentType.word()).executes(ctx -> {
                        CoopService.decline(ctx.getSource().getPlayerOrException(),
                            StringArgumentType.getString(ctx, "owner"));
                        return 1;
                    })))
                .then(Commands.literal("leave").executes(ctx -> {
                    CoopService.leave(ctx.getSource().getPlayerOrException());
                    return 1;
                }))
                .then(Commands.literal("kick")
                    .then(Commands.argument("player", StringArgumentType.word()).executes(ctx -> {
                        // Kick takes a plain name rather than an online entity, so the target does
                        // not need to be online.
                        CoopService.kick(ctx.getSource().getPlayerOrException(),
                            StringArgumentType.getString(ctx, "player"));
                        return 1;
                    })))
                .then(Commands.literal("split")
                    .then(Commands.argument("rule", StringArgumentType.word())
                        .suggests((context, builder) -> SharedSuggestionProvider.suggest(
                            new String[]{ "equal", "hashrate", "wallet" }, builder))
                        .executes(ctx -> {
                            // The word is passed on unchecked; the suggestions list equal,
                            // hashrate and wallet, and CoopService decides what to do with any
                            // other value.
                            CoopService.setRule(ctx.getSource().getPlayerOrException(),
                                StringArgumentType.getString(ctx, "rule"));
                            return 1;
                        })))
                .then(Commands.literal("deposit")
                    .then(Commands.argument("amount", DoubleArgumentType.doubleArg(0.01, 10_000_000))
                        .executes(ctx -> {
                            // Converted to cents with the same rounding as pay, so 5.5 BCE goes
                            // into the shared wallet as 550 cents.
                            CoopService.deposit(ctx.getSource().getPlayerOrException(),
                                Math.round(DoubleArgumentType.getDouble(ctx, "amount") * 100.0));
                            return 1;
                        })))
                .then(Commands.literal("payout").executes(ctx -> {
                    CoopService.payout(ctx.getSource().getPlayerOrException());
                    return 1;
                }))
                .then(Commands.literal("access")
                    .then(Commands.argument("mode", StringArgumentType.word())
                        .suggests((context, builder) -> SharedSuggestionProvider.suggest(
                            new String[]{ "private", "coop", "public" }, builder))
                        .executes(ctx -> {
                            CoopService.setAccess(ctx.getSource().getPlayerOrException(),
                                StringArgumentType.getString(ctx, "mode"));
                            return 1;
                        })))
            // Role management (owner): /bby coop role <player> <role>.
            .then(Commands.literal("role")
                .then(Commands.argument("player", EntityArgument.player())
                    .then(Commands.argument("role", StringArgumentType.word())
                        .suggests(ROLES)
                        .executes(ctx -> {
                            ServerPlayer owner = ctx.getSource().getPlayerOrException();
                            ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                            // ownedTeam has already told the player why when it returns null, so
                            // the handler only needs to return 0.
                            MiningTeamManager.Team team = ownedTeam(owner);
                            if (team == null) return 0;
                            MiningTeamManager.TeamRole role;
                            // valueOf throws for unknown names, and the catch turns that into a
                            // null role so a single check below handles both bad input and OWNER.
                            try {
                                role = MiningTeamManager.TeamRole.valueOf(
                                    StringArgumentType.getString(ctx, "role").toUpperCase(Locale.ROOT));
                            } catch (IllegalArgumentException e) {
                                role = null;
                            }
                            // Refusing OWNER stops this command from being used to hand over or
                            // duplicate team ownership.
                            if (role == null || role == MiningTeamManager.TeamRole.OWNER) {
                                send(owner, Component.translatable(
                                        "command.blockbyte.team.bad_role").withStyle(ChatFormatting.RED));
                                return 0;
                            }
                            // setMemberRole returns false when the target is not in this team, for
                            // example a player from another team, and that case is reported to the
                            // owner.
                            if (!MiningTeamManager.setMemberRole(team.id, target.getUUID(), role)) {
                                send(owner, Component.translatable(
                                        "command.blockbyte.team.not_member", target.getName())
                                    .withStyle(ChatFormatting.RED));
                                return 0;
                            }
                            // The role's display name is taken from a key built from the enum
                            // name, so TECHNICIAN looks up team.blockbyte.role.technician.
                            Component roleName = Component.translatable(
                                "team.blockbyte.role." + role.name().toLowerCase(Locale.ROOT));
                            send(owner, Component.translatable(
                                    "command.blockbyte.team.role_set", target.getName(), roleName)
                                .withStyle(ChatFormatting.GREEN));
                            // Both the owner and the target are told about the change, and the
                            // target sees it under the team's name.
                            send(target, Component.translatable(
                                    "command.blockbyte.team.role_changed", team.name, roleName)
                                .withStyle(ChatFormatting.YELLOW));
                            return 1;
                        }))))
            .then(Commands.literal("info").executes(ctx -> {
                ServerPlayer player = ctx.getSource().getPlayerOrException();
                // Any member can view this, not only the owner; players with no team get a hint
                // and still count as success.
                MiningTeamManager.Team team = MiningTeamManager.getTeamForPlayer(player.getUUID());
                if (team == null) {
                    send(player, Component.translatable(
                            "command.blockbyte.team.none_hint").withStyle(ChatFormatting.GRAY));
                    return 1;
                }
                send(player, Component.translatable("command.blockbyte.team.info_header", team.name)
                    .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD));
                send(player, Component.translatable("command.blockbyte.coop.info_members",
                        MiningPools.ownerLabel(team.owner))
                    .withStyle(ChatFormatting.GRAY));
                // The split rule string is lower-cased into a GUI translation key, so a rule
                // stored as HASHRATE shows gui.blockbyte.coop.rule.hashrate.
                send(player, Component.translatable("command.blockbyte.coop.info_rule",
                        Component.translatable("gui.blockbyte.coop.rule." + team.splitRule.toLowerCase(Locale.ROOT)))
                    .withStyle(ChatFormatting.GRAY));
                send(player, Component.translatable("command.blockbyte.coop.info_wallet",
                        Fmt.bce(team.sharedCashCents), Fmt.bby(team.sharedBby))
                    .withStyle(ChatFormatting.GRAY));
                return 1;
            })))
            // Admin controls: /bby admin give <player> <bce> | event <name> [minutes]
            .then(Commands.literal("admin")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("give")
                    .then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("amount", LongArgumentType.longArg(1, 1_000_000_000))
                            .executes(ctx -> {
                                // The admin branch's requires check hides these nodes from players
                                // below gamemaster level, so this handler runs only for permitted
                                // sources.
                                ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                long amount = LongArgumentType.getLong(ctx, "amount");
                                // The amount is whole BCE, so the upper limit of 1,000,000,000
                                // credits 100,000,000,000 cents, which still fits in a long; the
                                // bank is then synced for the target.
                                BlockByteBank.addCash(target.getUUID(), amount * 100);
                                BlockByteBank.syncPlayer(target);
                                // Passing true as the second argument also broadcasts the success
                                // message to other operators and the server log, as the other
                                // admin actions do.
                                ctx.getSource().sendSuccess(() -> Component.translatable(
                                        "command.blockbyte.admin.gave", amount, target.getName()), true);
                                return 1;
                            }))))
                .then(Commands.literal("event")
                    .then(Commands.argument("event", StringArgumentType.word())
                        .suggests(EVENTS)
                        .executes(ctx -> setEvent(ctx, 10))
                        .then(Commands.argument("minutes", IntegerArgumentType.integer(1, 1440))
                            .executes(ctx -> setEvent(ctx, IntegerArgumentType.getInteger(ctx, "minutes"))))))
                .then(Commands.literal("blockfind")
                    .then(Commands.argument("player", EntityArgument.player()).executes(ctx -> {
                        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                        // Records a forced block find for the target by UUID; the command does not
                        // check whether one is already pending.
                        BlockFinds.force(target.getUUID());
                        ctx.getSource().sendSuccess(() -> Component.translatable(
                            "command.blockbyte.admin.blockfind", target.getName()), true);
                        return 1;
                    })))
                .then(Commands.literal("reload").executes(ctx -> {
                    // Re-reads the config file in place without a restart, then reports the reload
                    // to the sender and to other operators.
                    BlockByteConfig.load();
                    ctx.getSource().sendSuccess(() -> Component.translatable(
                        "command.blockbyte.admin.reloaded"), true);
                    return 1;
                }))));

        // /bby is a redirected alias of /blockbyte — every subcommand, but not
        // the portfolio executor, which stays on the canonical entry only.
        dispatcher.register(Commands.literal("bby")
            .redirect(dispatcher.getRoot().getChild("blockbyte")));
    }

    /**
     * Parses the event name, then starts it for minutes times 1200 ticks; the ten-minute default
     * gives 12,000 ticks and the 1440-minute maximum gives 1,728,000, which fits in an int.
     */
    private static int setEvent(CommandContext<CommandSourceStack> ctx, int minutes) {
        // Upper-casing lets lower-case suggestions or mixed-case input match the enum constant
        // names.
        String name = StringArgumentType.getString(ctx, "event").toUpperCase(Locale.ROOT);
        MarketSimulation.MarketEventType ev;
        try {
            ev = MarketSimulation.MarketEventType.valueOf(name);
        } catch (IllegalArgumentException e) {
            // Unknown names are reported through sendFailure and return 0, and the current event
            // is left unchanged.
            ctx.getSource().sendFailure(Component.translatable("command.blockbyte.admin.bad_event"));
            return 0;
        }
        // 1200 ticks per minute
        MarketSimulation.setEvent(ctx.getSource().getServer(), ev, minutes * 1200);
        // The success message shows the requested minutes rather than ticks, along with the
        // event's translated name.
        ctx.getSource().sendSuccess(() -> Component.translatable(
                "command.blockbyte.admin.event", Component.translatable(ev.translationKey()), minutes), true);
        return 1;
    }

    /** The player's team, when they own it — command feedback if not. */
    private static MiningTeamManager.Team ownedTeam(ServerPlayer owner) {
        // Being a member is not enough here: the team's owner UUID must equal the caller's, and a
        // missing team gets the same owner-only message.
        MiningTeamManager.Team team = MiningTeamManager.getTeamForPlayer(owner.getUUID());
        if (team == null || !team.owner.equals(owner.getUUID())) {
            send(owner, Component.translatable("command.blockbyte.team.owner_only")
                .withStyle(ChatFormatting.RED));
            return null;
        }
        return team;
    }

    /**
     * Runs for a bare /blockbyte and sends a fixed series of lines: header, BBY balance, cash in
     * BCE, market price, current event, team line when the player has a team, and a key hint.
     */
    private static int portfolio(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();

        send(player, Component.translatable("command.blockbyte.portfolio.header")
            .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD));
        // The BBY balance is printed with toPlainString instead of a Fmt helper, so it shows the
        // bank's full stored precision.
        send(player, Component.translatable("command.blockbyte.portfolio.bby",
                BlockByteBank.getBby(player.getUUID()).toPlainString())
            .withStyle(ChatFormatting.GOLD));
        send(player, Component.translatable("command.blockbyte.portfolio.cash",
                Fmt.bce(BlockByteBank.getCash(player.getUUID())))
            .withStyle(ChatFormatting.GREEN));
        send(player, Component.translatable("command.blockbyte.portfolio.price",
                Fmt.price(MarketSimulation.getCurrentPrice()))
            .withStyle(ChatFormatting.YELLOW));
        // The event line uses the event's own colour, and its name comes from the event's
        // translation key.
        MarketSimulation.MarketEventType ev = MarketSimulation.getCurrentEvent();
        send(player, Component.translatable("command.blockbyte.portfolio.event",
                Component.translatable(ev.translationKey()))
            .withStyle(ev.color));

        // Team summary, shown only when the player is on a team.
        MiningTeamManager.Team team = MiningTeamManager.getTeamForPlayer(player.getUUID());
        if (team != null) {
            // Role and team size come from the same MiningTeamManager state that the coop commands
            // change, so this line reflects any role set with /bby coop role.
            MiningTeamManager.TeamRole role = MiningTeamManager.getRole(player.getUUID());
            send(player, Component.translatable("command.blockbyte.portfolio.team",
                    team.name,
                    Component.translatable("team.blockbyte.role." + role.name().toLowerCase(Locale.ROOT)),
                    team.members.size())
                .withStyle(ChatFormatting.AQUA));
        }

        // Component.keybind is resolved on the client, so each player sees the key they have bound
        // for the portfolio screen.
        send(player, Component.translatable("command.blockbyte.portfolio.hint",
                Component.keybind("key.blockbyte.portfolio"))
            .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        return 1;
    }
}
