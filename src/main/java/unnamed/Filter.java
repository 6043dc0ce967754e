package unnamed;

/** Predicate over values of type {@code T}. */
public interface Filter<T> {
  /** Returns whether the value passes this filter. */
  boolean apply(T value);
}
