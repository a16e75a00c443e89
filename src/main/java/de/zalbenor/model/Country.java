/*
 * Holds a country's translation keys, its code and its mint mark labels, and resolves each key
 * through Translations when it is read. Identity comes from a number drawn from a class-wide
 * counter at construction, so equality and hashing ignore name and code.
 */
package de.zalbenor.model;

import java.util.ArrayList;

import de.zalbenor.ui.Translations;

/**
 * Representation of a country.
 *
 */
public class Country
{

    /**
     * Shared by all Country instances; the first one constructed gets id 1, the next gets 2, and
     * so on.
     */
    private static int nextId = 0;
    private int id;
    private String nameKey;
    private String code;
    private String descriptionKey;
    /**
     * List of labels defined for this Country.
     */
    private ArrayList labels = new ArrayList();

    public Country()
    {
        nextId++;
        id = nextId;
    }

    public int getId()
    {
        return id;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + id;
        return result;
    }

    /**
     * Two Country objects are equal only when they have the same id, so two countries built
     * separately with an identical code and keys are different.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Country other = (Country) obj;
        if (id != other.id)
            return false;
        return true;
    }

    public String getName()
    {
        return Translations.translate(nameKey);
    }

    public void setNameKey(String value)
    {
        nameKey = value;
    }

    public String getLocalizedCode()
    {
        // The key is "country_by_code$" followed by the code; e.g. code XY gives
        // "country_by_code$XY".
        return Translations.translate("country_by_code" + '$' + code);
    }

    public void setCode(String value)
    {
        code = value;
    }

    public String getDescription()
    {
        return Translations.translate(descriptionKey);
    }

    /**
     * @param value the descriptionKey to set
     */
    public void setDescriptionKey(String value)
    {
        descriptionKey = value;
    }

    /**
     * @return the labels
     */
    public ArrayList<MintMark> getLabels()
    {
        return labels;
    }

    public void addLabel(MintMark label)
    {
        labels.add(label);
    }

}
