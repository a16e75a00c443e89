/*
 * Declares what a collectible offers: its coin type groups, a name, an image and availability,
 * besides image and statistics production.
 */
package de.zalbenor.model;

import java.util.ArrayList;

import javafx.scene.image.Image;

public interface Collectible extends ImageSource, ResultFactory {
	public ArrayList<CoinTypeGroup> getItems();
	public String getName();
	public Image getImage();
	public boolean isAvailable();
}
