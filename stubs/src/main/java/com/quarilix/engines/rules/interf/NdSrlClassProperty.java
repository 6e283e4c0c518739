// Stand-in for the rule engine's NdSrlClassProperty: a shape of a read question-set interface; the stand-in reads none.
package com.quarilix.engines.rules.interf;

public abstract class NdSrlClassProperty
{
    public abstract String getSrlClass();

    public abstract String getSrlProperty();
}
