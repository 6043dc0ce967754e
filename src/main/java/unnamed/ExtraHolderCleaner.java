/*
 * Implements zzg by naming the metadata key it handles. For a given DataHolder, it closes and
 * removes the nested DataHolder stored under that key in the holder's metadata bundle.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.drive.metadata.internal.zzg;

/**
 * A {@link zzg} used for cleaning up {@link DataHolder} used for custom properties Cursor.
 */
public final class ExtraHolderCleaner implements zzg {

  private static final String EXTRA_HOLDER_KEY = "customPropertiesExtraHolder";

  public ExtraHolderCleaner() {}

  @Override
  public final String a() {
    return EXTRA_HOLDER_KEY;
  }

  @Override
  public final void b(DataHolder dataHolder) {
    Bundle metadata = dataHolder.getMetadata();
    // A holder without metadata has nothing to clean.
    if (metadata == null) {
      return;
    }
    // Locking on the outer holder keeps the read, close and remove steps together against other
    // code that synchronizes on the same holder. A second call finds the key gone and does
    // nothing.
    synchronized (dataHolder) {
      DataHolder extraDataHolder =
          metadata.getParcelable(EXTRA_HOLDER_KEY);
      if (extraDataHolder != null) {
        extraDataHolder.close();
        metadata.remove(EXTRA_HOLDER_KEY);
      }
    }
  }
}
