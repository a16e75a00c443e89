/*
 * A row item covering a span of years for one country and one mint mark tag, with a variant and an
 * optional note; it is never locked, hidden or special. Years display as an open range, a single
 * year or a span, and the display name prefers the note to the variant. sameAs checks only years,
 * country and tag, while equals and hashCode also cover variant and note.
 */
package de.zalbenor.model;

import de.zalbenor.ui.RowItem;
import de.zalbenor.ui.Translations;
import de.zalbenor.ui.Variant;

public class Release implements RowItem
{
    /**
     * An end year of -1 means the span is still open.
     */
    private static int OPEN_END = -1;
    private int startYear;
    private int endYear;
    private Variant variant;
    private String note;
    private Country country;
    private MintMark tag;

    /**
     * @return the startYear
     */
    public int getStartYear()
    {
        return startYear;
    }

    /**
     * @param startYear the startYear to set
     */
    public void setStartYear(int startYear)
    {
        this.startYear = startYear;
    }

    /**
     * @return the endYear
     */
    public int getEndYear()
    {
        return endYear;
    }

    /**
     * @param endYear the endYear to set
     */
    public void setEndYear(int endYear)
    {
        this.endYear = endYear;
    }

    /**
     * @return the variant
     */
    public Variant getVariant()
    {
        return variant;
    }

    /**
     * @param variant the variant to set
     */
    public void setVariant(Variant variant)
    {
        this.variant = variant;
    }

    public Country getCountry()
    {
        return country;
    }

    public void setCountry(Country value)
    {
        country = value;
    }

    public MintMark getTag()
    {
        return tag;
    }

    public void setTag(MintMark value)
    {
        tag = value;
    }

    @Override
    public boolean isLocked()
    {
        return false;
    }

    @Override
    public boolean isHidden()
    {
        return false;
    }

    @Override
    public boolean isSpecial()
    {
        return false;
    }

    public String describeYears()
    {
        String result;

        // E.g. start 2015 and end -1 give the translated SINCE text, a space and 2015. 2010 to
        // 2010 gives "2010", and 2002 to 2008 gives "2002 - 2008".
        if (endYear == OPEN_END)
        {
            result = Translations.translate("SINCE") + " " + startYear;
        } else
        {
            if (startYear == endYear)
                result = ("" + getEndYear());
            else
                result = ("" + getStartYear() + " - " + getEndYear());
        }
        return result;
    }

    public String getDisplayName()
    {
        // Whenever the note is null, the variant must be set, because its toString supplies the
        // name.
        return (note != null ? note : variant.toString());
    }

    public void setNote(String value)
    {
        note = value;
    }

    public boolean sameAs(Release lot)
    {

        boolean result = false;
        // This release's country and tag must be non-null, since equals is called on them;
        // countries compare by id and tags by their raw key.
        if ((startYear == lot.getStartYear()) && (endYear == lot.getEndYear()) && getCountry().equals(lot.getCountry()) && tag.equals(lot.getTag()))
            result = true;
        return result;

    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((variant == null) ? 0 : variant.hashCode());
        result = prime * result + ((note == null) ? 0 : note.hashCode());
        // The country's hash is its id and the tag's hash comes from its key, consistent with
        // equals.
        result = prime * result + ((country == null) ? 0 : country.hashCode());
        result = prime * result + ((tag == null) ? 0 : tag.hashCode());
        result = prime * result + startYear;
        result = prime * result + endYear;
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
        Release other = (Release) obj;
        // Variants are compared by identity, not with equals.
        if (variant != other.variant)
            return false;
        if (note == null)
        {
            if (other.note != null)
                return false;
        } else if (!note.equals(other.note))
            return false;
        if (country == null)
        {
            if (other.country != null)
                return false;
        } else if (!country.equals(other.country))
            return false;
        if (tag == null)
        {
            if (other.tag != null)
                return false;
        } else if (!tag.equals(other.tag))
            return false;
        if (startYear != other.startYear)
            return false;
        if (endYear != other.endYear)
            return false;
        return true;
    }

}
