/*
 * Models a coin issue: a translated title and origin, country facts, front, back and edge images,
 * its own coin type groups plus an optional parent group, and lists of lots, ranges and editions.
 * Statistics, availability and change checks look at the issue's own groups first, then fall back
 * to the parent or add it in. Year codes map both ways to years, seeded with 0 to 0, and the
 * latest linked year is tracked. Equality rests on the code alone. Issues known to
 * Utils.indexOfItem sort first, in that order; the rest sort by title with a locale collator.
 */
package de.zalbenor.model;

import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;

import de.zalbenor.ui.Translations;
import de.zalbenor.ui.Utils;
import javafx.scene.image.Image;

/**
 * Representation of a coin issue.
 */
public class Issue  implements Collectible, ResultFactory, Comparable
{

    private String titleKey;
    private String originKey;
    private String code;
    private Image frontImage;
    private Image backImage;
    private Image edgeImage;
    /**
     * Coin type groups owned by this issue; the parent group is kept apart and is added in by the
     * statistics and change checks.
     */
    private ArrayList parts = new ArrayList();
    private CoinTypeGroup parent;
    /**
     * Maps a "serial|coin" string to its ProductGroup for lookup, while entryList keeps every
     * entry in insertion order.
     */
    private HashMap entries = new HashMap();
    private ArrayList entryList = new ArrayList();
    private int number;
    private boolean disabled;
    private HashMap codeToYear = new HashMap();
    private HashMap yearToCode = new HashMap();
    /**
     * Package-private and starts at 0; linkYearCode raises it to the highest year seen and never
     * lowers it.
     */
    int lastYear = 0;
    private int population;
    private double area;
    private String euMembership;
    private int euroIntroductionYear;
    private String capitalKey;
    private String formerCurrencyKey;
    private String rawDescription = null;
    private boolean changed = false;
    private ArrayList lots = new ArrayList();
    private ArrayList ranges = new ArrayList();
    private ArrayList editions = new ArrayList();
    private String descriptionKey = null;

    @Override
    public boolean isAvailable()
    {
        return true;
    }

    public void addEntry(int groupSerial, Coin coin, ProductGroup entry)
    {
        // The key is the serial, a "|" and the coin's string form; e.g. serial 3 and a coin
        // printing as c give "3|c". Adding the same pair twice replaces the map entry but appends
        // a second copy to entryList.
        entries.put(new StringBuilder().append(groupSerial).append("|").append(coin).toString(), entry);
        entryList.add(entry);
    }

    public ProductGroup getEntry(int groupSerial, Coin coin)
    {
        // Builds the key exactly as addEntry does; a pair that was never added returns null.
        return (ProductGroup) entries.get(new StringBuilder().append(groupSerial).append("|").append(coin).toString());
    }

    public ArrayList<ProductGroup> getEntryList()
    {
        return entryList;
    }

    public Issue()
    {
        // Seeding 0 with 0 makes getYear(0) and getYearCode(0) return 0 even before any year is
        // linked.
        codeToYear.put(0, 0);
        yearToCode.put(0, 0);
    }

    public String getTitle()
    {
        return Translations.translate(titleKey);
    }

    public void setTitleKey(String titleKey)
    {
        this.titleKey = titleKey;
    }

    public String getTitleKey()
    {
        return titleKey;
    }

    public void setOriginKey(String originKey)
    {
        this.originKey = originKey;
    }

    public String getOrigin()
    {
        return Translations.translate(originKey);
    }

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    @Override
    public Image getImage()
    {
        return frontImage;
    }

    public void setFrontImage(Image value)
    {
        frontImage = value;
    }

    @Override
    public Image getBackImage()
    {
        return backImage;
    }

    public void setBackImage(Image value)
    {
        backImage = value;
    }

    @Override
    public Image getEdgeImage()
    {
        return edgeImage;
    }

    public void setEdgeImage(Image value)
    {
        edgeImage = value;
    }

    public void addPart(CoinTypeGroup part)
    {
        parts.add(part);
    }

    @Override
    public ArrayList<CoinTypeGroup> getItems()
    {
        return parts;
    }

    public void setParent(CoinTypeGroup value)
    {
        parent = value;
    }

    public CoinTypeGroup getParent()
    {
        return parent;
    }

