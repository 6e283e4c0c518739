// Stand-in for the ClearCase WVCM subprovider (a proprietary client and server that cannot be
// had): the provider class that connections name.
package com.ibm.rational.stp.client.internal.cc;

import javax.wvcm.ProviderFactory;

/**
 * The ClearCase provider as created by the provider factory.
 */
public class CcSubproviderImpl extends CcOnlyProviderImpl
{
   public CcSubproviderImpl(ProviderFactory.Callback callback)
   {
      super(callback);
   }
}
