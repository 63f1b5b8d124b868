// Stand-in for Architectury API's dev.architectury.event.EventResult (host mod, not in the mod jar).
package dev.architectury.event;

public final class EventResult {
    private static final EventResult PASS = new EventResult(false);

    private final boolean interrupt;

    private EventResult(boolean interrupt) {
        this.interrupt = interrupt;
    }

    public static EventResult pass() {
        return PASS;
    }

    public boolean interruptsFurtherEvaluation() {
        return interrupt;
    }
}
