/*
 * Presents an assignment node's named content as an editable assignee text and a nested body
 * child. Getters read each part lazily from node() and cache it. Setters first write the new part
 * into the node through FlowUtils, then swap the cached value and fire a property-modified event
 * with the old and new values. resetFields clears both caches on construction and on clone, so the
 * next getter rebuilds them from the node.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.AbstractPromContentNode;
import com.quarilix.template.repository.objects.NdPromEntityContentVisitor;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.PromTextContent;

/**
 *  Implementation of NdPromFlowAssignmentContent content node.
 */

public final class NdPromFlowAssignmentContentImpl
extends AbstractPromContentNode
implements   NdPromFlowAssignmentContent, NdPromFlowAssignment
{
    /**
     * Row 0 holds the assignee child name and row 1 the body child name; the setters pass 0 or 1
     * to FlowUtils.updateNamedContent to pick the row.
     */
    private static final String[][]  childNameTable =
    {
        { FIELD_ASSIGNEE        },
        { "body"                }
    };


    /**
     * PromTextContent.EMPTY here means not read yet; getAssigneeContent reloads from the node
     * while the field holds that marker.
     */
    private NdPromTextContent assigneeContent;


    /**
     * Null until getFlowAssignmentBodyContent first wraps the node's body child, or until a setter
     * stores a value.
     */
    private NdPromFlowAssignmentBodyTextContent flowAssignmentBodyContent;


    /**
     *  Construct a NdPromFlowAssignment implementation object given
     *  its representing named content.
     *  @param container The named content of the Assignment element.
     *  @param parent The parent for the Assignment element.
     */

    public NdPromFlowAssignmentContentImpl( final NdNamedContent container, final NdPromEntityNode parent )
    {
        super( container, parent );

        resetFields();
    }


    /**
     *  Construct a NdPromFlowAssignment implementation object with
     *  default content and no parent.
     *  @param promProject The project; not used.
     */

    public NdPromFlowAssignmentContentImpl( final NdPromProject promProject )
    {
        // The default content has an empty body child but no assignee child, so getAssigneeContent
        // looks up a name child that is not there.
        this( createDefaultContent(), null );
    }


    private static NdNamedContent createDefaultContent()
    {
        final NdNamedContent container = new NdNamedContent( "assignment" );

        container.addElement( new NdNamedContent( "body" ) );

        return container;
    }


    private void resetFields()
    {
        this.assigneeContent = PromTextContent.EMPTY;
        this.flowAssignmentBodyContent = null;
    }


    public NdPromTextContent getAssigneeContent()
    {
        if ( this.assigneeContent == PromTextContent.EMPTY )
        {
            this.assigneeContent =
                    FlowUtils.toTextContent( node().getChildByName( FIELD_ASSIGNEE ) );
        }


        return this.assigneeContent;
    }


    public NdPromFlowAssignmentBodyTextContent getFlowAssignmentBodyContent()
    {
        if ( this.flowAssignmentBodyContent == null )
        {
            this.flowAssignmentBodyContent =
                    new AssignmentBodyImpl( node().getChildByName( "body" ), this );
        }


        return this.flowAssignmentBodyContent;
    }


    public void setAssigneeContent( final NdPromTextContent textContent )
    {
        // The given text is renamed to the assignee field name first, so the child written into
        // the node carries the name that getAssigneeContent later looks up.
        final NdPromTextContent actionContent = FlowUtils.renameTextContent( FIELD_ASSIGNEE, textContent );

        FlowUtils.updateNamedContent( node(), actionContent, childNameTable, 0 );

        // If the assignee was never read, the old value reported is the EMPTY marker rather than
        // the node's earlier text.
        final NdPromTextContent oldValue = this.assigneeContent;
        this.assigneeContent = actionContent;

        firePropertyModified( this, this, null, FIELD_ASSIGNEE, oldValue, actionContent );
    }


    public void setFlowAssignmentBodyContent( final NdPromFlowAssignmentBodyTextContent content )
    {
        // The node is changed first. The previous body is released before the field changes and
        // the new one is adopted after, so ownership moves from the old child to the new one.
        FlowUtils.updateNamedContent( node(), content, childNameTable, 1 );

        releaseChild( this.flowAssignmentBodyContent );

        final NdPromFlowAssignmentBodyTextContent oldValue = this.flowAssignmentBodyContent;
        this.flowAssignmentBodyContent = content;

        adoptChild( this.flowAssignmentBodyContent );

        firePropertyModified( this, this, null, FIELD_SRL_EXPRESSION, oldValue, content );
    }


    public String getAssignee()
    {
        final NdPromTextContent content = getAssigneeContent();

        try
        {
            // generate throws the checked NdRomException, which this interface method does not
            // declare, so the exception is rethrown wrapped in NdRomRuntimeException.
            return content != null ? content.generate() : null;
        }
        catch ( NdRomException except )
        {
            throw new NdRomRuntimeException( except );
        }
    }


    public NdPromFlowAssignmentBody getFlowAssignmentBody()
    {
        return ( NdPromFlowAssignmentBody ) getFlowAssignmentBodyContent();
    }


    /**
     *  Get the child nodes of this Assignment element.
     *  @return The child nodes of the Assignment element.
     */

    public NdPromEntityNode[] getChildren()
    {
        // Only the body is a child node; the assignee is plain text and is not listed.
        return new NdPromEntityNode[] { getFlowAssignmentBody() };
    }


    /**
     *  Get the type of Assignment object.
     *  @return The type code for Assignment.
     */

    public int getType()
    {
        return 48;
    }


    /**
     *  Get the subtype of Assignment object.
     *  @return The subtype code for Assignment.
     */

    public int getSubType()
    {
        return 0;
    }


    public Object clone()
    {
        NdPromFlowAssignmentContentImpl copy = ( NdPromFlowAssignmentContentImpl ) super.clone();
        // The copy must not share the original's cached wrappers, so its caches are cleared and
        // rebuilt lazily from the node the copy returns.
        copy.resetFields();

        return copy;
    }


    public void accept( NdPromEntityContentVisitor visitor )
    throws NdRomException
    {
        visitor.visit( this );
    }
}
