/*
 * Source of records fetched by package name and two flags, which throws RecordQuery.QueryException
 * on failure and shares one NameBuilder.
 */
package unnamed;

import java.util.List;

public interface RecordSource {

  /**
   * Interface fields are implicitly static and final, so every implementation shares this one
   * instance.
   */
  NameBuilder helper = new NameBuilder();

  List< SourceRecord > fetch( String pkgName, boolean isXp, boolean sendDefaultDims) throws RecordQuery.QueryException;
}
