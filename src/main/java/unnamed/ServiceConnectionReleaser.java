/*
 * Releases one use of a shared bound-service connection under the owner's lock. It decrements the
 * active call count, and once no calls remain it unbinds when a service is held, clears the
 * binding fields and calls onUnbound.
 */
package unnamed;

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
      int activeCalls = owner.activeCalls.get();
      boolean stillInUse = false;
      // A count that is already zero is not decremented, so it never goes negative and the release
      // goes ahead.
      if (activeCalls > 0) {
        stillInUse = owner.activeCalls.decrementAndGet() > 0;
      }
      if (stillInUse)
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
        owner.onUnbound();
      }
      return;
    }
  }
}
