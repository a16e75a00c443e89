package de.zalbenor.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

import javafx.application.HostServices;
import javafx.geometry.Point2D;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.image.ImageView;
import javafx.scene.shape.Circle;
import javafx.stage.Stage;

import de.zalbenor.model.Catalog;
import de.zalbenor.model.CoinValue;
import de.zalbenor.model.CollectionStatistics;
import de.zalbenor.model.Issue;
import de.zalbenor.model.ImageSource;

/**
 * The Utils class provides various helpful methods and helps to reduce
 * redundant code.
 */
public class Utils {

	private static final Logger logger = Logger.getLogger(Utils.class.getName());

	/**
	 * Stores special points of countries
	 */
	private static HashMap countryPoints = null;
	
	/**
	 * Stores the coin indicator circles of countries for countries which 
	 * don't have clickable countries (e.g. small european countries)
	 */
	private static HashMap countryCircles = null;
	
	/**
	 * Stores all items (Issues and Sets)
	 */
	private static ArrayList<Issue> items = new ArrayList<>();
	
	/**
	 * Stores the coin values (the pages by denomination)
	 */
	private static ArrayList<CoinValue> coinValues = new ArrayList<>();
	
	private static HostServices hostServices = null;
	
	/**
	 * Creates an icon which is either colored, grey or not existing depending on the {@link IconDisplayMode}.
	 * Takes the current drawing mode into account.
	 * 
	 * @param imageSource {@link ImageSource} holding the image sources (colored and grey)
	 * @param issueStats {@link CollectionStatistics} for the Issue
	 * @param mode {@link IconDisplayMode} defining how to display the icon
	 * 
	 * @return ImageView
	 */
	public static ImageView createIcon(ImageSource imageSource, CollectionStatistics issueStats, IconDisplayMode mode) {
		ImageView imgView = null;
		// A maximum of zero different coins marks the issue as standard only, which changes both
		// color checks below.
		boolean isStandard = (issueStats.getMaxDifferentCoins() == 0);
		
		// && binds tighter than ||. The icon is colored when grouping is on or the issue is
		// standard and every variant is collected, or when grouping is off and every coin is
		// collected. Example: grouping off, 3 of 3 coins but 2 of 5 variants gives colored.
		boolean coloredIcon = 
				(   //use complete catalog (commemorative + standard coins) for color check
						InstanceHolder.get().isGroupingEnabled() || isStandard	)
					&& 
					issueStats.getDifferentVariantsInCollection() == issueStats.getMaxDifferentVariants()
				//use commemorative coins only for color check 
				|| 
					!InstanceHolder.get().isGroupingEnabled() && issueStats.getDifferentCoinsInCollection() == issueStats.getMaxDifferentCoins();
		
		// Standard mode ignores grouping and compares coins only.
		boolean coloredIconStandardMode = 
				issueStats.getDifferentCoinsInCollection() == issueStats.getMaxDifferentCoins();
		
		// A standard issue has a coin maximum of 0, so the coin comparison says nothing about
		// completion; the variant-based result is used instead.
		if (isStandard)
		{
			coloredIconStandardMode = coloredIcon;
		}
		
		// A null mode throws NullPointerException here. The COLORED_OR_NO modes return null when
		// incomplete, so callers must handle a missing icon.
		switch(mode)
		{
			case ALWAYS_COLORED:
			{
				imgView = new ImageView(imageSource.getBackImage());
				break;
			}
			case COLORED_OR_NO:
			{
				imgView = (coloredIcon) ? new ImageView(imageSource.getBackImage()) : null;
				break;
			}
			case COLORED_OR_GREY:
			{
				imgView = new ImageView((coloredIcon) ? imageSource.getBackImage() : imageSource.getEdgeImage());
				break;
			}
			case COLORED_OR_NO_STANDARD_MODE:
			{
				imgView = (coloredIconStandardMode) ? new ImageView(imageSource.getBackImage()) : null;
				break;
			}
			case COLORED_OR_GREY_STANDARD_MODE:
			{
				imgView = new ImageView((coloredIconStandardMode) ? imageSource.getBackImage() : imageSource.getEdgeImage());
				break;
			}
		}
		
		return imgView;
	}
	
