/*
 * Describes one mint's coins over a span of years, with a variant and an optional note, as a row
 * item that is never locked, hidden or special. Years display as an open range, a single year or a
 * span, and the display name falls back from the note to the variant. sameAs compares only years
 * and mint, while equals and hashCode also cover variant and note.
 */
package de.zalbenor.model;

import de.zalbenor.ui.RowItem;
import de.zalbenor.ui.Translations;
import de.zalbenor.ui.Variant;

public class Edition implements RowItem
{

    /**
     * An end year equal to -1 marks an open span; any other end year is shown as a closed span.
     */
    private static int OPEN_END = -1;
    private int startYear;
    private int endYear;
    private Variant variant;
    private String note;
    private Mint mint;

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

    /**
     * @return the mint
     */
    public Mint getMint()
    {
        return mint;
    }

    /**
     * @param mint the mint to set
     */
    public void setMint(Mint mint)
    {
        this.mint = mint;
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

        // E.g. start 2010 and end -1 give the translated SINCE text, a space and 2010. Start and
        // end both 2010 give "2010", and 2002 and 2008 give "2002 - 2008".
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
        // A note overrides the variant text; when note is null, variant must be set, because its
        // toString supplies the name.
        return (note != null ? note : variant.toString());
    }

    public void setNote(String value)
    {
        note = value;
    }

    public boolean sameAs(Edition edition)
    {

        boolean result = false;
        // Ignores variant and note. Objects.equals lets two editions without a mint count as the
        // same, and mints are compared by id.
        if ((startYear == edition.getStartYear()) && (endYear == edition.getEndYear()) && java.util.Objects.equals(mint, edition.getMint()))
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
        result = prime * result + ((mint == null) ? 0 : mint.hashCode());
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
        Edition other = (Edition) obj;
        // Variants are compared by identity, not with equals.
        if (variant != other.variant)
            return false;
        if (note == null)
        {
            if (other.note != null)
                return false;
        } else if (!note.equals(other.note))
            return false;
        if (mint == null)
        {
            if (other.mint != null)
                return false;
        } else if (!mint.equals(other.mint))
            return false;
        if (startYear != other.startYear)
            return false;
        if (endYear != other.endYear)
            return false;
        return true;
    }

}
