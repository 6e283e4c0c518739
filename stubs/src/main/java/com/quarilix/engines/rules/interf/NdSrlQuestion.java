// Stand-in for the rule engine's NdSrlQuestion: a shape of a read question-set interface; the stand-in reads none.
package com.quarilix.engines.rules.interf;

public abstract class NdSrlQuestion
{
    public abstract String getSrlQuestionPrompt();

    public abstract NdSrlClassProperty getSrlClassProperty();
}
