/*
 * When run, it reads the source's result at that moment, not at construction, and passes it to the
 * callback.
 */
package unnamed;

public final class ResultDeliveryRunnable implements Runnable
{
    public final ResultCallback callback;
    public final ResultSource source;
    
    public ResultDeliveryRunnable(final ResultSource source, final ResultCallback callback) {
        this.source = source;
        this.callback = callback;
    }
    
    @Override
    public final void run() {
        this.callback.onResult(this.source.getResult());
    }
}
