// Stand-in for Architectury API's dev.architectury.event.EventResult (host mod, not in the mod jar).
package dev.architectury.event;

public final class EventResult {
    private static final EventResult PASS = new EventResult(false);
    private static final EventResult INTERRUPT = new EventResult(true);

    private final boolean interrupt;

    private EventResult(boolean interrupt) {
        this.interrupt = interrupt;
    }

    public static EventResult pass() {
        return PASS;
    }

    public static EventResult interrupt(Boolean value) {
        return INTERRUPT;
    }

    public boolean interruptsFurtherEvaluation() {
        return interrupt;
    }
}
