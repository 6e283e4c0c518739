// Stand-in for a stream of the ClearCase WVCM provider (a proprietary client and server that
// cannot be had). The stand-in server store has one line of development; every stream names it.
package com.ibm.rational.stp.client.internal.cc;

import com.ibm.rational.clearcase.remote_core.rpc.ServerStore;

import javax.wvcm.Feedback;
import javax.wvcm.PropertyNameList;
import javax.wvcm.ResourceList;
import javax.wvcm.Stream;
import javax.wvcm.Version;
import javax.wvcm.WvcmException;

/**
 * A stream: its version list holds the latest version of every element of the server store.
 */
class CcStreamImpl extends CcResourceImpl implements Stream
{
   CcStreamImpl(CcOnlyProviderImpl provider, CcLocationImpl location)
   {
      super(provider, location);
   }

   String kind()
   {
      return "stream";
   }

   boolean exists()
   {
      return true;
   }

   Object readLive(PropertyNameList.PropertyName<?> name)
   {
      if (name.equals(VERSION_LIST))
      {
         ResourceList<Version> versions = provider.resourceList();
         for (ServerStore.Element element : provider.store().getElements())
            versions.add(new CcVersionImpl(provider, new CcLocationImpl("/" + element.path + "@@" + element.getLatest().getName(), location.getNamespace())));
         return versions;
      }
      return super.readLive(name);
   }

   public Stream doCreateResource(Feedback feedback) throws WvcmException
   {
      return this;
   }
}
