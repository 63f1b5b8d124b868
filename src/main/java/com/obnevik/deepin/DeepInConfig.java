/*
 * Loads a JSON config from disk into one shared instance. Comments are allowed in the file, and
 * missing sections or keys are filled in and written back. load writes a default file if none
 * exists. read then strips comments, parses the text, completes the tree with completeConfig, and
 * rewrites the file if anything was added. Only after that does read build the per-tool entries
 * and the Tuning values. Tool entries with no resolvable item or no resolvable block are dropped;
 * if none survive, a built-in netherite pickaxe and shovel entry for deepslate blocks is used
 * instead. Any exception while reading falls back to the same defaults, built in memory, and
 * instance() stays null until load has run.
 */
package com.obnevik.deepin;

import static com.obnevik.deepin.DeepIn.LOGGER;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Fields are assigned only inside read and createDefaults, and no setters exist, so a loaded
 * instance is not changed afterwards; a reload replaces the whole object.
 */
public final class DeepInConfig {

    /**
     * Built-in fallbacks used when the defaults section or one of its keys is missing or not an
     * int. Every generated tool entry is written with these same values.
     */
    private static final int DEFAULT_HASTE_DURATION = 10;
    private static final int DEFAULT_HASTE_AMPLIFIER = 7;
    private static final int DEFAULT_EFFICIENCY_REQUIREMENT = 5;
    private static final int DEFAULT_HASTE_REQUIREMENT = 2;

    /**
     * Tuning fallbacks appear in three places that must agree: the Tuning constructor,
     * completeConfig and defaultTuningJson.
     */
    private static final int DEFAULT_GRACE_DURATION_TICKS = 120;
    private static final int DEFAULT_RENEW_SKIP_TICKS = 5;
    private static final int DEFAULT_MINING_TARGET_TTL_TICKS = 40;
    private static final int DEFAULT_BEACON_SCAN_RANGE = 50;
    private static final String DEFAULT_PERMISSION_NODE_PREFIX = "deepin";
    private static final int DEFAULT_GEOMETRY_CACHE_TTL_TICKS = 4;
    private static final int DEFAULT_GEOMETRY_CACHE_EVICT_TICKS = 400;
    private static final int DEFAULT_SEARCH_COOLDOWN_TICKS = 40;
    private static final int DEFAULT_CACHE_SWEEP_INTERVAL_TICKS = 6000;

    /**
     * These key sets only drive warnings: an unknown key is logged but left in the tree, so it
     * survives a rewrite of the file.
     */
    private static final Set<String> TOP_LEVEL_KEYS = Set.of("defaults", "tools", "tuning");
    private static final Set<String> DEFAULTS_KEYS = Set.of(
            "hasteDuration",
            "hasteAmplifier",
            "efficiencyRequirement",
            "hasteRequirement"
    );
    private static final Set<String> TOOL_KEYS = Set.of(
            "tool",
            "blocks",
            "efficiencyRequirement",
            "hasteRequirement",
            "hasteAmplifier",
            "hasteDuration"
    );
    private static final Set<String> TUNING_KEYS = Set.of(
            "graceDurationTicks",
            "renewSkipTicks",
            "miningTargetTtlTicks",
            "beaconScanRange",
            "permissionNodePrefix",
            "geometryCacheTtlTicks",
            "geometryCacheEvictTicks",
            "searchCooldownTicks",
            "cacheSweepIntervalTicks"
    );

    /**
     * completeConfig copies each of these keys into every tool entry that lacks it. Each key needs
     * a case in getDefault, or an IllegalArgumentException is thrown while the config is
     * completed.
     */
    private static final String[] TOOL_FALLBACK_KEYS = {
            "efficiencyRequirement", "hasteRequirement", "hasteAmplifier", "hasteDuration"
    };

