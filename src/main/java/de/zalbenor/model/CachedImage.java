package de.zalbenor.model;

import java.util.HashMap;

import javafx.scene.image.Image;

/**
 * Cached image handling.
 */
public class CachedImage {
  /**
   * Static cache.
   */
  private static HashMap imageCache = new HashMap();

  /**
   * Icon.
   * @see javafx.scene.image.Image
   */
  private Image image;
  /**
   * First year the image is shown for.
   */
  private int fromYear;
  /**
   * Last year the image is shown for.
   * If value is -1, it denotes an open end.
   */
  private int toYear;
  /**
   * Column key.
   */
  private int column;

  /**
   * Constructor.
   * @param faceValue face value
   * @param column column key
   * @param fromYear first year
   * @param toYear last year
   */
  public CachedImage( int faceValue, int column, int fromYear, int toYear  ) {
    this.fromYear = fromYear;
    this.toYear = toYear;
    // The slash keeps pairs apart. Face value 20 with column 13 gives "20/13" and 201 with 3 gives
    // "201/3", while without it both would be "2013".
    String key = faceValue + "/" + column;
    // The image is fetched once, here. It is null if nothing is cached under the key yet, and a
    // later cacheImage call does not update this instance.
    this.image = (Image)imageCache.get( key );
    this.column = column;
  }

  /**
   * Put into cache.
   * @param faceValue face value
   * @param column column key
   * @param img the image
   */
  public static void cacheImage( int faceValue, int column, Image img  ) {
    String key = faceValue + "/" + column;
    imageCache.put( key, img);
  }

  /**
   * Return the image.
   * @return image
   */
  public Image getImage() {
    return image;
  }

  /**
   * @return first year
   */
  public int getFromYear() {
    return fromYear;
  }

  /**
   * @return last year
   */
  public int getToYear() {
    return toYear;
  }

  /**
   * @return true if the last year is open
   */
  public boolean isUnbounded() {
    // Only -1 counts as an open end; any other negative value returns false.
    if ( toYear == -1 ) {
      return true;
    }
    return false;
  }

  /**
   * @return column key
   */
  public int getColumn() {
    return column;
  }
}
