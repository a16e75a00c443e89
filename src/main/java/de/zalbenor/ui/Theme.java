/*
 * Shared constants of the program: the copy limit, colours as CSS colour names or hex codes, and
 * the flag and button images. The images are static fields, so they are loaded once, when the
 * class is first used, from relative "file:" paths under resources/images. The colour strings work
 * both in setStyle text and in Color.web, as EuroHeatMap uses them.
 */
package de.zalbenor.ui;

import javafx.scene.image.Image;

/**
 * Colours, limits and common images of the program.
 */
public class Theme {

	/** upper limit of the number of copies of a coin */
	public static final int DEFAULT_LIMIT = 9999;

	public static final String WHITE_SMOKE = "whitesmoke";
	public static final String WHITE_FILL = "white";
	public static final String WHITE_TEXT = "#f8f8ff";
	public static final String WHITE_BORDER = "#fffafa";
	public static final String STEEL_BLUE = "steelblue";
	public static final String STEEL_BLUE_LIGHT = "#8cb4d8";
	public static final String LIGHT_STEEL_BLUE = "lightsteelblue";
	public static final String DARK_GREY = "darkgrey";
	public static final String SLATE_GREY = "slategrey";
	public static final String LIGHT_GREY = "lightgrey";
	public static final String BORDER_GREY = "#a0a0a0";
	public static final String SILVER = "silver";
	public static final String GAINSBORO = "gainsboro";
	public static final String GOLD = "gold";
	public static final String PALE_YELLOW = "#ffffc0";
	public static final String PALE_BLUE = "#dbe9f5";
	public static final String LIGHT_BACKGROUND = "#f4f4f4";
	public static final String ALTERNATE_BACKGROUND = "#ececec";

	/** the european flag, small, coloured and grey, and animated */
	public static final Image EUROPE_SMALL_FLAG = new Image("file:resources/images/small_flags/eu.png");
	/**
	 * Same flag file name, taken from the folder of grey flags.
	 */
	public static final Image EUROPE_GREY_SMALL_FLAG = new Image("file:resources/images/small_flags_grey/eu.png");
	public static final Image EUROPE_FLAG_ANIMATED = new Image("file:resources/images/animated_flags/eu.gif");

	/** icons of the buttons */
	public static final Image PLUS_ICON = new Image("file:resources/images/icons/plus.png");
	public static final Image MINUS_ICON = new Image("file:resources/images/icons/minus.png");
	/**
	 * All four icons are loaded from the same icons folder, by file name.
	 */
	public static final Image ARROW_RIGHT_ICON = new Image("file:resources/images/icons/arrow_right.png");
	public static final Image SEARCH_ICON = new Image("file:resources/images/icons/search.png");
}