	/**
	 * Returns points (polygon vertices) for countries. Most of them are just 
	 * Points, but some are Polygons
	 * 
	 * @param country Country iso code
	 * 
	 * @return points for the country 
	 */
	public static ArrayList getCountryPoints(String country)
	{
		//check if country points exists
		if (countryPoints == null)
		{
			// Built once on the first call and cached. Later calls return the same list objects,
			// so changing a returned list changes every later result.
			countryPoints = new HashMap();
			
			ArrayList points = null;	
			
			//Andorra
			points = new ArrayList();
			points.add(new Point2D(149.0, 536.0));
			countryPoints.put("AD", points);
			//Belgium
			points = new ArrayList();
			points.add(new Point2D(194.0, 411.0));
			countryPoints.put("BE", points);
			//Germany
			points = new ArrayList();
			points.add(new Point2D(245.0, 412.0));
			points.add(new Point2D(276.0, 358.0));
			points.add(new Point2D(234.0, 359.0));
			countryPoints.put("DE", points);
			//Estonia
			points = new ArrayList();
			points.add(new Point2D(371.0, 275.0));
			points.add(new Point2D(346.0, 279.0));
			points.add(new Point2D(347.0, 286.0));
			countryPoints.put("EE", points);
			//Finland
			points = new ArrayList();
			points.add(new Point2D(370.0, 207.0));
			countryPoints.put("FI", points);
			//France
			points = new ArrayList();
			points.add(new Point2D(166.0, 489.0));
			points.add(new Point2D(184.0, 527.0));
			points.add(new Point2D(190.0, 528.0));
			points.add(new Point2D(235.0, 547.0));
			points.add(new Point2D(238.0, 538.0));
			countryPoints.put("FR", points);
			//Greece
			points = new ArrayList();
			points.add(new Point2D(388.0, 578.0));
			points.add(new Point2D(376.0, 587.0));	
			points.add(new Point2D(375.0, 598.0));
			points.add(new Point2D(376.0, 600.0));
			points.add(new Point2D(378.0, 601.0));
			points.add(new Point2D(397.0, 607.0));
			points.add(new Point2D(422.0, 635.0));
			points.add(new Point2D(423.0, 593.0));
			points.add(new Point2D(416.0, 588.0));
			points.add(new Point2D(405.0, 567.0));
			points.add(new Point2D(411.0, 565.0));
			points.add(new Point2D(415.0, 562.0));			
			countryPoints.put("GR", points);
			//Ireland
			points = new ArrayList();
			points.add(new Point2D(80.0, 356.0));
			points.add(new Point2D(86.0, 329.0));
			points.add(new Point2D(56.0, 365.0));
			countryPoints.put("IE", points);
			//Italy
			points = new ArrayList();
			points.add(new Point2D(252.0, 511.0));
			points.add(new Point2D(298.0, 571.0));
			points.add(new Point2D(233.0, 581.0));
			points.add(new Point2D(301.0, 617.0));
			countryPoints.put("IT", points);
			//Latvia
			points = new ArrayList();
			points.add(new Point2D(378.0, 303.0));
			countryPoints.put("LV", points);
			//Lithuania
			points = new ArrayList();
			points.add(new Point2D(374.0, 331.0));
			points.add(new Point2D(386.0, 345.0));
			countryPoints.put("LT", points);
			//Luxembourg
			points = new ArrayList();
			points.add(new Point2D(205.0, 429.0));
			countryPoints.put("LU", points);
			//Malta
			points = new ArrayList();
			points.add(new Point2D(300.0, 638.0));
			countryPoints.put("MT", points);
			//Monaco
			points = new ArrayList();
			points.add(new Point2D(211.0, 524.0));
			countryPoints.put("MC", points);
			//Netherlands
			points = new ArrayList();
			points.add(new Point2D(201.0, 396.0));
			points.add(new Point2D(202.0, 382.0));	
			points.add(new Point2D(182.0, 403.0));	
			points.add(new Point2D(185.0, 404.0));		
			points.add(new Point2D(184.0, 400.0));	
			countryPoints.put("NL", points);
			//Austria
			points = new ArrayList();
			points.add(new Point2D(290.0, 467.0));
			countryPoints.put("AT", points);
			//Portugal
			points = new ArrayList();
			points.add(new Point2D(29.0, 564.0));
			countryPoints.put("PT", points);
			//San Marino
			points = new ArrayList();
			points.add(new Point2D(273.0, 521.0));
			countryPoints.put("SM", points);
			//Slovakia
			points = new ArrayList();
			points.add(new Point2D(334.0, 442.0));
			countryPoints.put("SK", points);
			//Slovenia
			points = new ArrayList();
			points.add(new Point2D(298.0, 485.0));
			points.add(new Point2D(286.0, 495.0));	
			countryPoints.put("SI", points);
			//Spain
			points = new ArrayList();
			points.add(new Point2D(81.0, 558.0));
			points.add(new Point2D(48.0, 626.0));
			points.add(new Point2D(151.0, 589.0));
			points.add(new Point2D(154.0, 591.0));
			points.add(new Point2D(160.0, 583.0));
			points.add(new Point2D(173.0, 579.0));
			countryPoints.put("ES", points);
			//Vatican City state
			points = new ArrayList();
			points.add(new Point2D(273.0, 550.0));
			countryPoints.put("VA", points);
			//Cyprus
			points = new ArrayList();
			points.add(new Point2D(539.0, 613.0));
			countryPoints.put("CY", points);
			//Croatia
			points = new ArrayList();
			points.add(new Point2D(315.0, 490.0));
			points.add(new Point2D(334.0, 533.0));	
			countryPoints.put("HR", points);	
		}
		
		// A country code that is not in the map returns null.
		return (ArrayList)countryPoints.get(country);
	}
	
