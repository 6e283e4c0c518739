// Stand-in for the rule engine's NdSrlInterface: a shape of a read question-set interface; the stand-in reads none.
package com.quarilix.engines.rules.interf;

public abstract class NdSrlInterface
{
    public abstract NdSrlQuestionsGroup[] getSrlQuestionsGroup();
}
