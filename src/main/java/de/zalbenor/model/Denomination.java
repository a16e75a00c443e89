/*
 * Value key made of a face value and three flags, used to ask whether a denomination is enabled.
 * Equality and hashing cover all four fields, so instances built separately with the same values
 * work as the same key. A fixed list of eight plain values, all flags false, is built on the first
 * request and reused after that.
 */
package de.zalbenor.model;

import java.util.ArrayList;

/**
 * Combined key of a face value and coin flags. Matches {@link de.zalbenor.model.CoinValue}s.
 */
public class Denomination
{

    private int value;
    private boolean commemorative;
    private boolean proof;
    private boolean circulation;
    /**
     * Built lazily by getStandardValues and stays null until its first call.
     */
    private static ArrayList STANDARD_VALUES = null;

    public Denomination(int value, boolean commemorative, boolean proof, boolean circulation)
    {
        this.value = value;
        this.commemorative = commemorative;
        this.proof = proof;
        this.circulation = circulation;
    }

    public int getValue()
    {
        return value;
    }

    public boolean isCommemorative()
    {
        return commemorative;
    }

    public boolean isProof()
    {
        return proof;
    }

    public boolean isCirculation()
    {
        return circulation;
    }


    public static ArrayList<Denomination> getStandardValues()
    {
        // Fills the list only once; later calls return the same list instance, so a change any
        // caller makes to it is seen by every other caller.
        if (STANDARD_VALUES == null)
        {
            STANDARD_VALUES = new ArrayList();
            STANDARD_VALUES.add(new Denomination(1, false, false, false));
            STANDARD_VALUES.add(new Denomination(2, false, false, false));
            STANDARD_VALUES.add(new Denomination( 5, false, false, false));
            STANDARD_VALUES.add(new Denomination(10, false, false, false));
            STANDARD_VALUES.add(new Denomination(20, false, false, false));
            STANDARD_VALUES.add(new Denomination(50, false, false, false));
            STANDARD_VALUES.add(new Denomination(100,false, false, false));
            STANDARD_VALUES.add(new Denomination(200,false, false, false));
        }
        return STANDARD_VALUES;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the same constants that Boolean.hashCode uses for true and false.
        result = prime * result + (commemorative ? 1231 : 1237);
        result = prime * result + (proof ? 1231 : 1237);
        result = prime * result + value;
        result = prime * result + (circulation ? 1231 : 1237);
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
        Denomination other = (Denomination) obj;
        // All four fields must match; e.g. (200, true, false, false) and (200, false, false,
        // false) are different keys.
        if (commemorative != other.commemorative)
            return false;
        if (proof != other.proof)
            return false;
        if (value != other.value)
            return false;
        if (circulation != other.circulation)
            return false;
        return true;
    }

}