	/**
	 * Returns a circle for displaying the icon (see {@link #createIcon(ImageSource, CollectionStatistics, IconDisplayMode)})
	 * 
	 * @param country Country iso code
	 * 
	 * @return the circle for the country
	 */
	public static Circle getCountryCircle(String country)
	{
		//check if country circles exists
		if (countryCircles == null)
		{
			countryCircles = new HashMap();
			
			// Every circle uses the same radius of 12. Only these five codes have a circle; any
			// other code returns null.
			int radius = 12;
			Circle circle = null;
			
			//Andorra
			circle = new Circle(148d, 537d, radius);
			countryCircles.put("AD", circle);
			//Monaco
			circle = new Circle(211d, 524d, radius);
			countryCircles.put("MC", circle);
			//Malta
			circle = new Circle(300d, 638d, radius);
			countryCircles.put("MT", circle);
			//San Marino
			circle = new Circle(273d, 521d, radius);
			countryCircles.put("SM", circle);
			//Vatican City state
			circle = new Circle(273d, 550d, radius);
			countryCircles.put("VA", circle);
		}
		
		// Each call returns the same Circle instance. A JavaFX node has only one parent, so adding
		// it to a second parent moves it there.
		return (Circle)countryCircles.get(country);
	}
	
	/**
	 * Adds an {@link Issue} to the list of items
	 * 
	 * @param issue {@link Issue}
	 * 
	 * @see #items
	 */
	public static void addItem(Issue issue)
	{
		items.add(issue);
	}
	
	/**
	 * Returns the index of the item in the list of items
	 * 
	 * @param issue {@link Issue} which is searched for
	 * 
	 * @return index of item or -1 if not found
	 * 
	 * @see #items
	 */
	public static Integer indexOfItem(Issue issue)
	{
		// This relies on Issue.equals and returns the first match, or -1 when there is none or the
		// list is empty.
		int index = -1;
		
		for (int i = 0; i < items.size(); i++)
		{
			if (items.get(i).equals(issue))
			{
				index = i;
				break;
			}
		}
		
		return index;
	}
	
	/**
	 * Returns the list of items
	 * 
	 * @return list of items
	 * 
	 * @see #items
	 */
	public static ArrayList<Issue> getItems()
	{
		// This is the live list, not a copy.
		return items;
	}
	
	/**
	 * Clears the items list
	 * 
	 * @see #items
	 */
	public static void clearItems()
	{
		// A new list is assigned instead of clearing the old one. A list obtained earlier from
		// getItems keeps its old entries and no longer sees additions.
		items = new ArrayList<>();
	}
	
	/**
	 * Adds an {@link CoinValue} to the list of coin values
	 * 
	 * @param coinValue {@link CoinValue}
	 * 
	 * @see #coinValues
	 */
	public static void addCoinValue(CoinValue coinValue)
	{
		coinValues.add(coinValue);
	}
	
	/**
	 * Clears the coin values list
	 * 
	 * @see #coinValues
	 */
	public static void clearCoinValues()
	{
		// As with clearItems, references from earlier getCoinValues calls keep the old list.
		coinValues = new ArrayList<>();
	}
	
