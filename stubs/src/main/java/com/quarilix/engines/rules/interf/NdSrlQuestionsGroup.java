// Stand-in for the rule engine's NdSrlQuestionsGroup: a shape of a read question-set interface; the stand-in reads none.
package com.quarilix.engines.rules.interf;

public abstract class NdSrlQuestionsGroup
{
    public abstract String getSrlName();

    public abstract String getSrlQuestionPrompt();

    public abstract NdSrlQuestion[] getSrlQuestion();
}
