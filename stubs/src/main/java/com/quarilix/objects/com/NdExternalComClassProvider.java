// Stand-in for the COM interop layer's NdExternalComClassProvider: the kind of class provider that serves COM classes;
// with COM support off its providers import none.
package com.quarilix.objects.com;

import com.quarilix.objects.base.NdDesignExternalClassProvider;

public interface NdExternalComClassProvider extends NdDesignExternalClassProvider
{
}
