package com.obnevik.deepin;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

import com.mojang.brigadier.CommandDispatcher;
import com.obnevik.deepin.fabric.DeepInFabric;

import dev.architectury.event.events.common.CommandRegistrationEvent;
import dev.architectury.event.events.common.InteractionEvent;
import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;
import net.fabricmc.loader.api.FabricLoader;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedPermissionData;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.util.Tristate;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BeaconBlockEntity;

/**
 * Plays the host for the tests: the mod is started once through its Fabric entry point; each test
 * then starts a server, builds a small world and fires the host's events.
 */
final class TestHost {
    /**
     * Shared by all instances and filled once, when the static block fires the command
     * registration event; tests execute their commands against it.
     */
    static final CommandDispatcher<CommandSourceStack> COMMANDS = new CommandDispatcher<>();
    static final BlockPos BEACON = new BlockPos(0, 64, 0);
    /**
     * Four blocks along x, three along z and one up from BEACON; join puts the player in block (3,
     * 65, 3), right beside it.
     */
    static final BlockPos DEEPSLATE = new BlockPos(4, 65, 3);

    static {
        // The command event is fired after onInitialize, so any command listener the mod registers
        // there receives COMMANDS, with a null build context and the DEDICATED selection.
        new DeepInFabric().onInitialize();
        CommandRegistrationEvent.EVENT.invoker().register(COMMANDS, null, Commands.CommandSelection.DEDICATED);
    }

    /**
     * A fresh server per instance; level is fixed to that server's overworld at construction.
     */
    final MinecraftServer server = new MinecraftServer();
    final ServerLevel level = server.overworld();
    final Path config;

    /** Starts a server with its config dir in {@code dir}, writing {@code configJson} first unless null. */
    TestHost(Path dir, String configJson) throws Exception {
        // The path is always deepin.json in dir; when configJson is null nothing is written, so
        // the mod finds whatever file is already there, or none.
        config = dir.resolve("deepin.json");
        if (configJson != null) {
            Files.writeString(config, configJson);
        }
        // This must precede SERVER_STARTING so that start-up listeners which ask the loader for
        // its config dir see dir.
        FabricLoader.getInstance().setConfigDir(dir);
        LifecycleEvent.SERVER_STARTING.invoker().stateChanged(server);
        level.setBlockAndUpdate(DEEPSLATE, Blocks.DEEPSLATE.defaultBlockState());
    }

    BeaconBlockEntity beacon(BlockPos pos, int power, Holder<MobEffect> primary, Holder<MobEffect> secondary) {
        BeaconBlockEntity beacon = new BeaconBlockEntity(pos, Blocks.BEACON.defaultBlockState());
        beacon.levels = power;
        beacon.primaryPower = primary;
        beacon.secondaryPower = secondary;
        level.setBlockEntity(beacon);
        return beacon;
    }

    /**
     * Four pyramid levels with Haste as both primary and secondary, which a vanilla beacon turns
     * into Haste II.
     */
    BeaconBlockEntity hasteBeacon() {
        return beacon(BEACON, 4, MobEffects.HASTE, MobEffects.HASTE);
    }

    /** A player next to DEEPSLATE holding {@code item} with that Efficiency and the beacon's Haste II. */
    ServerPlayer join(Item item, int efficiency) {
        // A random UUID makes every join a separate player.
        ServerPlayer player = new ServerPlayer(level, UUID.randomUUID());
        player.setPos(3.5, 65, 3.5);
        ItemStack stack = new ItemStack(item);
        // Efficiency is looked up in the server's enchantment registry; getOrThrow throws if it is
        // absent.
        stack.enchant(server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(Enchantments.EFFICIENCY), efficiency);
        player.getInventory().setSelectedItem(stack);
        // Amplifier 1 is Haste II, and 340 ticks is what a four-level beacon grants: (9 + 2 × 4) ×
        // 20; the three flags make it ambient, visible and shown as an icon.
        player.addEffect(new MobEffectInstance(MobEffects.HASTE, 340, 1, true, true, true));
        // The player is added to the level before the join event, so join listeners already find
        // them in the world.
        level.addNewPlayer(player);
        PlayerEvent.PLAYER_JOIN.invoker().join(player);
        return player;
    }

    ServerPlayer miner() {
        return join(Items.NETHERITE_PICKAXE, 5);
    }

    /** A miner beside the haste beacon who clicked the deepslate, after one tick: they wear the belt. */
    ServerPlayer beltedMiner() {
        // Order matters: the beacon first, then the join, then the click; tick(1) then runs one
        // round of level-post and server-post events.
        hasteBeacon();
        ServerPlayer player = miner();
        click(player, DEEPSLATE);
        tick(1);
        return player;
    }

    void click(ServerPlayer player, BlockPos pos) {
        // Always the main hand and the top face; the EventResult the listeners return is ignored.
        InteractionEvent.LEFT_CLICK_BLOCK.invoker().click(player, InteractionHand.MAIN_HAND, pos, Direction.UP);
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // In each tick, every level's post event fires before the single server post event.
            for (ServerLevel each : server.getAllLevels()) {
                TickEvent.SERVER_LEVEL_POST.invoker().tick(each);
            }
            TickEvent.SERVER_POST.invoker().tick(server);
        }
    }

    /** The player's Haste as "amplifier/duration", or "none". */
    static String haste(ServerPlayer player) {
        MobEffectInstance haste = player.getEffect(MobEffects.HASTE);
        // For a fresh miner from join this gives "1/340".
        return haste == null ? "none" : haste.getAmplifier() + "/" + haste.getDuration();
    }

    void stop() {
        // Only fires SERVER_STOPPING; no level-unload event is fired.
        LifecycleEvent.SERVER_STOPPING.invoker().stateChanged(server);
    }

    /** Hands in a LuckPerms double in which every user holds {@code nodes}; null takes it out. */
    static void luckPerms(Map<String, Tristate> nodes) throws Exception {
        // The refresh must come after registration so the mod sees the new double, or sees none
        // after a null unregisters it.
        registerLuckPerms(nodes);
        PermissionsBridge.refreshApi();
    }

    /** As {@link #luckPerms}, without telling the mod to look LuckPerms up again. */
    static void registerLuckPerms(Map<String, Tristate> nodes) throws Exception {
        if (nodes == null) {
            invoke("unregister", new Class<?>[0]);
        } else {
            // Each double answers any call with the next one, so a chain from user manager to user
            // to cached data to permission data ends in a lookup of the first argument; with
            // {"a.b": TRUE}, a check of "a.b" gives TRUE and any other name gives UNDEFINED.
            CachedPermissionData data = answer(CachedPermissionData.class,
                    args -> nodes.getOrDefault((String) args[0], Tristate.UNDEFINED));
            CachedDataManager cached = answer(CachedDataManager.class, args -> data);
            User user = answer(User.class, args -> cached);
            UserManager users = answer(UserManager.class, args -> user);
            invoke("register", new Class<?>[] {LuckPerms.class}, answer(LuckPerms.class, args -> users));
        }
    }

    private static void invoke(String name, Class<?>[] types, Object... args) throws Exception {
        // register and unregister are static and not public, hence setAccessible and a null
        // receiver.
        Method method = LuckPermsProvider.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        method.invoke(null, args);
    }

    /** A double of {@code type} whose one called method answers {@code answer}. */
    private static <T> T answer(Class<T> type, java.util.function.Function<Object[], Object> answer) {
        // The handler ignores which method was called and answers every call with answer(args).
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> answer.apply(args)));
    }
}
