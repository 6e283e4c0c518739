/*
 * Wraps a content node as a binary comparison whose operator, negation and case-insensitivity are
 * all read from the content on each call rather than held in fields. toString joins the two
 * operands around an operator string built from those three values. equals adds the two flags to
 * the inherited binary-expression comparison.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class ComparisonExpr
    extends BinaryExpr
    implements NdTemplateRepositorySrlComparison
{
    ComparisonExpr (NdNamedContent content)
    {
        super (content);
    }
    
    public boolean getCaseInsensitive ()
    {
        // An absent attribute defaults to false.
        return SrlObjectBase.getBooleanAttribute (getContent (),
                                                  "case-insensitive", false);
    }
    
    public int getOperator ()
    {
        // The operator is the name of the element at index 1. The content must therefore have at
        // least two elements, and that one must be named content, or the cast fails.
        NdNamedContent op =
            (NdNamedContent) getContent ().getElementAt (1);
        
        String name = op.getName ();
        // Maps the element name to a code: "ge" gives 24 and "string-regex-contains-match" gives
        // 1504. Any name not listed gives -1.
        if ("lt".equals (name))
            return 23;
        else if ("gt".equals (name))
            return 25;
        else if ("le".equals (name))
            return 22;
        else if ("ge".equals (name))
            return 24;
        else if ("eq".equals (name))
            return 20;
        else if ("ne".equals (name))
            return 21;
        else if ("string-starts-with".equals (name))
            return 26;
        else if ("string-ends-with".equals (name))
            return 27;
        else if ("string-contains".equals (name))
            return 28;
        else if ("string-is-contained-in".equals (name))
            return 29;
        else if ("string-regex-exactly-matches".equals (name))
            return 1500;
        else if ("string-regex-contains-match".equals (name))
            return 1504;
        else
            return -1;
    }
    
    public boolean getNegated ()
    {
        return SrlObjectBase.getBooleanAttribute (getContent (),
                                                  "negated", false);
    }
    
    public void setCaseInsensitive (boolean newValue)
    {
        // interface method, but we don't store our values
        // in objects.
    }
    
    public void setOperator (int newOp)
    {
        // interface method, but we don't store our values
        // in objects.
    }
    
    public void setNegated (boolean newNegated)
    {
        // interface method, but we don't store our values
        // in objects.
    }
    
    public String toString ()
    {
        StringBuffer buffer = new StringBuffer ("(");
        buffer.append (getSrlExpr1 ().toString ());
        buffer.append (" ");
        
        // formatOperator receives the numeric operator code together with both flags. For example,
        // "ne" passes 21 along with the negated and case-insensitive values.
        buffer.append (SrlObjectBase.formatOperator
                       (getOperator (), getNegated (),
                        getCaseInsensitive ()));
        
        buffer.append (" ");
        buffer.append (getSrlExpr2 ().toString ());
        buffer.append (")");
        return buffer.toString ();
    }
    
    public boolean equals (Object other)
    {
        if (other == null || ! (other instanceof ComparisonExpr))
            return false;
        ComparisonExpr expr = (ComparisonExpr) other;
        // The operands and whatever else BinaryExpr compares come from super.equals. The negation
        // and case-insensitivity flags must match in addition.
        return  super.equals (other) &&
            getNegated () == expr.getNegated () &&
            getCaseInsensitive () == expr.getCaseInsensitive ();
    }
}
