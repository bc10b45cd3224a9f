package db;

/**
 * Represents a series of {@code n} rows addressed by indices 
 * {@code 0..(n-1)}.
 */
public interface Rows<E> {
  /**
   * Get the row indexed by the {@code index}.
   */
  E getRow(int index);
}
