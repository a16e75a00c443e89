package de.zalbenor.ui;

import java.util.ArrayList;
import java.util.function.Predicate;

import de.zalbenor.model.CoinType;
import de.zalbenor.model.CoinTypeGroup;
import de.zalbenor.model.CollectionItem;
import de.zalbenor.model.CollectionStatistics;
import de.zalbenor.model.Issue;

/**
 * Model class for a row of the search table. A row stands either for one year/mint variant of a coin type
 * (collections with years) or for a whole coin type (collections with sets). It also holds whether the row
 * passes each of the search filters.
 *
 */
public class CoinInfo implements RowItem {

	/** the variant of the row, null if the row stands for a whole coin type */
	private CollectionItem item = null;
	/** the coin type of the row */
	private CoinType source = null;
	/** the name of the set the coin type belongs to */
	private String setName = "";
	/** the motif text, as searched and displayed */
	private String motif = "";
	/** the title of the motif */
	private String title = "";

	/** passes the year filter */
	private boolean yearMatch = true;
	/** passes the country filter */
	private boolean countryMatch = true;
	/** passes the face value filter */
	private boolean faceValueMatch = true;
	/** passes the number filter */
	private boolean numberMatch = true;
	/** passes the search text */
	private boolean textMatch = true;

	/**
	 * Creates the row of one year/mint variant.
	 * 
	 * @param item the collection entry of the variant
	 */
	public CoinInfo(CollectionItem item) {
		this.item = item;
		// The coin type comes from the entry's catalog settings; the year selects the motifs valid
		// in that year.
		this.source = item.getCatalogSettings();
		init(item.getCoin().getYear());
	}

	/**
	 * Creates the row of a whole coin type.
	 * 
	 * @param coinType the coin type
	 */
	public CoinInfo(CoinType coinType) {
		this.source = coinType;
		// The entry stays null, and year 0 takes every motif of the coin type.
		init(0);
	}

	/**
	 * Looks up the set name and the motif of the coin type.
	 * 
	 * @param year the year of the variant, 0 for all motifs of the coin type
	 */
	private void init(int year) {
		Issue country = source.getCountry();
		ArrayList<CoinTypeGroup> groups = new ArrayList<>(country.getItems());
		// The parent is searched after the country's own groups, so a group of the country wins.
		// If no group contains the coin type, setName stays empty.
		if (country.getParent() != null) {
			groups.add(country.getParent());
		}
		for (CoinTypeGroup group : groups) {
			if (group.containsCoinType(source)) {
				setName = group.getName();
				break;
			}
		}

		// motif names are "title#text"; with more than one motif each has a year range
		ArrayList<String> allNames = source.getNames();
		ArrayList<String> names = new ArrayList<>();
		for (int i = 0; i < allNames.size(); i++) {
			// With year 0 or a single motif, every name is taken. Otherwise the year must lie in
			// the motif's range, and an open-ended range has no upper limit. Example: 2004 to 2006
			// takes 2005 but not 2007.
			if (year == 0 || allNames.size() == 1 || (source.getFromYear(i) <= year
					&& (source.isOpenEnded(i) || year <= source.getToYear(i)))) {
				names.add(allNames.get(i));
			}
		}
		// A year outside every range falls back to all motifs, so the motif is empty only when the
		// coin type has no names.
		if (names.isEmpty()) {
			names.addAll(allNames);
		}
		String motifTitle = "";
		for (String name : names) {
			int pos = name.indexOf('#');
			// Only the text from the first '#' on is kept, and each run of '#' becomes one space.
			// Example: "Title#Part#More" gives "Part More". A name without '#' is kept whole.
			String text = (pos < 0 ? name : name.substring(pos)).replaceAll("#+", " ").trim();
			motif = motif.isEmpty() ? text : motif + " / " + text;
			// pos > 0 skips names that start with '#' and have no title; the first non-empty title
			// wins.
			if (motifTitle.isEmpty() && pos > 0) {
				motifTitle = name.substring(0, pos).trim();
			}
		}

		title = source.getTitle();
		// The coin type's own title takes precedence; the motif title is only the fallback.
		if (title == null || title.isEmpty()) {
			title = motifTitle;
		}
	}

	/**
	 * @return the country name
	 */
	public String getName() {
		return source.getCountry().getTitle();
	}

	/**
	 * @return the name of the set the coin type belongs to
	 */
	public String getSetName() {
		return setName;
	}

	/**
	 * @return the face value, as in the face value filter ("2 Euro CC" for commemorative coins)
	 */
	public String getLabel() {
		if (source.getValue() == 200 && source.isEnabled()) {
			return "2 Euro " + Translations.translate("CC");
		}
		return source.getLabel(false);
	}

	/**
	 * @return the title of the coin
	 */
	public String getDescription() {
		return title;
	}

	/**
	 * @return the motif text
	 */
	public String getMotif() {
		return motif;
	}

