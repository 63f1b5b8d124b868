/*
 * Feeds DeepInConfig.load hand-written JSON and reads back the parsed tools and tuning. The cases
 * cover filling in missing keys, stripping comments, skipping entries that do not resolve, and
 * falling back to the built-in defaults. No server is started; each test writes deepin.json in its
 * own temp directory.
 */
package com.obnevik.deepin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonParser;

import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

class DeepInConfigTest {
    @TempDir
    Path dir;

    /**
     * Writes the text, loads it, and returns the shared instance, so each test reads whatever that
     * load left behind.
     */
    private DeepInConfig load(String json) throws Exception {
        Path path = dir.resolve("deepin.json");
        Files.writeString(path, json);
        DeepInConfig.load(path);
        return DeepInConfig.instance();
    }

    @Test
    void missingKeysAndSectionsAreAddedBackAndTheFileRewritten() throws Exception {
        // Only defaults.hasteAmplifier and one tool entry are given. The rewritten file gains the
        // tuning section and hasteDuration 10, the tool entry gains hasteAmplifier 3 taken from
        // defaults, and the search cooldown falls back to 40.
        DeepInConfig config = load("{\"defaults\": {\"hasteAmplifier\": 3},"
                + " \"tools\": [{\"tool\": \"minecraft:netherite_pickaxe\", \"blocks\": [\"minecraft:stone\"]}]}");
        String written = Files.readString(dir.resolve("deepin.json"));
        assertTrue(written.contains("\"tuning\"") && written.contains("\"hasteDuration\": 10"));
        assertEquals(3, JsonParser.parseString(written).getAsJsonObject().getAsJsonArray("tools").get(0)
                .getAsJsonObject().get("hasteAmplifier").getAsInt());
        assertEquals(3, config.toolForItem(Items.NETHERITE_PICKAXE).hasteAmplifier());
        assertEquals(40, config.tuning().searchCooldownTicks());
    }

    @Test
    void commentsAreStrippedOutsideStrings() throws Exception {
        // The a//b inside the string value must survive, while the line comment and block comment
        // around it are removed before parsing.
        DeepInConfig config = load("{ // line comment\n \"tuning\": { /* block */ \"permissionNodePrefix\": \"a//b\","
                + " \"renewSkipTicks\": 9 }\n}");
        assertEquals("a//b", config.tuning().permissionNodePrefix());
        assertEquals(9, config.tuning().renewSkipTicks());
    }

    @Test
    void unresolvedToolsAndEntriesWithoutBlocksAreSkipped() throws Exception {
        // Of the three entries only the third is kept. An unknown tool id drops the first entry,
        // and a block list with nothing resolvable drops the second. The third gives its tool as
        // an array, and the malformed id in it is skipped while the pickaxe is kept.
        DeepInConfig config = load("{\"tools\": ["
                + "{\"tool\": \"minecraft:unknown_pick\", \"blocks\": [\"minecraft:deepslate\"]},"
                + "{\"tool\": \"minecraft:netherite_shovel\", \"blocks\": [\"minecraft:unknown_block\"]},"
                + "{\"tool\": [\"Bad Id\", \"minecraft:netherite_pickaxe\"], \"blocks\": [\"minecraft:stone\"]}]}");
        assertEquals(1, config.tools().size());
        assertNull(config.toolForItem(Items.NETHERITE_SHOVEL));
        assertEquals(Set.of(Blocks.STONE), config.toolForItem(Items.NETHERITE_PICKAXE).blocks());
    }

    @Test
    void blocksAsAStringOrBrokenJsonGiveTheDefaults() throws Exception {
        // Both inputs end with the built-in setup: a blocks value given as a plain string, and a
        // file that is only an opening brace. That setup has no diamond pickaxe entry, a shovel
        // entry listing deepslate tile wall, and 120 grace ticks.
        for (String json : new String[] {
                "{\"tools\": [{\"tool\": \"minecraft:diamond_pickaxe\", \"blocks\": \"minecraft:stone\"}]}", "{"}) {
            DeepInConfig config = load(json);
            assertNull(config.toolForItem(Items.DIAMOND_PICKAXE));
            assertTrue(config.toolForItem(Items.NETHERITE_SHOVEL).blocks().contains(Blocks.DEEPSLATE_TILE_WALL));
            assertEquals(120, config.tuning().graceDurationTicks());
        }
    }
}
