/*
 * Groups the coin type groups that share one face value and commemorative flag, and rolls their
 * statistics into one result. Items are matched by face value, and at 200 and above also by the
 * commemorative flag. A value counts as catalogued when the shared instance enables its
 * denomination and at least one group has available coins. createFlagged, collectSummary and
 * createYearly return empty statistics unless the value is catalogued; otherwise they add up every
 * group's result in insertion order. The label comes from a translation key or from literal text,
 * whichever setter ran last.
 */
package de.zalbenor.model;

import java.util.ArrayList;

import de.zalbenor.ui.InstanceHolder;
import de.zalbenor.ui.Translations;
import javafx.scene.image.Image;

/**
 * Groups the coin type groups of one face value.
 *
 */
public class CoinValue implements Collectible, ResultFactory
{

    private String valueKey;
    /**
     * True only after setValueKey; setValueText clears it, so the last setter called decides
     * whether getValueLabel translates.
     */
    private boolean keyLocalized = false;
    private int faceValue;
    /**
     * Raw list that addPart fills only with CoinTypeGroup items; getItems hands out this same
     * list, so changes made through it show here.
     */
    private ArrayList parts = new ArrayList();
    private Image frontImage;
    private Image backImage;
    private Image edgeImage;
    private boolean commemorative = false;

    /**
     * Construct a coin value and set its face value.
     *
     * @param value
     */
    public CoinValue(int value)
    {
        faceValue = value;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isAvailable()
    {
        // Face value groupings never report themselves as available, while Issue always reports
        // true.
        return false;
    }

    public String getValueLabel()
    {
        // If neither setter has run, valueKey is null, and null is returned as the label.
        if (keyLocalized)
        {
            return Translations.translate(valueKey);
        } else
        {
            return valueKey;
        }
    }

    public void setValueKey(String key)
    {
        valueKey = key;
        keyLocalized = true;
    }

    public void setValueText(String valueText)
    {
        valueKey = valueText;
        keyLocalized = false;
    }

    public int getFaceValue()
    {
        return faceValue;
    }

    public void setFaceValue(int value)
    {
        faceValue = value;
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

    @Override
    public String getName()
    {

        String result = "";

        // Picks the translation key from the face value: 1 and 100 have their own keys, and 200
        // depends on commemorative. Any other value, e.g. 50, takes ALL_X_CENT_COINS with every
        // "$" replaced by "50".
        switch (faceValue)
        {
            case 1:
                result = Translations.translate("ALL_1_CENT_COINS");
                break;
            case 100:
                result = Translations.translate("ALL_1_EURO_COINS");
                break;
            case 200:
                result = Translations.translate((commemorative ? "ALL_2_EURO_COMMEMORATIVE_COINS" : "ALL_2_EURO_COINS"));
                break;
            default:
                result = Translations.translate("ALL_X_CENT_COINS").replace("$", faceValue + "");
                break;
        }
        return result;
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

    public boolean isCommemorative()
    {
        return commemorative;
    }

    public void setCommemorative(boolean value)
    {
        commemorative = value;
    }

    public boolean matches(CoinType item)
    {
        // The commemorative flag must equal the item's isEnabled only at 200 and above. E.g. value
        // 50 matches any item of value 50, while a commemorative 200 matches only value-200 items
        // whose isEnabled is true.
        if (faceValue == item.getValue() && (faceValue < 200 || commemorative == item.isEnabled()))
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * @return true if the denomination is not excluded and at least one group has available coins
     */
    public boolean isCatalogued()
    {

        // The key always has proof and circulation false, so a non-commemorative 200 builds a key
        // equal to the last entry of Denomination.getStandardValues. An empty parts list makes the
        // result false.
        boolean found = InstanceHolder.get().isDenominationEnabled(new Denomination(faceValue, commemorative, false, false));
        if (found)
        {
            found = false;
            for (CoinTypeGroup group : (ArrayList<CoinTypeGroup>) parts)
            {

                if (group.hasAvailable())
                {
                    found = true;
                    break;
                }
            }
        }

        return found;
    }

    @Override
    public CollectionStatistics createFlagged(boolean onlySearched)
    {
        CollectionStatistics accumulator = new CollectionStatistics();

        // An uncatalogued value contributes empty statistics, not its groups' counts.
        if (!isCatalogued())
            return accumulator;

        for (CoinTypeGroup group : (ArrayList<CoinTypeGroup>) parts)
        {

            accumulator.add(group.createFlagged(onlySearched));
        }
        return accumulator;
    }

    public CollectionStatistics collectSummary(String code, boolean swapped)
    {
        CollectionStatistics accumulator = new CollectionStatistics();

        if (!isCatalogued())
            return accumulator;

        for (CoinTypeGroup group : (ArrayList<CoinTypeGroup>) parts)
        {
            // The country code and swapped flag go unchanged to every group.
            accumulator.add(group.getSummaryForCountry(code, swapped));
        }
        return accumulator;
    }

    @Override
    public CollectionStatistics createYearly(int filterYear, boolean searchedOnly)
    {

        CollectionStatistics accumulator = new CollectionStatistics();

        // Uses the same catalogued gate as createFlagged; the year filter goes unchanged to every
        // group.
        if (!isCatalogued())
            return accumulator;

        for (CoinTypeGroup group : (ArrayList<CoinTypeGroup>) parts)
        {
            accumulator.add(group.createYearly(filterYear, searchedOnly));
        }
        return accumulator;
    }

    public boolean hasChanges(){
        boolean result = false;
        // Stops at the first group that reports changes; with no groups the result is false.
        for (CoinTypeGroup part : (ArrayList<CoinTypeGroup>) parts)
        {
            if(part.hasChanges()){
                result = true;
                break;
            }
        }
        return result;
    }

    public void refreshParts(){
        for(CoinTypeGroup part:(ArrayList<CoinTypeGroup>) parts){
            // Only asks each group to sort its coin types; the order of the groups in parts stays
            // as inserted.
            part.sortCoinTypes();
        }
    }
}
