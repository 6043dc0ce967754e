package unnamed;

/**
 * Releases one use of the bound service, and the last release unbinds.
 */
public final class ServiceConnectionReleaser extends ConnectionTask
{
  public final BoundServiceClient owner;
  
  public ServiceConnectionReleaser(BoundServiceClient client)
  {
    owner = client;
  }
  
  @Override
  public final void execute()
  {
    synchronized (owner.lock)
    {
      // Keep the connection while other calls are still using it
      int result = owner.activeCalls.get();
      boolean flag = false;
      // Decrements only a positive count, so it never goes below zero. Reaching zero, or starting
      // there, unbinds.
      if (result > 0) {
        flag = owner.activeCalls.decrementAndGet() > 0;
      }
      if (flag)
      {
        owner.logger.log("Leaving the connection open for other ongoing calls.");
      }
      else
      {
        if (owner.service != null)
        {
          owner.logger.log("Unbind from service.");
          owner.context.unbindService(owner.serviceConnection);
          owner.bound = false;
          owner.service = null;
          owner.serviceConnection = null;
        }
        // Runs even when no service was bound.
        owner.onUnbound();
      }
      return;
    }
  }
}
