// Stand-in for Minecraft 1.21.11's net.minecraft.server.level.ServerPlayer (host class, not in the mod jar).
// Position, held item, effects and operator level are plain fields; effects don't tick down, and an added
// effect replaces the one it has.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player implements CommandSource {
    private final ServerLevel level;
    private final UUID uuid;
    private final Inventory inventory = new Inventory();
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new HashMap<>();
    private double x;
    private double y;
    private double z;
    private int opLevel;

    public ServerPlayer(ServerLevel level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    /**
     * Fixed size; in Minecraft it follows the pose, so a sneaking player is shorter.
     */
    public float getBbWidth() {
        return 0.6F;
    }

    public float getBbHeight() {
        return 1.8F;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return effects.containsKey(effect);
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return effects.get(effect);
    }

    /**
     * Minecraft merges an effect the entity already has rather than replacing it, and can refuse
     * an effect and return false.
     */
    public boolean addEffect(MobEffectInstance effect) {
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return effects.remove(effect) != null;
    }

    /** Operator level 0 to 4; 2 or more is a gamemaster. */
    public void setOpLevel(int opLevel) {
        this.opLevel = opLevel;
    }

    public PermissionSet permissions() {
        return permission -> permission instanceof Permission.HasCommandLevel required
                && opLevel >= required.level();
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, level.getServer(), this);
    }

    @Override
    public void sendSystemMessage(Component message) {
        // Minecraft sends this to the player's client instead of printing it.
        System.out.println("[to " + uuid + "] " + message.getString());
    }
}
