/*
 * Wraps the translation key of a mint mark label and translates it on each read. Equality and
 * hashing use the raw key, so two marks made from the same key are equal.
 */
package de.zalbenor.model;

import de.zalbenor.ui.Translations;

public class MintMark
{
    private String text;

    public MintMark(String key){
        text = key;
    }

    public String getText()
    {
        return Translations.translate(text);
    }


    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((text == null) ? 0 : text.hashCode());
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
        MintMark other = (MintMark) obj;
        if (text == null)
        {
            if (other.text != null)
                return false;
        } else if (!text.equals(other.text))
            return false;
        return true;
    }



}
