package de.zalbenor.model;

/**
 * Factory for collection statistics.
 */
public interface ResultFactory {

  /**
   * Prepare statistics.
   * @param swapped figures of the swap quantities and values
   * @return statistics
   */
  public CollectionStatistics createFlagged( boolean swapped );
  
  /**
   * Prepare statistics for a year.
   * @param year year
   * @param swapped figures of the swap quantities and values
   * @return statistics for the year
   */
  public CollectionStatistics createYearly( int year, boolean swapped );
}