    @Override
    public String getName()
    {
        // A space after FROM is added only when FROM translates to non-empty text, so an empty
        // FROM yields the header, one space, then the origin.
        return new StringBuilder().append(Translations.translate("TITLE_HEADER")).append(" ").append(Translations.translate("FROM")).append((Translations.translate("FROM").length() == 0 ? "" : " ")).append(getOrigin()).toString();
    }

    public int getNumber()
    {
        return number;
    }

    public void setNumber(int value)
    {
        number = value;
    }

    public void linkYearCode(int code, int year)
    {
        // Both maps are updated, but relinking a year to a new code leaves the old code pointing
        // at that year. E.g. linkYearCode(4, 2010) followed by linkYearCode(7, 2010) makes
        // getYearCode(2010) return 7, while getYear(4) and getYear(7) both return 2010.
        codeToYear.put(code, year);
        yearToCode.put(year, code);
        if (year > lastYear)
            lastYear = year;
    }

    public int getYear(int code)
    {
        // A code that was never linked gives null from the map, and unboxing it then throws
        // NullPointerException; getYearCode behaves the same for an unlinked year.
        return ((Integer) codeToYear.get(code)).intValue();
    }

    public int getYearCode(int year)
    {
        return ((Integer) yearToCode.get(year)).intValue();
    }

    public int getLastYear()
    {
        return lastYear;
    }

    public boolean matches(CoinType item)
    {
        // Matches only by comparing the issue number with the item's sort order.
        if (number == item.getSortOrder())
            return true;
        else
            return false;
    }

    public void setDisabled(boolean value)
    {
        disabled = value;
    }

    public boolean isDisabled()
    {
        return disabled;
    }

    public boolean isActive()
    {

        // A disabled issue is inactive whatever its groups hold.
        if (disabled)
            return false;

        boolean available = false;

        for (CoinTypeGroup group : (ArrayList<CoinTypeGroup>) parts)
        {
            if (group.hasAvailable())
            {
                available = true;
                break;
            }
        }
        // The parent group is consulted only when none of the issue's own groups has available
        // coins.
        if (!available && parent != null)
        {
            available = parent.hasAvailable();
        }
        return available;
    }

    @Override
    public CollectionStatistics createFlagged(boolean swapped)
    {
        CollectionStatistics accumulator = new CollectionStatistics();
        // An inactive issue contributes empty statistics; otherwise its own groups are added first
        // and the parent's result last.
        if (!isActive())
            return accumulator;
        for (CoinTypeGroup group : (ArrayList<CoinTypeGroup>) parts)
        {
            accumulator.add(group.createFlagged(swapped));
        }
        if (parent != null)
            accumulator.add(parent.createFlagged(swapped));

        return accumulator;
    }

    public CollectionStatistics collectSummary(int faceValue, boolean commemorative, boolean swapped)
    {
        CollectionStatistics accumulator = new CollectionStatistics();
        if (!isActive())
            return accumulator;
        for (CoinTypeGroup group : (ArrayList<CoinTypeGroup>) parts)
        {
            accumulator.add(group.getSummaryForValue(faceValue, commemorative, swapped));
        }
        // The parent gets the same face value, commemorative flag and swapped arguments as the own
        // groups.
        if (parent != null)
            accumulator.add(parent.getSummaryForValue(faceValue, commemorative, swapped));

        return accumulator;
    }

    @Override
    public CollectionStatistics createYearly(int filterYear, boolean swapped)
    {

        CollectionStatistics accumulator = new CollectionStatistics();
        if (!isActive())
            return accumulator;

        for (CoinTypeGroup group : (ArrayList<CoinTypeGroup>) parts)
        {
            accumulator.add(group.createYearly(filterYear, swapped));
        }
        if (parent != null)
            accumulator.add(parent.createYearly(filterYear, swapped));

        return accumulator;

    }