    /**
     * Used both to write the generated file and to build the in-memory fallback. An id the
     * registry does not know is skipped with a warning instead of failing the load.
     */
    private static final String[] DEFAULT_DEEPSLATE_BLOCK_IDS = {
            "minecraft:deepslate",
            "minecraft:cobbled_deepslate",
            "minecraft:cobbled_deepslate_stairs",
            "minecraft:cobbled_deepslate_slab",
            "minecraft:cobbled_deepslate_wall",
            "minecraft:chiseled_deepslate",
            "minecraft:polished_deepslate",
            "minecraft:polished_deepslate_stairs",
            "minecraft:polished_deepslate_slab",
            "minecraft:polished_deepslate_wall",
            "minecraft:deepslate_bricks",
            "minecraft:deepslate_brick_stairs",
            "minecraft:deepslate_brick_slab",
            "minecraft:deepslate_brick_wall",
            "minecraft:deepslate_tiles",
            "minecraft:cracked_deepslate_tiles",
            "minecraft:deepslate_tile_stairs",
            "minecraft:deepslate_tile_slab",
            "minecraft:deepslate_tile_wall"
    };

    /**
     * Null until the first load call; each later load replaces it with a new object.
     */
    private static DeepInConfig instance;

    /**
     * Global values from the defaults section; read also hands them to ToolConfig.fromJson as
     * fallbacks for keys a tool entry omits.
     */
    private int hasteDuration;
    private int hasteAmplifier;
    private int efficiencyRequirement;
    private int hasteRequirement;
    /**
     * Kept in file order, which toolForItem depends on.
     */
    private List<ToolConfig> tools;
    private Tuning tuning;

    /**
     * Returns null if load has not been called yet.
     */
    public static DeepInConfig instance() {
        return instance;
    }

    /**
     * If writing the default file fails, read then throws because the file is still missing, and
     * the catch block supplies in-memory defaults. The same happens for malformed JSON or a root
     * that is not an object; the file on disk is not overwritten in that case.
     */
    public static void load(Path path) {
        if (Files.notExists(path)) {
            writeDefaults(path);
        }
        try {
            instance = read(path);
        } catch (Exception e) {
            LOGGER.error("Could not read config at {}, using defaults: {}", path, e.getMessage());
            instance = createDefaults();
        }
    }

    public int hasteDuration() {
        return hasteDuration;
    }

    public int hasteAmplifier() {
        return hasteAmplifier;
    }

    public int efficiencyRequirement() {
        return efficiencyRequirement;
    }

    public int hasteRequirement() {
        return hasteRequirement;
    }

    /**
     * Linear scan in config order: when an item appears in two entries, the earlier entry wins.
     * Returns null when no entry lists the item.
     */
    public ToolConfig toolForItem(Item item) {
        for (ToolConfig toolConfig : tools) {
            if (toolConfig.tools().contains(item)) {
                return toolConfig;
            }
        }
        return null;
    }

    public List<ToolConfig> tools() {
        return tools;
    }

    /**
     * read and createDefaults fill tools with defaultTools when nothing else is available, but
     * that list is empty if neither netherite item resolves, so null is possible here.
     */
    public ToolConfig firstToolConfig() {
        return tools.isEmpty() ? null : tools.get(0);
    }

    public Tuning tuning() {
        return tuning;
    }

