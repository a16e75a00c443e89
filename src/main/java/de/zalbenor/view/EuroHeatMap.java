package de.zalbenor.view;

import de.zalbenor.model.Catalog;
import de.zalbenor.model.CoinValue;
import de.zalbenor.model.CollectionStatistics;
import de.zalbenor.model.Issue;
import de.zalbenor.ui.AlbumColor;
import de.zalbenor.ui.Theme;
import de.zalbenor.ui.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javafx.geometry.Point2D;
import javafx.geometry.VPos;
import javafx.scene.Group;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Shape;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

/**
 * Draws the euro countries as a small map and colours each country by the
 * share of its coins (or variants) that are in the collection, in the colours
 * of an {@link AlbumColor} palette. The positions of the countries are taken
 * from {@link Utils#getCountryPoints(String)}: every point marks one part of a
 * country (the first one its main land, the others islands and further parts)
 * and is drawn as a disc, which is cut where it meets a disc of a neighbouring
 * country. The small countries get the circle of
 * {@link Utils#getCountryCircle(String)} instead. Countries without data stay
 * grey.
 */
public class EuroHeatMap {

	// --- Constants -------------------------------------------------------------
	/** iso codes of the countries on the map, as known to Utils */
	private static final String[] CODES = { "AD", "AT", "BE", "CY", "DE", "EE", "ES", "FI", "FR", "GR", "HR",
			"IE", "IT", "LT", "LU", "LV", "MC", "MT", "NL", "PT", "SI", "SK", "SM", "VA" };
	/** radius of the disc around the first point (the main land) of a country */
	private static final double MAIN_RADIUS = 30.0;
	/** radius of the discs around the further points (islands, parts) of a country */
	private static final double PART_RADIUS = 14.0;
	/** number of corners of a disc before it is cut */
	private static final int CORNERS = 48;
	/** free space around the map */
	private static final double MARGIN = 6.0;
	/** fill of a country without data */
	private static final Color NEUTRAL = Color.web(Theme.LIGHT_GREY);

	// --- Members ---------------------------------------------------------------
	/** shape of each country by iso code */
	private final Map<String, Shape> shapes = new LinkedHashMap<>();
	/** label (iso code) of each country by iso code */
	private final Map<String, Text> labels = new LinkedHashMap<>();
	/** the pane holding the map */
	private Pane pane = null;

	// --- Methods ---------------------------------------------------------------

	/**
	 * The constructor builds the shapes of all countries, all of them neutral.
	 */
	public EuroHeatMap() {
		buildShapes();
		clear();
	}

	/**
	 * Returns the pane with the map. It is built on the first call, later calls
	 * return the same pane.
	 * 
	 * @return the pane with the map
	 */
	public Pane createPane() {
		if (pane == null) {
			Group map = new Group();
			map.getChildren().addAll(shapes.values());
			map.getChildren().addAll(labels.values());

			double minX = Double.MAX_VALUE;
			double minY = Double.MAX_VALUE;
			double maxX = -Double.MAX_VALUE;
			double maxY = -Double.MAX_VALUE;
			for (Shape shape : shapes.values()) {
				minX = Math.min(minX, shape.getBoundsInParent().getMinX());
				minY = Math.min(minY, shape.getBoundsInParent().getMinY());
				maxX = Math.max(maxX, shape.getBoundsInParent().getMaxX());
				maxY = Math.max(maxY, shape.getBoundsInParent().getMaxY());
			}
			map.setLayoutX(MARGIN - minX);
			map.setLayoutY(MARGIN - minY);

			pane = new Pane(map);
			double width = maxX - minX + 2 * MARGIN;
			double height = maxY - minY + 2 * MARGIN;
			pane.setMinSize(width, height);
			pane.setPrefSize(width, height);
			pane.setMaxSize(width, height);
			pane.setStyle("-fx-background-color: " + Theme.WHITE_FILL + ";");
		}
		return pane;
	}

	/**
	 * Colours one country by its collected share.
	 * 
	 * @param code iso code of the country, unknown codes are ignored
	 * @param percent collected share 0..100, a negative value or NaN means no data
	 * @param palette the palette of the colours
	 * @param only true if the map shows just this country: all other countries
	 *        are set back to neutral first
	 */
	public void fillCountry(String code, double percent, AlbumColor palette, boolean only) {
		if (only)
			clear();
		if (code == null)
			return;
		String key = code.trim().toUpperCase(Locale.ROOT);
		Shape shape = shapes.get(key);
		if (shape == null)
			return;
		Color color = (Double.isNaN(percent) || percent < 0) ? NEUTRAL : getColor(palette, percent);
		shape.setFill(color);
		shape.setStroke(Color.web(color == NEUTRAL ? Theme.BORDER_GREY : Theme.SLATE_GREY));
		Text label = labels.get(key);
		if (label != null)
			label.setFill(color.getBrightness() < 0.6 || (color.getSaturation() > 0.7 && color.getBrightness() < 0.8)
					? Color.web(Theme.WHITE_TEXT) : Color.BLACK);
	}

