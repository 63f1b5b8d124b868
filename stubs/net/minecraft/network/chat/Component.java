// Stand-in for Minecraft 1.21.11's net.minecraft.network.chat.Component (host class, not in the mod jar).
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static Component literal(String text) {
        return () -> text;
    }
}
