package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class SelectStmt
    extends SrlObjectBase
    implements NdTemplateRepositorySrlSelect
{
    SelectStmt (NdNamedContent content)
    {
        super (content);
    }
    
    public boolean getCaseInsensitive ()
    {
        return (SrlObjectBase.getBooleanAttribute (getContent (),
                                                   "case-insensitive", false));
    }
    
    /**
     * Children are laid out as the selector expression first, then the case clauses, then an
     * optional trailing "otherwise" element.
     */
    public NdTemplateRepositorySrlCase[] getSrlCases ()
    {
        int count = getContent ().getElementCount ();

        // see whether the last element is "otherwise".
        NdNamedContent elem = (NdNamedContent) getContent ().getElementAt
            (count - 1);
        if ("otherwise".equals (elem.getName ()))
            count = count - 1;
        
        // -1 to hack off the expr, then -1 to hack off otherwise. If
        // we get a negative result, just say they have no cases: the
        // select expr is invalid.
        int caseCount = ((count >= 1) ? count - 1 : 0);
        // Example: five children ending in "otherwise" leave count at 4. That gives 3 cases, taken
        // from indices 1 to 3.
        NdTemplateRepositorySrlCase[] cases =
            new NdTemplateRepositorySrlCase [caseCount];
        
        // Remember, the first is always the expr; it's not part of the
        // cases.
        for (int lcv = 1; lcv < count; ++lcv)
            cases [lcv - 1] =
                new CaseClause ((NdNamedContent) getContent ().getElementAt (lcv));
        
        return cases;
    }
    
    public NdTemplateRepositorySrlExpr getSrlExpr ()
    {
        return SrlObjectBase.parseExpr ((NdNamedContent)
                                        getContent ().getElementAt (0));
    }
    
    /**
     * Returns null, not an empty array, when the last child is not "otherwise". toString and
     * equals both rely on that to tell an absent otherwise from an empty one.
     */
    public NdTemplateRepositorySrlStmt[] getOtherwiseSrlStmts ()
    {
        // If the last element isn't otherwise, return null.
        int count = getContent ().getElementCount ();
        NdNamedContent elem = (NdNamedContent) getContent ().getElementAt
            (count - 1);
        if ("otherwise".equals (elem.getName ()))
            return SrlObjectBase.parseStmts (elem);
        else
            return null;
    }
    
    public void setCaseInsensitive (boolean newValue)
    {
        // interface method, but we don't store our values
        // in objects.
    }
    
    public void setSrlCases (NdTemplateRepositorySrlCase[] newCases)
    {
        // interface method, but we don't store our values
        // in objects.
    }
    
    public void setSrlExpr (NdTemplateRepositorySrlExpr newExpr)
    {
        // interface method, but we don't store our values
        // in objects.
    }
    
    public void setOtherwiseSrlStmts (NdTemplateRepositorySrlStmt[] newStmts)
    {
        // interface method, but we don't store our values
        // in objects.
    }
    
    /**
     * Renders the operator and selector on the first line, then each case, then the otherwise
     * block in braces with one statement per line.
     */
    public String toString ()
    {
        StringBuffer buffer = new StringBuffer ();
        
        buffer.append
            (SrlObjectBase.formatOperator
             (216, false,
              getCaseInsensitive ()));
        buffer.append (' ');
        buffer.append (getSrlExpr ().toString ());
        buffer.append ('\n');

        NdTemplateRepositorySrlCase[] clauses = getSrlCases ();
        if (clauses != null)
            for (int lcv = 0; lcv < clauses.length; ++lcv)
                buffer.append (clauses [lcv].toString ());

        NdTemplateRepositorySrlStmt[] stmts = getOtherwiseSrlStmts ();
        if (stmts != null)
        {
            buffer.append ("otherwise: {\n");

            for (int lcv = 0; lcv < stmts.length; ++lcv)
            {
                buffer.append (stmts [lcv]);
                buffer.append ('\n');
            }

            buffer.append ("}\n");
        }

        return buffer.toString ();
    }
    
    public boolean equals (Object other)
    {
        if (other == null || ! (other instanceof SelectStmt))
            return false;
        SelectStmt select = (SelectStmt) other;

        // The selector and case flag are checked first. The case and otherwise arrays are rebuilt
        // from the content on every call.
        if (! (getSrlExpr ().equals (select.getSrlExpr ())
               && getCaseInsensitive () == select.getCaseInsensitive ()))
            return false;

        if (! (arraysEqual (getSrlCases (), select.getSrlCases ())
               && arraysEqual (getOtherwiseSrlStmts (),
                               select.getOtherwiseSrlStmts ())))
            return false;

        return true;
    }
}