	/**
	 * Colours the countries by their collected share of the coins of a face
	 * value. Countries without coins of this face value stay neutral.
	 * 
	 * @param value the face value
	 * @param palette the palette of the colours
	 * @param variants true to count the variants, false to count the coins
	 */
	public void fillFromStatistics(CoinValue value, AlbumColor palette, boolean variants) {
		clear();
		if (value == null)
			return;
		for (Issue issue : Utils.getItems()) {
			if (issue.isActive() && issue.getCode() != null) {
				CollectionStatistics stats = value.collectSummary(issue.getCode(), false);
				fillCountry(issue.getCode(), getPercent(stats, variants), palette, false);
			}
		}
	}

	/**
	 * Colours the active countries of a catalog by their collected share.
	 * 
	 * @param catalog the catalog
	 * @param palette the palette of the colours
	 * @param variants true to count the variants, false to count the coins
	 */
	public void fillFromCountries(Catalog catalog, AlbumColor palette, boolean variants) {
		clear();
		if (catalog == null)
			return;
		for (Issue issue : catalog.getCountries()) {
			if (issue.isActive() && issue.getCode() != null) {
				CollectionStatistics stats = issue.createFlagged(false);
				fillCountry(issue.getCode(), getPercent(stats, variants), palette, false);
			}
		}
	}

	/*
	 * sets all countries back to neutral
	 */
	private void clear() {
		for (String code : shapes.keySet())
			fillCountry(code, Double.NaN, null, false);
	}

	/*
	 * collected share in percent, -1 if there is nothing to collect
	 */
	private double getPercent(CollectionStatistics stats, boolean variants) {
		int max = variants ? stats.getMaxDifferentVariants() : stats.getMaxDifferentCoins();
		int collected = variants ? stats.getDifferentVariantsInCollection() : stats.getDifferentCoinsInCollection();
		if (max <= 0)
			return -1.0;
		return Math.min(100.0, Math.max(0.0, collected * 100.0 / max));
	}

	/*
	 * colour of a share in a palette, interpolated between the steps of the palette
	 */
	private Color getColor(AlbumColor palette, double percent) {
		String[] steps = getSteps(palette);
		double pos = Math.min(100.0, percent) / 100.0 * (steps.length - 1);
		int idx = Math.min((int) pos, steps.length - 2);
		return Color.web(steps[idx]).interpolate(Color.web(steps[idx + 1]), pos - idx);
	}

	/*
	 * colour steps of a palette from 0 % to 100 %
	 */
	private String[] getSteps(AlbumColor palette) {
		if (palette == null)
			palette = AlbumColor.BLUE_SINGLE_HUE;
		switch (palette) {
			case GREEN_SINGLE_HUE:
				return new String[] { "#f7fcf5", "#e5f5e0", "#c7e9c0", "#a1d99b", "#74c476", "#41ab5d", "#238b45",
						"#006d2c", "#00441b" };
			case RED_SINGLE_HUE:
				return new String[] { "#fff5f0", "#fee0d2", "#fcbba1", "#fc9272", "#fb6a4a", "#ef3b2c", "#cb181d",
						"#a50f15", "#67000d" };
			case PURPLE_SINGLE_HUE:
				return new String[] { "#fcfbfd", "#efedf5", "#dadaeb", "#bcbddc", "#9e9ac8", "#807dba", "#6a51a3",
						"#54278f", "#3f007d" };
			case VELVET_MULTI_HUE:
				return new String[] { "#f7fcfd", "#e0ecf4", "#bfd3e6", "#9ebcda", "#8c96c6", "#8c6bb1", "#88419d",
						"#810f7c", "#4d004b" };
			case PINK_MULTI_HUE:
				return new String[] { "#fff7f3", "#fde0dd", "#fcc5c0", "#fa9fb5", "#f768a1", "#dd3497", "#ae017e",
						"#7a0177", "#49006a" };
			case ORANGE_MULTI_HUE:
				return new String[] { "#ffffe5", "#fff7bc", "#fee391", "#fec44f", "#fe9929", "#ec7014", "#cc4c02",
						"#993404", "#662506" };
			case BLACK_SINGLE_HUE:
				return new String[] { "#ffffff", "#f0f0f0", "#d9d9d9", "#bdbdbd", "#969696", "#737373", "#525252",
						"#252525", "#000000" };
			case BLUE_SINGLE_HUE:
			default:
				return new String[] { "#f7fbff", "#deebf7", "#c6dbef", "#9ecae1", "#6baed6", "#4292c6", "#2171b5",
						"#08519c", "#08306b" };
		}
	}

