package com.quarilix.verifier.query.commonl;

import com.quarilix.test.NdAssert;
import com.quarilix.verifier.cfa.NdNamingScope;
import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.er.NdExternalCodeLocation;
import com.quarilix.verifier.type.NdModelType;

/**
 * Class NdQueryAstNode defines a query AST node.
 */
public abstract class NdQueryAstNode
    implements NdExternalAstNode
{
    /**
     * Constant for no elements.
     */
    private static final NdQueryAstNode[] NO_NODES = new NdQueryAstNode[0];
    
    /**
     *  namespace name for query nodes.
     */
    public static final String QUERY_NAMESPACE = "query";
    
    /**
     * Identity of this node.
     */
    private final int nodeType;
    /**
     * Location of this node.
     */
    private final NdQuerySourceLocation location;
    /**
     * Elements of this node.
     */
    private final NdQueryAstNode[] elements;
    /**
     * The NdNamingScope. 
     */
    private NdNamingScope scope;

    /**
     * Constructor.
     * 
     * @param id node type id
     * @param location source location information for this node
     */
    public NdQueryAstNode(
        final int id,
        final NdQuerySourceLocation location)
    {
        this.nodeType = id;
        this.location = location;
        // All leaf nodes share one empty array, so isTraversable and hasElements return false for
        // them.
        this.elements = NO_NODES;
    }


    /**
     * Constructor.
     * 
     * @param id node type id
     * @param element single elements of this node.
     * @param location source location information for this node
     */
    public NdQueryAstNode(
        final int id,
        final NdQueryAstNode element,
        final NdQuerySourceLocation location)
    {
        this.nodeType = id;
        this.location = location;
        // The element is not checked, so a null element is stored as is.
        this.elements = new NdQueryAstNode[] {element};
    }


    /**
     * Constructor.
     * 
     * @param id node type id
     * @param e1 first element of this node.
     * @param e2 second element of this node.
     * @param location source location information for this node
     */
    public NdQueryAstNode(
        final int id,
        final NdQueryAstNode e1,
        final NdQueryAstNode e2,
        final NdQuerySourceLocation location)
    {
        this.nodeType = id;
        this.location = location;
        this.elements = new NdQueryAstNode[] {e1, e2};
    }
    
    /**
     * Constructor.
     * 
     * @param id node type id
     * @param elements elements of this node.
     * @param location source location information for this node
     */
    public NdQueryAstNode(
        final int id,
        final NdQueryAstNode[] elements,
        final NdQuerySourceLocation location)
    {
        this.nodeType = id;
        this.location = location;
        // The array is kept, not copied, so changes by the caller show through getElements. A null
        // array makes isTraversable and hasElements throw NullPointerException.
        this.elements = elements;
    }


    /**
     * Constructor.
     * 
     * @param id node type id
     * @param e1 first element of this node
     * @param elements remaining elements of this node.
     * @param location source location information for this node
     */
    public NdQueryAstNode(
        final int id,
        final NdQueryAstNode e1,
        final NdQueryAstNode[] elements,
        final NdQuerySourceLocation location)
    {
        this.nodeType = id;
        this.location = location;
        // e1 comes first and the array follows it. With 3 array elements the result has length 4,
        // and they sit at indexes 1 to 3. A null array throws NullPointerException.
        this.elements = new NdQueryAstNode[1+elements.length];
        this.elements[0] = e1; 
        System.arraycopy(
            elements, 0, this.elements, 1, elements.length );
    }
    

    /**
     * Constructor.
     * 
     * @param id node type id
     * @param elements first elements of this node
     * @param e1 last element of this node
     * @param location source location information for this node
     */
    public NdQueryAstNode(
        final int id,
        final NdQueryAstNode[] elements,
        final NdQueryAstNode e1,
        final NdQuerySourceLocation location)
    {
        this.nodeType = id;
        this.location = location;
        // The array comes first and e1 goes last. With 3 array elements the result has length 4,
        // and e1 sits at index 3.
        this.elements = new NdQueryAstNode[1+elements.length];
        System.arraycopy(
            elements, 0, this.elements, 0, elements.length );
        this.elements[elements.length] = e1;
    }

    
    /**
     * Constructor.
     * 
     * @param id node type id
     * @param e1 first element of this node.
     * @param e2 second element of this node.
     * @param elements remaining elements of this node
     * @param location source location information for this node
     */
    public NdQueryAstNode(
        final int id,
        final NdQueryAstNode e1,
        final NdQueryAstNode e2,
        final NdQueryAstNode[] elements,
        final NdQuerySourceLocation location)
    {
        this.nodeType = id;
        this.location = location;
        // e1 and e2 fill indexes 0 and 1, and the array follows from index 2. With 3 array
        // elements the result has length 5.
        this.elements = new NdQueryAstNode[2+elements.length];
        this.elements[0] = e1;
        this.elements[1] = e2;
        System.arraycopy(
            elements, 0, this.elements, 2, elements.length );
    }
    
    /**
     * By default a query node cannot continue after an error.
     *
     * @return false
    */
    public boolean isContinuableOnError()
    {
        return false;
    }

    /**
     * A node can be traversed if it has elements.
     *
     * @return true if this node has elements
    */
    public boolean isTraversable()
    {
        return this.elements.length > 0;
    }

    /**
     * Stores the naming scope for this node.
     * 
     * @param scope a NdNamingScope. Must not be null.
     */
     public void setScope( final NdNamingScope scope )
     {
         // Null is rejected. The scope is still null until this is called, so getScope returns
         // null before then.
         NdAssert.assertNotNull( scope );
         this.scope = scope;
     }

     /**
      * Retrieves the naming scope associated with this node.
      *
      * @return a naming scope.
      */
     public NdNamingScope getScope()
     {
         return this.scope;
     }


    /**
     * @see NdExternalAstNode#getId()
     */
    public int getId()
    {
        return this.nodeType;
    }

    /**
     *@see NdExternalAstNode#getDisplayName()
    */
    public String getDisplayName()
    {
        return "";
    }

    /**
     * Return the elements of this node.
     * @return elements of this node
     *
     * @see NdExternalAstNode#getElements()
     */
    public NdExternalAstNode[] getElements()
    {
        // The internal array is returned, not a copy. Because arrays are covariant, storing an
        // element that is not an NdQueryAstNode through this reference throws ArrayStoreException.
        return this.elements;
    }

    /**
     * Return information about the physical location (e.g. a source file)
     *     of the code in the repository that corresponds to this node.
     * @return information about the physical location of this node
     *
     * @see NdExternalAstNode#getLocation()
     */
    public NdExternalCodeLocation getLocation()
    {
        return this.location;
    }

    /**
     * @see NdExternalAstNode#getSourceAstNode()
     */
    public Object getSourceAstNode()
    {
        return null;
    }
    
    /**
     * Return the type of the expression result.
     * @return null, as no type is known by default
     * @see NdExternalAstNode#getExpressionType()
     * 
     */
    public NdModelType getExpressionType()
    {
        return null;
    }
    
    
    /**
     * @see NdExternalAstNode#hasElements()
     */
    public boolean hasElements()
    {
        return this.elements.length > 0;
    }
    
    /**
     * Returns string representation of this node.
     * 
     * @return string that represents this node
     */
    public String toString()
    {
        // For type 7 this gives "7:" followed by the location's text. A null location gives
        // "7:null".
        return "" + this.nodeType + ":" + this.location;
    }
}
