package de.zalbenor.model;

import javafx.scene.image.Image;

/**
 * Supplies the back and edge images of a displayed item.
 */
public interface ImageSource
{

    public Image getBackImage();

    public Image getEdgeImage();

}