    /**
     * Any exception propagates to load. getAsJsonObject throws if the parsed root is not an
     * object.
     */
    private static DeepInConfig read(Path path) throws Exception {
        String content = stripJsonComments(Files.readString(path, StandardCharsets.UTF_8));
        try (Reader reader = new StringReader(content)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();

            // completeConfig changes json in place before any value is read, so the steps below
            // see the completed tree. The rewrite prints that tree, so comments in the original
            // file are lost once keys are added.
            if (completeConfig(json)) {
                LOGGER.info("Config at {} was missing entries; completing it with the defaults", path);
                writeConfig(path, json);
            }

            // completeConfig has already replaced a missing or non-object "defaults" section, so
            // this is always an object here.
            JsonObject defaults = json.getAsJsonObject("defaults");
            // getInt returns the constant when a value cannot be read as an int, e.g.
            // "hasteDuration": "ten" gives 10.
            int defaultHasteDuration = getInt(defaults, "hasteDuration", DEFAULT_HASTE_DURATION);
            int defaultHasteAmplifier = getInt(defaults, "hasteAmplifier", DEFAULT_HASTE_AMPLIFIER);
            int defaultEfficiencyRequirement = getInt(defaults, "efficiencyRequirement", DEFAULT_EFFICIENCY_REQUIREMENT);
            int defaultHasteRequirement = getInt(defaults, "hasteRequirement", DEFAULT_HASTE_REQUIREMENT);

            DeepInConfig config = new DeepInConfig();
            config.hasteDuration = defaultHasteDuration;
            config.hasteAmplifier = defaultHasteAmplifier;
            config.efficiencyRequirement = defaultEfficiencyRequirement;
            config.hasteRequirement = defaultHasteRequirement;

            config.tools = new ArrayList<>();
            if (json.has("tools")) {
                // completeConfig has made "tools" an array. It skips elements that are not
                // objects, but getAsJsonObject here throws on them, and load then falls back to
                // the full defaults.
                for (JsonElement element : json.getAsJsonArray("tools")) {
                    ToolConfig toolConfig = ToolConfig.fromJson(element.getAsJsonObject(),
                            defaultEfficiencyRequirement, defaultHasteRequirement,
                            defaultHasteAmplifier, defaultHasteDuration);
                    // fromJson drops unknown ids one at a time, so an entry is kept if at least
                    // one tool id and one block id resolve.
                    if (toolConfig.tools().isEmpty()) {
                        LOGGER.warn("Skipping tool config with unknown tool ids");
                        continue;
                    }
                    if (toolConfig.blocks().isEmpty()) {
                        LOGGER.warn("Skipping tool config for {}: no blocks configured", toolConfig.tools());
                        continue;
                    }
                    config.tools.add(toolConfig);
                }
            }
            // Only the in-memory list falls back here; the file keeps its entries that could not
            // be used.
            if (config.tools.isEmpty()) {
                LOGGER.warn("No valid tool configs found, using defaults");
                config.tools = defaultTools();
            }

            // After completeConfig the "tuning" section is always present as an object; a null
            // argument would make Tuning use every built-in value.
            config.tuning = new Tuning(json.has("tuning") ? json.getAsJsonObject("tuning") : null);
            return config;
        }
    }

