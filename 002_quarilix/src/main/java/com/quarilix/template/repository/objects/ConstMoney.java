/*
 * Wraps a content node as a money constant, parsing the amount from the node's text and mapping
 * the "currency" attribute to a code on every call. toString prefixes a currency symbol to the
 * amount for display. equals requires the same currency code and an equal parsed amount.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class ConstMoney
    extends SrlObjectBase
    implements NdTemplateRepositorySrlConstMoney
{
    ConstMoney (NdNamedContent content)
    {
        super (content);
    }
    
    public double getAmount ()
    {
        String value = SrlObjectBase.getTextContent (getContent ());
        try
        {
            // Text "12.50" gives 12.5. Text that fails to parse gives -1.0, so a bad amount cannot
            // be told apart from a real -1.0.
            return Double.valueOf (value).doubleValue ();
        }
        catch (java.lang.NumberFormatException nforgone)
        {
            return -1.0;
        }
    }
    
    public int getCurrency ()
    {
        String currencyStr = SrlObjectBase.getStringAttribute (getContent (), "currency", null);
        // "EUR" gives 4; a missing attribute or any other string gives -1.
        if ("USD".equals (currencyStr))
            return 1;
        else if ("GBP".equals (currencyStr))
            return 2;
        else if ("JPY".equals (currencyStr))
            return 3;
        else if ("EUR".equals (currencyStr))
            return 4;
        else if ("generic".equals (currencyStr))
            return 5;
        else
            return -1;
    }
    
    public void setAmount (double newValue)
    {
    }
    
    public void setCurrency (int newValue)
    {
    }
    
    /**
     * Get a display representation of the money object. You
     * <strong>cannot</strong> re-create an object from this string
     * value.
     */
    public String toString ()
    {
        StringBuffer buffer = new StringBuffer ();
        
        // Code 4 prints the euro sign and 5 the generic currency sign. -1 matches no case, so only
        // the number is printed.
        switch (getCurrency ())
        {
        case 1:
            buffer.append ('$');
            break;
        case 2:
            buffer.append ('\u00A3');
            break;
        case 3:
            buffer.append ('\u00A5');
            break;
        case 4:
            buffer.append ('\u20ac');
            break;
        case 5:
            buffer.append ('\u00A4');
            break;
        }
        
        // USD with text "12.50" renders "$12.5", because the double's string form drops the
        // trailing zero.
        buffer.append (String.valueOf (getAmount ()));
        
        return buffer.toString ();
    }
    
    public boolean equals (Object other)
    {
        if (other == null || ! (other instanceof ConstMoney))
            return false;
        
        ConstMoney oneMoney = this;
        ConstMoney otherMoney = (ConstMoney) other;
        // Amounts compare with ==, so they match only when the parsed double values are identical.
        if (oneMoney.getCurrency () == otherMoney.getCurrency () &&
            oneMoney.getAmount () == otherMoney.getAmount ())
        {
            return true;
        }
        else
            return false;
    }
}
