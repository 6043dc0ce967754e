/*
 * Value holder for a namespace, a name, and parallel timestamp and entry arrays; path() joins the
 * namespace and name with a slash.
 */
package unnamed;

public final class PathKey {

  public final String namespace;
  public final String name;

  public final long[] timestamps;
  public final TimedEntry[] entries;

  public PathKey(String namespace, String name, long[] timestamps, TimedEntry[] entries) {
    this.namespace = namespace;
    this.name = name;
    this.timestamps = timestamps;
    this.entries = entries;
  }

  public final String path() {
    // For namespace "a" and name "b" this yields "a/b"; a null part appears as "null".
    return namespace + "/" + name;
  }
}
