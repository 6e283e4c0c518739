/*
 * Statement node holding element subtrees, scope names and a find-all flag. The main constructor
 * records whether the last element has id 15, and hasConsequent reports the opposite. The other
 * four constructors either fill in defaults (findAll true, an empty scope-name array) or wrap one
 * element in a one-element array. All of them delegate to the first.
 */
package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdNqlConsequentStmtNode extends NdQueryAstNode
                                    implements NdNqlTraversable
{
    // Data

    private final String[] scopeNames; 
    private final boolean lastIsQuery;
    private final boolean findAll;

    // External Constructors

    public NdNqlConsequentStmtNode(boolean findAll, String[] scopeNames, 
                            NdQueryAstNode[] elements,
                            NdQuerySourceLocation loc)   
    {
        // elements needs at least one node, because the next step reads
        // elements[elements.length-1]; an empty array throws ArrayIndexOutOfBoundsException.
        // Example: for elements [a, q] with q.getId() == 15, lastIsQuery becomes true and
        // hasConsequent returns false.
        super(39,elements,loc);  
        // The caller's array is kept as is, and getScopeNames hands out this same array.
        this.scopeNames = scopeNames;
        
        this.lastIsQuery = 
            elements[elements.length-1].getId() == 15;
        this.findAll = findAll;
    }
    
    public NdNqlConsequentStmtNode(boolean findAll, 
    							   NdQueryAstNode[] elements,
                                   NdQuerySourceLocation loc)   
    {
        this(findAll, new String[0], elements, loc);  
    }
    
    public NdNqlConsequentStmtNode(NdQueryAstNode[] elements,
            NdQuerySourceLocation loc)   
    {
        this(true, new String[0], elements, loc);  
    }

    public NdNqlConsequentStmtNode(boolean findAll, 
				   NdQueryAstNode element,
                   NdQuerySourceLocation loc)   
    {
        this(findAll, new String[0], new NdQueryAstNode[] {element}, loc);  
    }

    public NdNqlConsequentStmtNode(NdQueryAstNode element,
            NdQuerySourceLocation loc)   
    {
        this(true, new String[0], new NdQueryAstNode[] {element}, loc);  
    }
    
    // Public Methods
    
    public String[] getScopeNames() 
    {
        return scopeNames;    
    }
    
    public boolean hasConsequent() {
        return !lastIsQuery;    
    }
  
    public boolean isFindAll() {
        return findAll;    
    }
    
    public boolean isQueryConsequent() {
        // Unlike hasConsequent, this checks the first element, and it rereads that element on
        // every call instead of using a stored field.
        return ((NdQueryAstNode) getElements()[0]).getId() == 15;    
    }

    // Traversal Methods

    public Object acceptPre( NdNqlAstForwardVisitor visitor, Object arg )
    {
        return visitor.visitPre(this,arg);
    }

    public Object acceptPost( NdNqlAstBackwardVisitor visitor, Object arg )
    {
        return visitor.visitPost(this,arg);
    }

  
}
