// Stand-in for Forge 47's Event: only the members plankrealm calls, plain behaviour.
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;

    public Event() {
    }

    public boolean isCanceled() {
        return canceled;
    }

    // Plain: any event may be cancelled; the @Cancelable mark says which ones the game reads back.
    public void setCanceled(boolean cancel) {
        canceled = cancel;
    }
}
