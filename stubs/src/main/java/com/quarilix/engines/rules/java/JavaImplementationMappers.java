// Stand-in for the rule engine's JavaImplementationMappers: makes the type mapper of an external type spec; the
// stand-in's mapper maps nothing.
package com.quarilix.engines.rules.java;

import com.quarilix.objects.base.ExternalTypeSpec;
import com.quarilix.objects.base.NdImplementationTypeMapper;

public final class JavaImplementationMappers
{
    private JavaImplementationMappers()
    {
    }

    public static NdImplementationTypeMapper createImplementationTypeMapper(ExternalTypeSpec spec)
    {
        return new NdImplementationTypeMapper() {
        };
    }
}
