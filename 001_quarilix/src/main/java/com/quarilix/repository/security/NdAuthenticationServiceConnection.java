/*
 * Configuration item carrying privileged identity tokens, read or written as a whole array or one
 * entry at a time by index.
 */
package com.quarilix.repository.security;

import com.quarilix.dynobj.NdDynObjConfigurationItem;

public interface NdAuthenticationServiceConnection extends
        NdDynObjConfigurationItem{

    String[] getPrivilegedIdentityToken();

    String getPrivilegedIdentityToken(int index);

    void setPrivilegedIdentityToken(String[] privilegedIdentityToken);

    void setPrivilegedIdentityToken(int index, String
            privilegedIdentityToken);
}
