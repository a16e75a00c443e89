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
   * Image width limit.
   */
  private int width;
  /**
   * Image height limit.
   * If value is -1, it denotes unlimited height.
   */
  private int height;
  /**
   * Column key.
   */
  private int column;

  /**
   * Constructor.
   * @param year year
   * @param column column key
   * @param width width limit
   * @param height height limit
   */
  public CachedImage( int year, int column, int width, int height  ) {
    this.width = width;
    this.height = height;
    String key = year + "/" + column;
    this.image = (Image)imageCache.get( key );
    this.column = column;
  }

  /**
   * Put into cache.
   * @param year year
   * @param value column key
   * @param img the image
   */
  public static void cacheImage( int year, int value, Image img  ) {
    String key = year + "/" + value;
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
   * @return width
   */
  public int getWidth() {
    return width;
  }

  /**
   * @return height
   */
  public int getHeight() {
    return height;
  }

  /**
   * @return true if height is unlimited
   */
  public boolean isUnbounded() {
    if ( height == -1 ) {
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
