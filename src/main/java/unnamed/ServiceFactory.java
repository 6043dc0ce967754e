package unnamed;

import com.ironsource.Mb;
import com.unity3d.services.core.di.ServiceProvider;

/** Creates one of several objects, chosen by the type given at construction. */
public final class ServiceFactory implements Producer {
  public final int type;

  public ServiceFactory(int type) {
    this.type = type;
  }

  @Override
  public final Object invoke() {
    // Each call runs its branch again. Nothing is cached here, and any unknown type takes the
    // default.
    switch (this.type) {
      case 0:
        return new DefaultService();
      case 1:
        return Mb.Y0();
      case 2:
        return ServiceProvider.V1();
      default:
        return com.inmobi.media.wx.h();
    }
  }
}
