// Stand-in for the rule engine's NdURLSrlInterfaceResource: a question-set resource read from a URL.
package com.quarilix.engines.rules.interf;

public class NdURLSrlInterfaceResource extends NdSrlInterfaceResource
{
}
