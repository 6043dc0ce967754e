/*
 * Implements zzipo so that each zzb call builds a new SourceWrapper around the module's current
 * source field.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzipo;

public final class SourceSupplier implements zzipo {
  public final SourceModule module;

  public SourceSupplier(SourceModule module) {
    this.module = module;
  }

  @Override
  public final Object zzb() {
    return new SourceWrapper(this.module.source);
  }
}
