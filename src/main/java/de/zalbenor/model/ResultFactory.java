package de.zalbenor.model;

/**
 * Factory for collection statistics.
 */
public interface ResultFactory {

  /**
   * Prepare statistics.
   * @param flaggedOnly flagged coins only
   * @return statistics
   */
  public CollectionStatistics createFlagged( boolean flaggedOnly );
  
  /**
   * Prepare statistics for a year.
   * @param year year
   * @param flaggedOnly flagged coins only
   * @return statistics for the year
   */
  public CollectionStatistics createYearly( int year, boolean flaggedOnly );
}
