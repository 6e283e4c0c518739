// Stand-in for the rule engine's NdStringSrlInterfaceResource: a question-set resource held in memory; what it saves
// is kept by its writer.
package com.quarilix.engines.rules.interf;

import com.quarilix.engines.rules.ClassNameWriter;

public class NdStringSrlInterfaceResource extends NdSrlInterfaceResource
{
    public NdStringSrlInterfaceResource()
    {
        setWriter(new ClassNameWriter());
    }
}
