// Stand-in for the rule engine's NdDefRuleBaseResource: a rule base resource that keeps its text as lines.
package com.quarilix.engines.rules;

public class NdDefRuleBaseResource extends NdDefResource implements NdRuleBaseResource
{
    public NdDefRuleBaseResource()
    {
    }

    public String getText()
    {
        String[] lines = getLines();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                buffer.append('\n');
            }
            buffer.append(lines[i]);
        }
        return buffer.toString();
    }

    public void setText(String text) throws NdResourceException
    {
        setLines(NdDefResourceReader.splitLines(text));
    }
}
