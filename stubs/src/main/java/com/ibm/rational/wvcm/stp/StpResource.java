// Stand-in for the ClearCase WVCM resource interface (a proprietary client that cannot be had).
package com.ibm.rational.wvcm.stp;

import javax.wvcm.Feedback;
import javax.wvcm.PropertyNameList;
import javax.wvcm.Resource;
import javax.wvcm.WvcmException;

/**
 * A resource of a team server provider.
 */
public interface StpResource extends Resource
{
   public static final PropertyNameList.PropertyName<String> CREATOR_LOGIN_NAME = new PropertyNameList.PropertyName<String>("creator-login-name");

   public StpLocation stpLocation();

   /**
    * Reads the requested properties of this resource in the context of another.
    */
   public Resource doReadProperties(Resource context, Feedback feedback) throws WvcmException;
}