	/*
	 * builds a shape and a label for every country: the circle of a small
	 * country, or the union of the discs around the points of the country, each
	 * disc cut by the discs of the other countries
	 */
	private void buildShapes() {
		// discs of all countries drawn from points: centre x, centre y, radius
		Map<String, ArrayList<double[]>> discs = new LinkedHashMap<>();
		for (String code : CODES) {
			ArrayList points = Utils.getCountryPoints(code);
			if (Utils.getCountryCircle(code) != null || points == null)
				continue;
			ArrayList<double[]> list = new ArrayList<>();
			for (int i = 0; i < points.size(); i++) {
				Point2D point = (Point2D) points.get(i);
				list.add(new double[] { point.getX(), point.getY(), i == 0 ? MAIN_RADIUS : PART_RADIUS });
			}
			discs.put(code, list);
		}

		for (Map.Entry<String, ArrayList<double[]>> entry : discs.entrySet()) {
			Shape shape = null;
			for (double[] disc : entry.getValue()) {
				Polygon piece = cutDisc(disc, entry.getKey(), discs);
				if (piece == null)
					continue;
				shape = shape == null ? piece : Shape.union(shape, piece);
			}
			if (shape != null) {
				shape.setStrokeWidth(1.0);
				shapes.put(entry.getKey(), shape);
				double[] main = entry.getValue().get(0);
				labels.put(entry.getKey(), createLabel(entry.getKey(), main[0], main[1]));
			}
		}

		// the small countries are drawn above the others
		for (String code : CODES) {
			Circle template = Utils.getCountryCircle(code);
			if (template != null) {
				Circle circle = new Circle(template.getCenterX(), template.getCenterY(), template.getRadius());
				circle.setStrokeWidth(1.0);
				shapes.put(code, circle);
				labels.put(code, createLabel(code, template.getCenterX(), template.getCenterY()));
			}
		}
	}

	/*
	 * polygon of a disc of a country, cut where the disc of another country
	 * is nearer (power distance), or null if nothing is left of it
	 */
	private Polygon cutDisc(double[] disc, String code, Map<String, ArrayList<double[]>> discs) {
		ArrayList<double[]> corners = new ArrayList<>();
		for (int i = 0; i < CORNERS; i++) {
			double angle = 2 * Math.PI * i / CORNERS;
			corners.add(new double[] { disc[0] + disc[2] * Math.cos(angle), disc[1] + disc[2] * Math.sin(angle) });
		}

		for (Map.Entry<String, ArrayList<double[]>> entry : discs.entrySet()) {
			if (entry.getKey().equals(code))
				continue;
			for (double[] other : entry.getValue()) {
				double dx = other[0] - disc[0];
				double dy = other[1] - disc[1];
				if (Math.hypot(dx, dy) >= disc[2] + other[2])
					continue;
				// keep the points p with 2 p.(other - disc) <= |other|^2 - |disc|^2 - r_other^2 + r_disc^2
				double a = 2 * dx;
				double b = 2 * dy;
				double c = other[0] * other[0] + other[1] * other[1] - disc[0] * disc[0] - disc[1] * disc[1]
						- other[2] * other[2] + disc[2] * disc[2];
				corners = cutPolygon(corners, a, b, c);
				if (corners.size() < 3)
					return null;
			}
		}

		Polygon polygon = new Polygon();
		for (double[] corner : corners) {
			polygon.getPoints().addAll(corner[0], corner[1]);
		}
		return polygon;
	}

	/*
	 * keeps the part of a convex polygon where a*x + b*y <= c
	 */
	private ArrayList<double[]> cutPolygon(ArrayList<double[]> corners, double a, double b, double c) {
		ArrayList<double[]> result = new ArrayList<>();
		for (int i = 0; i < corners.size(); i++) {
			double[] p = corners.get(i);
			double[] q = corners.get((i + 1) % corners.size());
			double fp = a * p[0] + b * p[1] - c;
			double fq = a * q[0] + b * q[1] - c;
			if (fp <= 0)
				result.add(p);
			if ((fp < 0 && fq > 0) || (fp > 0 && fq < 0)) {
				double t = fp / (fp - fq);
				result.add(new double[] { p[0] + t * (q[0] - p[0]), p[1] + t * (q[1] - p[1]) });
			}
		}
		return result;
	}

	/*
	 * iso code of a country, centred on a point
	 */
	private Text createLabel(String code, double x, double y) {
		Text text = new Text(code);
		text.setFont(Font.font(null, FontWeight.BOLD, 9));
		text.setTextOrigin(VPos.CENTER);
		text.setX(x - text.getLayoutBounds().getWidth() / 2);
		text.setY(y);
		text.setMouseTransparent(true);
		return text;
	}
}
