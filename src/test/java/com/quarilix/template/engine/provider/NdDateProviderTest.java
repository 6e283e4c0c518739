/*
 * Checks that the date and money providers reject a null display value by throwing
 * NdValueConversionException instead of returning a value.
 */
package com.quarilix.template.engine.provider;

import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class NdDateProviderTest
{
    @Test
    public void nullDisplayValueIsAnInvalidDate() throws Exception
    {
        NdDateProvider provider = new NdDateProvider();
        // Only the date provider is reset, with no context, before converting; the money provider
        // converts straight after construction.
        provider.reset(null);
        assertThrows(NdValueConversionException.class, () -> provider.convertFromDisplayValue(null, null));
    }

    @Test
    public void nullDisplayValueIsAnInvalidMoneyAmount() throws Exception
    {
        NdMoneyProvider provider = new NdMoneyProvider();
        assertThrows(NdValueConversionException.class, () -> provider.convertFromDisplayValue(null, null));
    }
}
