package com.quarilix.rma;

import com.quarilix.proxy.NdDynamicProxy;
import com.quarilix.template.repository.NdPromProject;

/**
* Variant of NdDefRMAPromContext that does not support proxy instances.
*/
public class NdLocalRMAPromContext extends NdDefRMAPromContext
{

/**
 * Always passes null as the second superclass argument; this class gives no way to supply another
 * value.
 */
public NdLocalRMAPromContext( NdPromProject project )
{
	super( project, null );
}


/**
* Proxies are not supported; always throws.
*/
public NdDynamicProxy createProxyInstance( String className, String projectFolder )
{
	throw new RuntimeException( NdStrings.getString( "ProxyNotSupported" ) );
}

}
