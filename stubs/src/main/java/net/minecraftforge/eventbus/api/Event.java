// Stand-in for Forge's Event (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;
    /**
     * This stub has no hasResult method, unlike Forge's Event; any event can hold a result here.
     */
    private Result result = Result.DEFAULT;

    public enum Result { DENY, DEFAULT, ALLOW }

    public boolean isCancelable() {
        return getClass().isAnnotationPresent(Cancelable.class);
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException("Attempted to call Event#setCanceled() on a non-cancelable event of type: " + getClass().getName());
        }
        canceled = cancel;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result value) {
        result = value;
    }
}
