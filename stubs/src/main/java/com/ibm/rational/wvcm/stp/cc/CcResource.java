// Stand-in for the ClearCase WVCM resource interface (a proprietary client that cannot be had).
package com.ibm.rational.wvcm.stp.cc;

import com.ibm.rational.wvcm.stp.StpResource;

/**
 * A resource of the ClearCase domain.
 */
public interface CcResource extends StpResource
{
}