    @Override
    public String toString()
    {
        return getTitle();
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Only code feeds the hash, matching equals, so issues with equal codes collide and two
        // issues without a code are equal.
        result = prime * result + ((code == null) ? 0 : code.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Issue other = (Issue) obj;
        if (code == null)
        {
            if (other.code != null)
                return false;
        } else if (!code.equals(other.code))
            return false;
        return true;
    }

    public int compareIssues(Issue issue)
    {

        // find the index of both issues in the sorting list;
        // if both return an index > -1, they have been found and can be compared directly.

        Integer indexOfOther = Utils.indexOfItem(issue);
        Integer indexOfThis = Utils.indexOfItem(this);

        // Both indices must be above -1 to compare positions; e.g. index 2 for this issue and 5
        // for the other compare as negative, so this issue sorts first.
        if (indexOfOther > -1 && indexOfThis > -1)
        {
            return indexOfThis.compareTo(indexOfOther);
        } else if (indexOfOther > -1 || indexOfThis > -1)
        {
            // an issue in the sorting list comes before one that is not
            return indexOfThis > -1 ? -1 : 1;
        } else
        {
            //if they're not comparable otherwise, compare their names

            Collator collator = Collator.getInstance(Translations.getFirstLanguage().getLocale());
            // SECONDARY strength keeps accent differences but ignores case, using the locale from
            // Translations.getFirstLanguage.
            collator.setStrength(Collator.SECONDARY);
            return collator.compare(getTitle(), issue.getTitle());
        }
    }

    public boolean hasChanges()
    {
        // Checks the issue's own flag first, then its own groups, then the parent, and stops at
        // the first that reports changes.
        boolean result =  changed;
        if(!result){
            for(CoinTypeGroup group:(ArrayList<CoinTypeGroup>) parts){
                if(group.hasChanges()){
                    result = true;
                    break;
                }
            }
            if(!result && parent != null){
                result = parent.hasChanges();
            }
        }
        return result;
    }

    public int getPopulation()
    {
        return population;
    }

    public void setPopulation(int value)
    {
        population = value;
    }

    public double getArea()
    {
        return area;
    }

    public void setArea(double value)
    {
        area = value;
    }

    public String getEuMembership()
    {
        return euMembership;
    }

    public void setEuMembership(String value)
    {
        euMembership = value;
    }

    public int getEuroIntroductionYear()
    {
        return euroIntroductionYear;
    }

    public void setEuroIntroductionYear(int euroIntroductionYear)
    {
        this.euroIntroductionYear = euroIntroductionYear;
    }

    public void setCapitalKey(String key)
    {
        capitalKey = key;
    }

    public String getCapital()
    {
        return Translations.translate(capitalKey);
    }

    public void setFormerCurrencyKey(String key)
    {
        formerCurrencyKey = key;
    }

    public String getFormerCurrency()
    {
        return Translations.translate(formerCurrencyKey);
    }

    public ArrayList<Release> getLots()
    {
        return lots;
    }

    public void addLot(Release lot)
    {
        lots.add(lot);
    }

    public ArrayList<YearRange> getRanges()
    {
        return ranges;
    }

    public void addRange(YearRange range)
    {
        ranges.add(range);
    }

    public ArrayList<Edition> getEditions()
    {
        return editions;
    }

    public void addEdition(Edition edition)
    {
        editions.add(edition);
    }

    public void setDescriptionKey(String key)
    {
        descriptionKey = key;
    }

    public String getDescription()
    {
        // Unlike the other translated getters, this returns null instead of translating when no
        // key is set.
        return (descriptionKey != null ? Translations.translate(descriptionKey) : null);
    }

    public String getRawDescription()
    {
        return rawDescription;
    }

    public void setRawDescription(String description)
    {
        // Going from null to text or from text to null marks the issue changed; null to null does
        // not.
        if (description != null && rawDescription == null)
            changed = true;
        if (description == null && rawDescription != null)
            changed = true;
        // line breaks are normalized before comparing
        if (description != null && rawDescription != null && !description.replaceAll("\\R", "#").equals(rawDescription.replaceAll("\\R", "#")))
            changed = true;

        // Before comparing, each line break sequence, including \r\n as one, is replaced by # on
        // both sides, so "a\r\nb" against "a\nb" leaves changed untouched. This method never
        // resets changed to false.
        rawDescription = description;
    }

    public void setChanged(boolean value)
    {
        // The only way to clear the flag that setRawDescription sets.
        changed = value;
    }

    @Override
    public int compareTo(Object o)
    {
        // An argument that is not an Issue fails the cast with ClassCastException.
        return compareIssues((Issue)o);
    }
}
