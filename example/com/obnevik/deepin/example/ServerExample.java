package com.obnevik.deepin.example;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.architectury.event.events.common.CommandRegistrationEvent;
import dev.architectury.event.events.common.InteractionEvent;
import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BeaconBlockEntity;

/**
 * Plays the host's part with the stand-ins in stubs/: loads the mod the way Fabric does, builds a small
 * world, fires the server's events in order, runs the reload command, and prints what the player has after each step. Every value
 * printed is read from the player after the mod's code ran.
 */
public final class ServerExample {

    private ServerExample() {
    }

    public static void main(String[] args) throws Exception {
        Path configDir = Files.createTempDirectory("deepin-example");
        // This must be set before the entry point and SERVER_STARTING run, because the config file
        // is written and read from this directory.
        FabricLoader.getInstance().setConfigDir(configDir);

        // The loader: read the manifest, create the main entry point it names and call it.
        JsonObject manifest;
        // If fabric.mod.json is not on the classpath, the stream is null and the reader
        // constructor throws NullPointerException.
        try (Reader reader = new InputStreamReader(
                ServerExample.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            manifest = JsonParser.parseReader(reader).getAsJsonObject();
        }
        // Only the first "main" entry point is created. If entrypoints.main is missing or empty,
        // Gson throws.
        String entryPoint = manifest.getAsJsonObject("entrypoints").getAsJsonArray("main").get(0).getAsString();
        ((ModInitializer) Class.forName(entryPoint).getDeclaredConstructor().newInstance()).onInitialize();
        System.out.println("loaded " + manifest.get("id").getAsString() + " " + manifest.get("version").getAsString()
                + " through " + entryPoint);

        // The world: a powered beacon giving Haste in both slots, nothing above it.
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.overworld();
        BlockPos beaconPos = new BlockPos(0, 64, 0);
        level.setBlockAndUpdate(beaconPos, Blocks.BEACON.defaultBlockState());
        // The block entity's fields are set directly. Levels 4 is the full pyramid, which the
        // tests read back as power 4.
        BeaconBlockEntity beacon = new BeaconBlockEntity(beaconPos, Blocks.BEACON.defaultBlockState());
        beacon.levels = 4;
        beacon.primaryPower = MobEffects.HASTE;
        beacon.secondaryPower = MobEffects.HASTE;
        level.setBlockEntity(beacon);
        // This is the block the player left-clicks. It is a few blocks from the beacon, inside its
        // area.
        BlockPos deepslate = new BlockPos(4, 65, 3);
        level.setBlockAndUpdate(deepslate, Blocks.DEEPSLATE.defaultBlockState());

        // A player in the beacon's area with an Efficiency V netherite pickaxe, already carrying the
        // beacon's own Haste II, as the host's beacon gives it to players in range.
        ServerPlayer player = new ServerPlayer(level, UUID.randomUUID());
        player.setPos(3.5, 65, 3.5);
        ItemStack pickaxe = new ItemStack(Items.NETHERITE_PICKAXE);
        pickaxe.enchant(server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(Enchantments.EFFICIENCY), 5);
        player.getInventory().setSelectedItem(pickaxe);
        // Amplifier 1 is Haste II, and 340 ticks is what the beacon gives, shown as "1/340" in the
        // tests. The belt is meant to replace this effect.
        player.addEffect(new MobEffectInstance(MobEffects.HASTE, 340, 1, true, true, true));

        // Server start writes and loads the config, so it must fire before the reload command is
        // registered and used.
        LifecycleEvent.SERVER_STARTING.invoker().stateChanged(server);
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        CommandRegistrationEvent.EVENT.invoker().register(dispatcher, new CommandBuildContext() {
        }, Commands.CommandSelection.DEDICATED);
        System.out.println("config written: " + Files.exists(configDir.resolve("deepin.json")));

        level.addNewPlayer(player);
        PlayerEvent.PLAYER_JOIN.invoker().join(player);
        print("after join", player);

        // The click records the mining target. The belt only appears once the following ticks run.
        InteractionEvent.LEFT_CLICK_BLOCK.invoker().click(player, InteractionHand.MAIN_HAND, deepslate, Direction.WEST);
        tick(server, 3);
        print("after a left click on deepslate and 3 ticks (the belt)", player);

        // The owner edits the tool entry and reloads from the console.
        Path configFile = configDir.resolve("deepin.json");
        JsonObject config = JsonParser.parseString(Files.readString(configFile)).getAsJsonObject();
        // Only tools[0] changes. The keys the mod added on start stay, because the whole object is
        // written back.
        config.getAsJsonArray("tools").get(0).getAsJsonObject().addProperty("hasteAmplifier", 5);
        Files.writeString(configFile, new GsonBuilder().setPrettyPrinting().create().toJson(config));
        // The console source passes the reload check. The new amplifier reaches the player only on
        // the next tick, hence tick(server, 1).
        dispatcher.execute("deepin reload", server.createCommandSourceStack());
        tick(server, 1);
        print("after \"hasteAmplifier\": 5, deepin reload and 1 tick", player);

        // A player at op level 0 is refused, and Brigadier reports it as a CommandSyntaxException.
        // It is caught so the run goes on.
        try {
            dispatcher.execute("deepin reload", player.createCommandSourceStack());
            System.out.println("deepin reload as a player below gamemaster level: ran");
        } catch (CommandSyntaxException e) {
            System.out.println("deepin reload as a player below gamemaster level: refused: " + e.getMessage());
        }

        // With the belt tool gone, the next tick gives grace Haste at the last beacon's amplifier
        // for the grace duration (120 by default).
        player.getInventory().setSelectedItem(new ItemStack(Items.DIAMOND_PICKAXE));
        tick(server, 1);
        print("after swapping to a diamond pickaxe and 1 tick (grace)", player);

        // Quit clears the player's grace, and SERVER_STOPPING clears the mining targets.
        PlayerEvent.PLAYER_QUIT.invoker().quit(player);
        level.removePlayerImmediately(player);
        LifecycleEvent.SERVER_STOPPING.invoker().stateChanged(server);
        System.out.println("server stopped");
    }

    /** One server tick: each level's tick end, then the server's. */
    private static void tick(MinecraftServer server, int ticks) {
        // Each pass advances the mod's tick counter by one, and the per-level events run before
        // the server event.
        for (int i = 0; i < ticks; i++) {
            for (ServerLevel level : server.getAllLevels()) {
                TickEvent.SERVER_LEVEL_POST.invoker().tick(level);
            }
            TickEvent.SERVER_POST.invoker().tick(server);
        }
    }

    private static void print(String step, ServerPlayer player) {
        // The effect is null when the player has no Haste.
        MobEffectInstance haste = player.getEffect(MobEffects.HASTE);
        System.out.println(step + ": " + (haste == null ? "no Haste"
                : "Haste amplifier " + haste.getAmplifier() + ", duration " + haste.getDuration()));
    }
}
