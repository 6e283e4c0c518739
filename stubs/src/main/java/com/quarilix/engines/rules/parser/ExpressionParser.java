// Stand-in for the rule-language parser's ExpressionParser: it keeps the text and number format it is given; its token
// chain holds only the end token, since the stand-in knows no tokens of the rule language.
package com.quarilix.engines.rules.parser;

import com.quarilix.engines.rules.BooleanInitRule;
import com.quarilix.engines.rules.NdRuleAgent;
import com.quarilix.objects.java.NdCalendar;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ExpressionParser
{
    private String text;
    private Locale locale;
    private int groupingSize;
    private DecimalFormatSymbols decimalFormatSymbols;
    private NdCalendar calendar;
    private ParseToken first;
    private ParseToken last;

    protected ExpressionParser()
    {
    }

    public ExpressionParser(String text, Locale locale, int groupingSize, DecimalFormatSymbols decimalFormatSymbols)
    {
        this.text = text;
        this.locale = locale;
        this.groupingSize = groupingSize;
        this.decimalFormatSymbols = decimalFormatSymbols;
    }

    /**
     * Returns the first token of the text's chain; the chain ends with a token of type
     * TokenTypes.END. The agent and rule give names their meaning and may be null.
     */
    public ParseToken parse(NdRuleAgent agent, BooleanInitRule rule)
    {
        first = null;
        last = null;
        int end = text == null ? 0 : text.length();
        addNode(new ParseToken(TokenTypes.END, end, end, null));
        return first;
    }

    protected void addNode(ParseToken node)
    {
        node.linkAfter(last);
        if (first == null) {
            first = node;
        }
        last = node;
    }

    protected String getTextRange(int begIndex, int endIndex)
    {
        return text.substring(begIndex, endIndex);
    }

    public Locale getLocale()
    {
        return locale;
    }

    protected NdCalendar getCalendar()
    {
        return calendar;
    }

    public void setCalendar(NdCalendar calendar)
    {
        this.calendar = calendar;
    }

    public void copyFrom(ExpressionParser source)
    {
        text = source.text;
        locale = source.locale;
        groupingSize = source.groupingSize;
        decimalFormatSymbols = source.decimalFormatSymbols;
        calendar = source.calendar;
    }

    public ExpressionParser copy()
    {
        ExpressionParser copy = new ExpressionParser();
        copy.copyFrom(this);
        return copy;
    }
}