	/**
	 * Returns the list of coin values
	 * 
	 * @return list of coin values
	 * 
	 * @see #coinValues
	 */
	public static ArrayList<CoinValue> getCoinValues()
	{
		return coinValues;
	}
	
	/**
	 * converts the first letter of a string to a capital letter
	 * 
	 * @param text
	 * 
	 * @return converted text 
	 */
	public static String capitalize(String text)
	{
		// Only the first character changes, for example "austria" becomes "Austria". An empty
		// string throws StringIndexOutOfBoundsException and null throws NullPointerException.
		return text.substring(0, 1).toUpperCase() + text.substring(1);
	}
	
	/**
	 * Logs the memory usage of this application
	 */
	public static void logMemoryUsage()
	{
		// Used heap is total minus free. Integer division rounds down to whole MB, for example
		// 157286400 bytes gives 150 MB.
		logger.info("Memory usage: " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / (1024 * 1024) + " MB");
	}
	
	/**
	 * Sets the reference to HostServices
	 * 
	 * @param hostServices
	 */
	public static void setHostServices(HostServices hostServices)
	{
		Utils.hostServices = hostServices;
	}
	
	public static HostServices getHostServices()
	{
		return hostServices;
	}
	
	/**
	 * Rebuilds the entries of the catalog and the items list in sorted order
	 * (issues first, then sets) and refreshes the parts of all coin values
	 * 
	 * @param catalog {@link Catalog}
	 */
	public static void refreshEntries(Catalog catalog)
	{
		//get issues and sets and store them in lists for new creation 
		ArrayList<Issue> issues = new ArrayList<>();
		ArrayList<Issue> sets = new ArrayList<>();		
		
		// Disabled entries are collected as sets so they can be placed after all active issues.
		for (Issue country : catalog.getCountries())
		{
			if (country.isDisabled())
			{
				sets.add(country);
			}	
			else
			{
				issues.add(country);	
			}			
		}

		// Both lists were filled before clearing, so the entries are re-added rather than lost,
		// and clearing first avoids duplicates.
		catalog.clearCountries();
		Utils.clearItems();
		
		//sort
		issues.sort(null);
		sets.sort(null);
		
		for (Issue country : issues)
		{
			catalog.addCountry(country);
			Utils.addItem(country);
		}
		for (Issue country : sets)
		{
			catalog.addCountry(country);
			Utils.addItem(country);
		}
		// This runs after the rebuild so each coin value refreshes against the new entries and
		// order.
		for (CoinValue coinValue : catalog.getIssues())
		{
			coinValue.refreshParts();
		}
		for (CoinValue coinValue : Utils.getCoinValues())
		{
			coinValue.refreshParts();
		}		
	}
	
	/**
     * Shows a message for an error occurrence and sets the proper stage icon
     * 
     * @param message error message
     * @param stage {@link Stage} for the stage icon
     */
    public static void showError(String message, Stage stage)
    {       
        Alert alert = new Alert(AlertType.WARNING);
        alert.setTitle(Translations.translate("ERROR_OCCURRED"));
        // Each '#' in the translated header becomes the platform line separator.
        alert.setHeaderText(Translations.translate("ERROR_GENERAL").replaceAll("#", System.getProperty("line.separator")));
        alert.setContentText(message);                      
        ((Stage)(alert.getDialogPane().getScene().getWindow())).getIcons().addAll(stage.getIcons());
        ButtonType ok = new ButtonType("OK", ButtonData.OK_DONE);       
        // setAll removes the default buttons so only OK is shown.
        alert.getButtonTypes().setAll(ok);
        // This blocks until the dialog closes. showAndWait must run on the JavaFX Application
        // Thread.
        alert.showAndWait();        
    }
    
    /**
     * Returns the last year over all countries or just the active ones
     * 
     * @param activeOnly If true returns the last year over all active countries
     * 
     * @return last year over all countries or active ones
     */
    public static int lastYear(boolean activeOnly)
    {
    	// Starting at 0 means an empty item list, or one with no active issue when activeOnly is
    	// set, returns 0.
    	int lastYear = 0;
		for (Issue issue : Utils.getItems()) 
		{
			if (activeOnly && !issue.isActive())
			{
				continue;
			}
			if (issue.getLastYear() > lastYear) 
			{
				lastYear = issue.getLastYear();
			}
		}
    	
    	return lastYear;
    }
}