	/**
	 * @return the detail text of the variant, null for a whole coin type
	 */
	public String getDetail() {
		return item == null ? null : item.getDisplayName();
	}

	/**
	 * @return the notes of the variant or of the coin type, may be null
	 */
	public String getNotes() {
		return item == null ? source.getNote() : item.getLabel();
	}

	/**
	 * @return the number of pieces in the collection
	 */
	public int getQuantity() {
		return item == null ? source.getSelectedUnits() : item.getQuantity();
	}

	/**
	 * @return the mintage, or {@link LongFormatter#UNKNOWN_VALUE} / {@link LongFormatter#COLLECTORS_ONLY_VALUE}
	 */
	public long getMintage() {
		if (item != null) {
			return item.getMintage();
		}
		long mintage = source.getSelectedMintage();
		// A variant's mintage is passed on as it is. A coin type without a positive selected
		// mintage shows as unknown.
		return mintage > 0 ? mintage : LongFormatter.UNKNOWN_VALUE;
	}

	/**
	 * @return the year of the variant, the first year of a whole coin type
	 */
	public int getYear() {
		if (item != null) {
			return item.getCoin().getYear();
		}
		// A coin type with a single entry reports year 0.
		return source.getEntries().size() > 1 ? source.getFirstYear() : 0;
	}

	/**
	 * Key of the coin the row belongs to. Rows with the same key are variants of one coin (coin type), which
	 * is counted once in the header statistics.
	 * 
	 * @return the key
	 */
	public Integer getCoinTypeSerial() {
		return source.getSerial();
	}

	/**
	 * @return value 1 of the variant, the summed value 1 of a whole coin type
	 */
	public double getValue1() {
		return item == null ? getStatistics().getCollectorsValue1() : item.getNominalValue();
	}

	/**
	 * @return value 2 of the variant, the summed value 2 of a whole coin type
	 */
	public double getValue2() {
		return item == null ? getStatistics().getCollectorsValue2() : item.getCollectorsValue();
	}

	/**
	 * @return the statistics of the row
	 */
	public CollectionStatistics getStatistics() {
		// For a coin type the summary is built anew on every call, once for getValue1 and again
		// for getValue2.
		return item == null ? source.buildSummary(false) : item.getStatistics();
	}

	/**
	 * @return the coin type of the row
	 */
	public CoinType getSource() {
		return source;
	}

	/**
	 * @return true if the swap quantity differs from the quantity
	 */
	public boolean isSwapQuantityDifferent() {
		return item == null ? source.differsFromSelected() : item.isSwapQuantityDifferent();
	}

	/**
	 * @return true if the swap value 1 differs from value 1
	 */
	public boolean isSwapValue1Different() {
		return anyDiffers(CollectionItem::isSwapNominalValueDifferent);
	}

	/**
	 * @return true if the swap value 2 differs from value 2
	 */
	public boolean isSwapValue2Different() {
		return anyDiffers(CollectionItem::isSwapCollectorsValueDifferent);
	}

	/**
	 * @param differs the test of one entry
	 * @return the test of the variant, or true if it holds for any selectable entry of a whole coin type
	 */
	private boolean anyDiffers(Predicate<CollectionItem> differs) {
		if (item != null) {
			return differs.test(item);
		}
		// Entries that are not selectable are ignored. A coin type without entries gives false.
		return source.getEntries().stream().anyMatch(entry -> entry.isSelectable() && differs.test(entry));
	}

	/**
	 * @return true if the variant or the coin type is marked as hidden
	 */
	@Override
	public boolean isSpecial() {
		return item == null ? source.isHidden() : item.isHidden();
	}

	/**
	 * Search rows are never painted as locked; the number filter is kept by {@link #setNumberMatch(boolean)}.
	 */
	@Override
	public boolean isLocked() {
		return false;
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	/**
	 * @param yearMatch false if the row is filtered out by year
	 */
	public void setYearMatch(boolean yearMatch) {
		this.yearMatch = yearMatch;
	}

	/**
	 * @param countryMatch false if the row is filtered out by country
	 */
	public void setCountryMatch(boolean countryMatch) {
		this.countryMatch = countryMatch;
	}

	/**
	 * @param faceValueMatch false if the row is filtered out by face value
	 */
	public void setFaceValueMatch(boolean faceValueMatch) {
		this.faceValueMatch = faceValueMatch;
	}

	/**
	 * @param numberMatch false if the row is filtered out by number of pieces
	 */
	public void setNumberMatch(boolean numberMatch) {
		this.numberMatch = numberMatch;
	}

	/**
	 * @param textMatch false if the row is filtered out by the search text
	 */
	public void setTextMatch(boolean textMatch) {
		this.textMatch = textMatch;
	}

	/**
	 * @return true if the row passes all filters and is shown
	 */
	public boolean matchesFilters() {
		// Every filter flag starts true, so a row is shown until some filter rejects it.
		return yearMatch && countryMatch && faceValueMatch && numberMatch && textMatch;
	}
}
