// Stand-in for Minecraft 1.21.11's net.minecraft.world.effect.MobEffectInstance (host class, not in the mod jar).
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
    private final Holder<MobEffect> effect;
    private final int duration;
    private final int amplifier;

    /** The ambient, particle and icon flags only change how the client shows the effect. */
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier,
            boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }

    public int getDuration() {
        return duration;
    }

    /** A duration of -1 marks an effect that never runs out. */
    public boolean isInfiniteDuration() {
        return duration == -1;
    }

    public int getAmplifier() {
        return amplifier;
    }
}
