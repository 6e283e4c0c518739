// Stand-in for the rule engine's NdFileSrlInterfaceResource: a question-set resource kept in a file.
package com.quarilix.engines.rules.interf;

public class NdFileSrlInterfaceResource extends NdSrlInterfaceResource
{
}
