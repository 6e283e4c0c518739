package com.quarilix.util.hmi;

import com.quarilix.web.NdHttpSession;

/**
 * Calls a method of an HMI server object by its name, with the arguments in their serialized
 * form, and answers the serialized result.
 */
public interface NdHmiInvocationHandler
{
    /**
     * @param serverObject the object the method is called on
     * @param method the name of the method
     * @param args the arguments, serialized and joined by {@link NdHmiConstants#HMI_ARGUMENT_DELIMITER}
     * @param session the user's session, handed to parameters of type NdHttpSession
     * @return the serialized result, "__HMI_S" for a method without one, or "__HMI_E" followed by
     *         the serialized exception the method threw
     */
    String invoke(Object serverObject, String method, String args, NdHttpSession session);
}