    // Removes // and /* */ comments outside of string literals, leaving a newline in their place.
    static String stripJsonComments(String content) {
        StringBuilder sb = new StringBuilder(content.length());
        boolean inString = false;
        boolean escaped = false;
        for (int i = 0; i < content.length(); i++) {
            char c = content.charAt(i);
            if (inString) {
                sb.append(c);
                // The character after a backslash is copied and ignored, so \" does not end the
                // string. For example, "a\"//b" stays intact.
                if (escaped) {
                    escaped = false;
                } else if (c == '\\') {
                    escaped = true;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
                sb.append(c);
            } else if (c == '/' && i + 1 < content.length()) {
                char next = content.charAt(i + 1);
                if (next == '/') {
                    // Stops on the newline, or at the end of the text. The for loop's i++ then
                    // skips past it, and the appended '\n' takes its place, so "1 // x\n2" becomes
                    // "1 \n2".
                    while (i < content.length() && content.charAt(i) != '\n') {
                        i++;
                    }
                    sb.append('\n');
                } else if (next == '*') {
                    i += 2;
                    while (i + 1 < content.length()
                            && (content.charAt(i) != '*' || content.charAt(i + 1) != '/')) {
                        i++;
                    }
                    i++;
                    sb.append('\n');
                } else {
                    sb.append(c);
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Creates missing parent directories first. A failure is only logged; load then reaches read,
     * which throws, and falls back to the in-memory defaults.
     */
    private static void writeDefaults(Path path) {
        try {
            if (path.getParent() != null) {
                Files.createDirectories(path.getParent());
            }
            Files.writeString(path, defaultConfigText(defaultConfigJson()), StandardCharsets.UTF_8);
            LOGGER.info("Generated default config at {}", path);
        } catch (Exception e) {
            LOGGER.error("Could not write default config at {}: {}", path, e.getMessage());
        }
    }

    /**
     * Failure is only logged; read still builds the config from the completed tree in memory.
     */
    private static void writeConfig(Path path, JsonObject json) {
        try {
            if (path.getParent() != null) {
                Files.createDirectories(path.getParent());
            }
            Files.writeString(path, defaultConfigText(json), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LOGGER.error("Could not rewrite config at {}: {}", path, e.getMessage());
        }
    }

    /**
     * Returns true when any section or key was added or replaced. Defaults are completed before
     * tools, so copied tool values come from the file's own defaults section: with
     * defaults.hasteDuration 20, a tool entry without hasteDuration is written back with 20.
     */
    private static boolean completeConfig(JsonObject json) {
        boolean changed = false;

        warnUnknownKeys(json, "top level", TOP_LEVEL_KEYS);

        JsonObject defaults;
        // A "defaults" value that exists but is not an object is overwritten by the full default
        // section.
        if (json.has("defaults") && json.get("defaults").isJsonObject()) {
            defaults = json.getAsJsonObject("defaults");
        } else {
            defaults = defaultDefaultsJson();
            json.add("defaults", defaults);
            LOGGER.warn("Missing config section \"defaults\", adding the default values");
            changed = true;
        }
        warnUnknownKeys(defaults, "defaults", DEFAULTS_KEYS);
        changed |= addMissingInt(defaults, "defaults", "hasteDuration", DEFAULT_HASTE_DURATION);
        changed |= addMissingInt(defaults, "defaults", "hasteAmplifier", DEFAULT_HASTE_AMPLIFIER);
        changed |= addMissingInt(defaults, "defaults", "efficiencyRequirement", DEFAULT_EFFICIENCY_REQUIREMENT);
        changed |= addMissingInt(defaults, "defaults", "hasteRequirement", DEFAULT_HASTE_REQUIREMENT);

        JsonObject tuning;
        if (json.has("tuning") && json.get("tuning").isJsonObject()) {
            tuning = json.getAsJsonObject("tuning");
        } else {
            tuning = defaultTuningJson();
            json.add("tuning", tuning);
            LOGGER.warn("Missing config section \"tuning\", adding the default values");
            changed = true;
        }
        warnUnknownKeys(tuning, "tuning", TUNING_KEYS);
        changed |= addMissingInt(tuning, "tuning", "graceDurationTicks", DEFAULT_GRACE_DURATION_TICKS);
        changed |= addMissingInt(tuning, "tuning", "renewSkipTicks", DEFAULT_RENEW_SKIP_TICKS);
        changed |= addMissingInt(tuning, "tuning", "miningTargetTtlTicks", DEFAULT_MINING_TARGET_TTL_TICKS);
        changed |= addMissingInt(tuning, "tuning", "beaconScanRange", DEFAULT_BEACON_SCAN_RANGE);
        changed |= addMissingString(tuning, "tuning", "permissionNodePrefix", DEFAULT_PERMISSION_NODE_PREFIX);
        changed |= addMissingInt(tuning, "tuning", "geometryCacheTtlTicks", DEFAULT_GEOMETRY_CACHE_TTL_TICKS);
        changed |= addMissingInt(tuning, "tuning", "geometryCacheEvictTicks", DEFAULT_GEOMETRY_CACHE_EVICT_TICKS);
        changed |= addMissingInt(tuning, "tuning", "searchCooldownTicks", DEFAULT_SEARCH_COOLDOWN_TICKS);
        changed |= addMissingInt(tuning, "tuning", "cacheSweepIntervalTicks", DEFAULT_CACHE_SWEEP_INTERVAL_TICKS);

        // A missing or non-array "tools" value is replaced by the default tool set. Entries
        // lacking "tool" or "blocks" are not filled in; read drops them later.
        if (json.has("tools") && json.get("tools").isJsonArray()) {
            for (JsonElement element : json.getAsJsonArray("tools")) {
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject tool = element.getAsJsonObject();
                warnUnknownKeys(tool, "tools[]", TOOL_KEYS);
                for (String key : TOOL_FALLBACK_KEYS) {
                    // getDefault runs before getInt, so each key needs a case there. Once the
                    // value is written into the entry, later edits to defaults no longer reach
                    // that tool; a non-int default yields the built-in constant.
                    changed |= addMissingInt(tool, "tools[]", key, getInt(defaults, key, getDefault(key)));
                }
            }
        } else {
            json.add("tools", defaultToolsJson());
            LOGGER.warn("Missing config section \"tools\", adding the default tool set");
            changed = true;
        }

        return changed;
    }

    /**
     * Maps each TOOL_FALLBACK_KEYS entry to its constant; any other key throws.
     */
    private static int getDefault(String key) {
        return switch (key) {
            case "efficiencyRequirement" -> DEFAULT_EFFICIENCY_REQUIREMENT;
            case "hasteRequirement" -> DEFAULT_HASTE_REQUIREMENT;
            case "hasteAmplifier" -> DEFAULT_HASTE_AMPLIFIER;
            case "hasteDuration" -> DEFAULT_HASTE_DURATION;
            default -> throw new IllegalArgumentException("No default for key: " + key);
        };
    }

    /**
     * Only logs; the key is neither removed nor used.
     */
    private static void warnUnknownKeys(JsonObject section, String sectionName, Set<String> knownKeys) {
        for (String key : section.keySet()) {
            if (!knownKeys.contains(key)) {
                LOGGER.warn("Unknown config key \"{}\" in section \"{}\", ignored", key, sectionName);
            }
        }
    }

    /**
     * Checks only that the key exists: a present value of the wrong type is left alone, and getInt
     * falls back to the constant when the value is read.
     */
    private static boolean addMissingInt(JsonObject section, String sectionName, String key, int defaultValue) {
        if (section.has(key)) {
            return false;
        }
        section.addProperty(key, defaultValue);
        LOGGER.warn("Missing config key \"{}\" in section \"{}\", adding default ({})", key, sectionName, defaultValue);
        return true;
    }

    /**
     * Same existence check as addMissingInt; an empty string counts as present here, and getString
     * later treats it as missing.
     */
    private static boolean addMissingString(JsonObject section, String sectionName, String key, String defaultValue) {
        if (section.has(key)) {
            return false;
        }
        section.addProperty(key, defaultValue);
        LOGGER.warn("Missing config key \"{}\" in section \"{}\", adding default \"{}\"", key, sectionName, defaultValue);
        return true;
    }

    private static JsonObject defaultDefaultsJson() {
        JsonObject json = new JsonObject();
        json.addProperty("hasteDuration", DEFAULT_HASTE_DURATION);
        json.addProperty("hasteAmplifier", DEFAULT_HASTE_AMPLIFIER);
        json.addProperty("efficiencyRequirement", DEFAULT_EFFICIENCY_REQUIREMENT);
        json.addProperty("hasteRequirement", DEFAULT_HASTE_REQUIREMENT);
        return json;
    }

    private static JsonObject defaultTuningJson() {
        JsonObject json = new JsonObject();
        json.addProperty("graceDurationTicks", DEFAULT_GRACE_DURATION_TICKS);
        json.addProperty("renewSkipTicks", DEFAULT_RENEW_SKIP_TICKS);
        json.addProperty("miningTargetTtlTicks", DEFAULT_MINING_TARGET_TTL_TICKS);
        json.addProperty("beaconScanRange", DEFAULT_BEACON_SCAN_RANGE);
        json.addProperty("permissionNodePrefix", DEFAULT_PERMISSION_NODE_PREFIX);
        json.addProperty("geometryCacheTtlTicks", DEFAULT_GEOMETRY_CACHE_TTL_TICKS);
        json.addProperty("geometryCacheEvictTicks", DEFAULT_GEOMETRY_CACHE_EVICT_TICKS);
        json.addProperty("searchCooldownTicks", DEFAULT_SEARCH_COOLDOWN_TICKS);
        json.addProperty("cacheSweepIntervalTicks", DEFAULT_CACHE_SWEEP_INTERVAL_TICKS);
        return json;
    }

    /**
     * Builds one entry whose "tool" is an array holding both netherite ids, with all four numeric
     * keys written out.
     */
    private static JsonArray defaultToolsJson() {
        JsonArray tools = new JsonArray();
        JsonObject entry = new JsonObject();
        JsonArray toolList = new JsonArray();
        toolList.add("minecraft:netherite_pickaxe");
        toolList.add("minecraft:netherite_shovel");
        entry.add("tool", toolList);
        entry.addProperty("efficiencyRequirement", DEFAULT_EFFICIENCY_REQUIREMENT);
        entry.addProperty("hasteRequirement", DEFAULT_HASTE_REQUIREMENT);
        entry.addProperty("hasteAmplifier", DEFAULT_HASTE_AMPLIFIER);
        entry.addProperty("hasteDuration", DEFAULT_HASTE_DURATION);

        JsonArray blocks = new JsonArray();
        for (String id : DEFAULT_DEEPSLATE_BLOCK_IDS) {
            blocks.add(id);
        }
        entry.add("blocks", blocks);
        tools.add(entry);
        return tools;
    }

    private static JsonObject defaultConfigJson() {
        JsonObject json = new JsonObject();
        json.add("defaults", defaultDefaultsJson());
        json.add("tools", defaultToolsJson());
        json.add("tuning", defaultTuningJson());
        return json;
    }

    /**
     * Pretty-prints the tree; no comments can be reproduced because the tree holds none.
     */
    private static String defaultConfigText(JsonObject json) {
        return new GsonBuilder().setPrettyPrinting().create().toJson(json);
    }

    /**
     * The in-memory equivalent of the generated file, used when reading fails; new Tuning(null)
     * gives every built-in tuning value.
     */
    private static DeepInConfig createDefaults() {
        DeepInConfig config = new DeepInConfig();
        config.hasteDuration = DEFAULT_HASTE_DURATION;
        config.hasteAmplifier = DEFAULT_HASTE_AMPLIFIER;
        config.efficiencyRequirement = DEFAULT_EFFICIENCY_REQUIREMENT;
        config.hasteRequirement = DEFAULT_HASTE_REQUIREMENT;
        config.tools = defaultTools();
        config.tuning = new Tuning(null);
        return config;
    }

    /**
     * Drops items the registry does not know. If neither resolves, an empty list is returned, and
     * toolForItem and firstToolConfig then return null.
     */
    private static List<ToolConfig> defaultTools() {
        Set<Item> defaultToolItems = new LinkedHashSet<>();
        Item netheritePickaxe = resolveItem("minecraft:netherite_pickaxe");
        Item netheriteShovel = resolveItem("minecraft:netherite_shovel");
        if (netheritePickaxe != null) {
            defaultToolItems.add(netheritePickaxe);
        }
        if (netheriteShovel != null) {
            defaultToolItems.add(netheriteShovel);
        }
        if (defaultToolItems.isEmpty()) {
            return new ArrayList<>();
        }
        List<ToolConfig> tools = new ArrayList<>();
        tools.add(new ToolConfig(defaultToolItems,
                resolveBlocks(DEFAULT_DEEPSLATE_BLOCK_IDS),
                DEFAULT_EFFICIENCY_REQUIREMENT,
                DEFAULT_HASTE_REQUIREMENT,
                DEFAULT_HASTE_AMPLIFIER,
                DEFAULT_HASTE_DURATION));
        return tools;
    }

    /**
     * Returns the default for a null section, a missing key, or any value getAsInt rejects, such
     * as an array, an object, JsonNull or a non-numeric string.
     */
    private static int getInt(JsonObject json, String key, int defaultValue) {
        if (json == null || !json.has(key)) {
            return defaultValue;
        }
        try {
            return json.get(key).getAsInt();
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Accepts any primitive, so 5 becomes "5". Non-primitive, null or empty values fall back to
     * the default.
     */
    private static String getString(JsonObject json, String key, String defaultValue) {
        if (json == null || !json.has(key) || !json.get(key).isJsonPrimitive()) {
            return defaultValue;
        }
        try {
            String value = json.get(key).getAsString();
            return value == null || value.isEmpty() ? defaultValue : value;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * An id that fails Identifier.tryParse returns null without a warning; only a well-formed id
     * missing from the item registry is logged.
     */
    private static Item resolveItem(String id) {
        Identifier identifier = Identifier.tryParse(id);
        if (identifier == null) {
            return null;
        }
        Optional<Holder.Reference<Item>> item = BuiltInRegistries.ITEM.get(identifier);
        if (item.isEmpty()) {
            LOGGER.warn("Unknown item id in config: {}", id);
            return null;
        }
        return item.get().value();
    }

    /**
     * Elements that are not primitives are ignored silently; numbers and booleans are turned into
     * strings and then parsed as ids.
     */
    private static Item resolveItem(JsonElement element) {
        if (element == null || !element.isJsonPrimitive()) {
            return null;
        }
        return resolveItem(element.getAsString());
    }

    /**
     * LinkedHashSet keeps the array order and drops duplicate blocks; ids that do not resolve are
     * skipped.
     */
    private static Set<Block> resolveBlocks(String[] ids) {
        Set<Block> blocks = new LinkedHashSet<>();
        for (String id : ids) {
            Block block = resolveBlock(id);
            if (block != null) {
                blocks.add(block);
            }
        }
        return blocks;
    }

    private static Block resolveBlock(JsonElement element) {
        if (element == null || !element.isJsonPrimitive()) {
            return null;
        }
        return resolveBlock(element.getAsString());
    }

    private static Block resolveBlock(String id) {
        Identifier identifier = Identifier.tryParse(id);
        if (identifier == null) {
            return null;
        }
        Optional<Holder.Reference<Block>> block = BuiltInRegistries.BLOCK.get(identifier);
        if (block.isEmpty()) {
            LOGGER.warn("Unknown block id in config: {}", id);
            return null;
        }
        return block.get().value();
    }

    /**
     * One matching rule: the items it applies to, the blocks it covers, and four numbers that read
     * fills from the entry, the defaults section or the constants.
     */
    public static final class ToolConfig {
        private final Set<Item> tools;
        private final Set<Block> blocks;
        private final int efficiencyRequirement;
        private final int hasteRequirement;
        private final int hasteAmplifier;
        private final int hasteDuration;

        private ToolConfig(Set<Item> tools, Set<Block> blocks,
                int efficiencyRequirement, int hasteRequirement,
                int hasteAmplifier, int hasteDuration) {
            this.tools = tools;
            this.blocks = blocks;
            this.efficiencyRequirement = efficiencyRequirement;
            this.hasteRequirement = hasteRequirement;
            this.hasteAmplifier = hasteAmplifier;
            this.hasteDuration = hasteDuration;
        }

        /**
         * "tool" may be a single string or an array, while "blocks" must be an array.
         * getAsJsonArray fails on any other type, and load then falls back to the full defaults.
         * An entry may come back with empty sets; read decides whether to keep it.
         */
        static ToolConfig fromJson(JsonObject json,
                int defaultEfficiencyRequirement, int defaultHasteRequirement,
                int defaultHasteAmplifier, int defaultHasteDuration) {
            Set<Item> tools = new LinkedHashSet<>();
            if (json.has("tool")) {
                JsonElement toolElement = json.get("tool");
                if (toolElement.isJsonArray()) {
                    for (JsonElement element : toolElement.getAsJsonArray()) {
                        Item item = resolveItem(element);
                        if (item != null) {
                            tools.add(item);
                        }
                    }
                } else {
                    Item item = resolveItem(toolElement);
                    if (item != null) {
                        tools.add(item);
                    }
                }
            }

            Set<Block> blocks = new LinkedHashSet<>();
            if (json.has("blocks")) {
                for (JsonElement element : json.getAsJsonArray("blocks")) {
                    Block block = resolveBlock(element);
                    if (block != null) {
                        blocks.add(block);
                    }
                }
            }

            // Each number falls back in order: the entry's own key, then the value read from the
            // defaults section, then the built-in constant.
            return new ToolConfig(tools, blocks,
                    getInt(json, "efficiencyRequirement", defaultEfficiencyRequirement),
                    getInt(json, "hasteRequirement", defaultHasteRequirement),
                    getInt(json, "hasteAmplifier", defaultHasteAmplifier),
                    getInt(json, "hasteDuration", defaultHasteDuration));
        }

        public Set<Item> tools() {
            return tools;
        }

        public Set<Block> blocks() {
            return blocks;
        }

        public int efficiencyRequirement() {
            return efficiencyRequirement;
        }

        public int hasteRequirement() {
            return hasteRequirement;
        }

        public int hasteAmplifier() {
            return hasteAmplifier;
        }

        public int hasteDuration() {
            return hasteDuration;
        }
    }

    /**
     * Each key falls back independently, so a section containing only beaconScanRange keeps every
     * other built-in value.
     */
    public static final class Tuning {
        private final int graceDurationTicks;
        private final int renewSkipTicks;
        private final int miningTargetTtlTicks;
        private final int beaconScanRange;
        private final String permissionNodePrefix;
        private final int geometryCacheTtlTicks;
        private final int geometryCacheEvictTicks;
        private final int searchCooldownTicks;
        private final int cacheSweepIntervalTicks;

        Tuning(JsonObject json) {
            this.graceDurationTicks = getInt(json, "graceDurationTicks", DEFAULT_GRACE_DURATION_TICKS);
            this.renewSkipTicks = getInt(json, "renewSkipTicks", DEFAULT_RENEW_SKIP_TICKS);
            this.miningTargetTtlTicks = getInt(json, "miningTargetTtlTicks", DEFAULT_MINING_TARGET_TTL_TICKS);
            this.beaconScanRange = getInt(json, "beaconScanRange", DEFAULT_BEACON_SCAN_RANGE);
            // An empty or non-primitive value yields the default prefix rather than an empty
            // string.
            this.permissionNodePrefix = getString(json, "permissionNodePrefix", DEFAULT_PERMISSION_NODE_PREFIX);
            this.geometryCacheTtlTicks = getInt(json, "geometryCacheTtlTicks", DEFAULT_GEOMETRY_CACHE_TTL_TICKS);
            this.geometryCacheEvictTicks = getInt(json, "geometryCacheEvictTicks", DEFAULT_GEOMETRY_CACHE_EVICT_TICKS);
            this.searchCooldownTicks = getInt(json, "searchCooldownTicks", DEFAULT_SEARCH_COOLDOWN_TICKS);
            this.cacheSweepIntervalTicks = getInt(json, "cacheSweepIntervalTicks", DEFAULT_CACHE_SWEEP_INTERVAL_TICKS);
        }

        public int graceDurationTicks() {
            return graceDurationTicks;
        }

        public int renewSkipTicks() {
            return renewSkipTicks;
        }

        public int miningTargetTtlTicks() {
            return miningTargetTtlTicks;
        }

        public int beaconScanRange() {
            return beaconScanRange;
        }

        public String permissionNodePrefix() {
            return permissionNodePrefix;
        }

        public int geometryCacheTtlTicks() {
            return geometryCacheTtlTicks;
        }

        public int geometryCacheEvictTicks() {
            return geometryCacheEvictTicks;
        }

        public int searchCooldownTicks() {
            return searchCooldownTicks;
        }

        public int cacheSweepIntervalTicks() {
            return cacheSweepIntervalTicks;
        }
    }
}
