// Stand-in for the rule engine's LicenseRequiredException: thrown when the licence check refuses a feature.
package com.quarilix.engines.rules;

import com.quarilix.util.NdWrappedRuntimeException;

public class LicenseRequiredException extends NdWrappedRuntimeException
{
    public LicenseRequiredException()
    {
    }
}
