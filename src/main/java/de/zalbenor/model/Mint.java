/*
 * Holds a mint's translated name and description keys and its engraver type. Each instance draws a
 * number from a class-wide counter when it is built, and equality and hashing use only that
 * number.
 */
package de.zalbenor.model;

import de.zalbenor.ui.EngraverType;
import de.zalbenor.ui.Translations;

public class Mint
{

    /**
     * Separate from Country's counter, so a Mint and a Country can have the same id value; the
     * first Mint gets 1.
     */
    private static int nextId = 0;
    private int id;
    private String nameKey;
    private String descriptionKey;
    private EngraverType engraverType;

    public Mint()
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

    @Override
    public boolean equals(Object obj)
    {
        // Mints built separately are not equal even with the same keys, so Edition.sameAs and
        // equals treat them as different mints.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Mint other = (Mint) obj;
        if (id != other.id)
            return false;
        return true;
    }

    /**
     * @param key the nameKey to set
     */
    public void setNameKey(String key)
    {
        nameKey = key;
    }

    /**
     * @return the name
     */
    public String getName()
    {
        return Translations.translate(nameKey);

    }

    public void setDescriptionKey(String key)
    {
        descriptionKey = key;
    }

    public String getDescription()
    {
        return Translations.translate(descriptionKey);
    }

    /**
     * @return the engraverType
     */
    public EngraverType getEngraverType()
    {
        return engraverType;
    }

    /**
     * @param engraverType the engraverType to set
     */
    public void setEngraverType(EngraverType engraverType)
    {
        this.engraverType = engraverType;
    }
}
