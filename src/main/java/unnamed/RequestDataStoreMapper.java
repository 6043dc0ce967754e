/*
 * Mapper that casts its input to DataStoreScope and returns the result of
 * UniversalRequestDataStoreProvider.b for that scope.
 */
package unnamed;

import com.unity3d.ads.core.data.datasource.UniversalRequestDataStoreProvider;

public final class RequestDataStoreMapper implements Mapper {

  @Override
  public final Object invoke(Object input) {

    // An input that is not a DataStoreScope throws ClassCastException here.
    DataStoreScope scope = (DataStoreScope) input;

    return UniversalRequestDataStoreProvider.b(scope);
  }
}
