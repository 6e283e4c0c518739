/*
 * Models one branch of a decision as two named contents kept side by side, the test in container
 * slot 0 and the flow in slot 1. Each is exposed through a wrapper that is built lazily and
 * cached. The setters take the replacement's own named content and, when the old one has a parent,
 * splice it into the document tree in its place. They then store it in the slot, move child
 * ownership to the new wrapper and fire a modification event through the containing item's
 * project. Name and element index are delegated to the containing decision, which is the parent
 * node.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.AbstractPromEntity;
import com.quarilix.template.repository.objects.FixableObject;
import com.quarilix.template.repository.objects.NdPromEntityContentVisitor;
import com.quarilix.template.repository.objects.NdPromEntityNode;

/**
 *  Implementation of NdPromFlowDecisionBranchContent content node.
 */

public class NdPromFlowDecisionBranchContentImpl
extends FixableObject
implements   NdPromFlowDecisionBranchContent, NdPromFlowDecisionBranch
{
    /**
     * Null means not built yet; getFlowTestContent then wraps slot 0 with this branch as parent.
     */
    private NdPromFlowTestTextContent flowTestContent;
    
    /**
     * Null means not built yet; getFlowFlowContent then wraps slot 1.
     */
    private NdPromFlowFlowContent flowFlowContent;
    
    public NdPromFlowDecisionBranchContentImpl( final NdContentContainer[] containers, 
            final NdPromEntityNode parent )
    {
        super( containers, parent );
        
        resetFields();
    }
    
    
    /**
     *  Construct a NdPromFlowDecisionBranch implementation object given
     *  its test and flow named contents.
     *  @param testContainer The named content of the test.
     *  @param flowContainer The named content of the flow.
     *  @param parent The parent for the DecisionBranch element.
     */
    
    public NdPromFlowDecisionBranchContentImpl( final NdNamedContent testContainer, 
            final NdNamedContent flowContainer,
            final NdPromFlowDecisionContentImpl parent )
    {
        // The array order fixes the slot layout that getTestNamedContent and getFlowNamedContent
        // rely on: test first, flow second.
        this( new NdNamedContent[] { testContainer, flowContainer }, parent );
    }
    
    
    /**
     *  Construct a NdPromFlowDecisionBranch implementation object with
     *  default content and no parent.
     *  @param promProject The project; not used.
     */
    
    public NdPromFlowDecisionBranchContentImpl( final NdPromProject promProject )
    {
        // Both default containers are new and have no parent, so the setters on such a branch only
        // replace the slots, with nothing to splice into a tree.
        this( new NdNamedContent( FIELD_TEST_SRL_EXPRESSION ), new NdNamedContent( "flow" ), null );
    }
    
    
    private void resetFields()
    {
        this.flowTestContent = null;
        this.flowFlowContent = null;
    }
    
    
    public NdPromFlowTestTextContent getFlowTestContent()
    {
        if ( this.flowTestContent == null )
        {
            this.flowTestContent = 
                new TestImpl( getTestNamedContent(), this );
        }
        
        
        return this.flowTestContent;
    }
    
    
    public NdPromFlowFlowContent getFlowFlowContent()
    {
        if ( this.flowFlowContent == null )
        {
            this.flowFlowContent = 
                new FlowImpl( getFlowNamedContent(), this );
        }
        
        
        return this.flowFlowContent;
    }
    
    
    public void setFlowTestContent( final NdPromFlowTestTextContent ndPromFlowTestTextContent )
    {
        // The new test must be an AbstractPromEntity whose container is an NdNamedContent, or the
        // casts throw ClassCastException. A null argument fails with NullPointerException here,
        // before anything is changed.
        final NdNamedContent testNamedContent = ( NdNamedContent )( ( AbstractPromEntity )
                ndPromFlowTestTextContent ).getContentContainer();
        
        final NdNamedContent oldNamedContainer = getTestNamedContent();
        final NdContentContainer parent = ( NdContentContainer ) oldNamedContainer.getParent();
        
        // A detached container, as in the default content, has no parent to splice into, so only
        // the slot below is updated.
        if ( parent != null )
        {
            parent.replaceChild( oldNamedContainer, testNamedContent );
        }
        
        
        setTestNamedContent( testNamedContent );
        
        // The old wrapper is released before the field changes and the new one is adopted after,
        // so ownership passes from the old test to the new. If the test was never read, both the
        // released value and the reported old value are null.
        releaseChild( this.flowTestContent );
        
        final NdPromFlowTestTextContent oldContent = this.flowTestContent;
        this.flowTestContent = ndPromFlowTestTextContent;
        
        adoptChild( flowTestContent );
        
        firePromObjectModified( FIELD_TEST_SRL_EXPRESSION, oldContent, ndPromFlowTestTextContent );
    }
    
    
    public void setFlowFlowContent( final NdPromFlowFlowContent ndPromFlowFlowContent )
    {
        // Same steps as setFlowTestContent, applied to slot 1 and reported under the ruleflow
        // field name.
        final NdNamedContent flowNamedContent = ( NdNamedContent ) 
                ( ( AbstractPromEntity ) ndPromFlowFlowContent ).getContentContainer(); 
        
        final NdNamedContent oldNamedContainer = getFlowNamedContent();
        final NdContentContainer parent = ( NdContentContainer ) oldNamedContainer.getParent();
        
        if ( parent != null )
        {
            parent.replaceChild( oldNamedContainer, flowNamedContent );
        }
        
        
        setFlowNamedContent( flowNamedContent );
        
        releaseChild( this.flowFlowContent );
        
        final NdPromFlowFlowContent oldContent = this.flowFlowContent;
        this.flowFlowContent = ndPromFlowFlowContent;
        
        adoptChild( flowFlowContent );
        
        firePromObjectModified( FIELD_FLOW, oldContent, ndPromFlowFlowContent );
    }
    
    
    public NdPromFlowDecisionContent getContainingFlowDecisionContent()
    {
        // Cast of the parent node: null for a branch with no parent, and a ClassCastException if
        // the parent is not a decision content.
        return ( NdPromFlowDecisionContent ) getParent();
    }
    
    
    NdNamedContent getTestNamedContent()
    {
        // Slot 0 is the test container, as laid out by the two-container constructor.
        final NdContentContainer contentContainer = getContainer(0);
        
        return ( NdNamedContent ) contentContainer;
    }
    
    
    NdNamedContent getFlowNamedContent()
    {
        final NdContentContainer contentContainer = getContainer(1);
        
        return ( NdNamedContent ) contentContainer;
    }
    
    
    private void setTestNamedContent( final NdNamedContent testNamedContent )
    {
        setContainer( testNamedContent, 0 );
    }
    
    
    private void setFlowNamedContent( final NdNamedContent flowNamedContent )
    {
        setContainer( flowNamedContent, 1 );
    }
    
    
    /**
     *  Get the Test nested within this Decision Branch
     *  element.
     *  @return Test element.
     */
    
    public NdPromFlowTest getFlowTest()
    {
        return ( NdPromFlowTest ) getFlowTestContent();
    }
    
    
    /**
     *  Get the Ruleflow nested within this Decision Branch
     *  element.
     *  @return Ruleflow element.
     */
    
    public NdPromFlowFlow getFlowFlow()
    {
        return ( NdPromFlowFlow ) getFlowFlowContent();
    }
    
    
    /**
     *  Get the Decision element this Decision Branch
     *  is nested within.
     *  @return Decision element.
     */
    
    public NdPromFlowDecision getContainingFlowDecision()
    {
        return ( NdPromFlowDecision ) getContainingFlowDecisionContent();
    }
    
    
    /**
     *  Get the parent node of this DecisionBranch element.
     *  @return Parent node or null.
     */
    
    public NdPromEntityNode getParent()
    {
        return super.getParent();
    }
    
    
    /**
     *  Get the child nodes of this DecisionBranch element.
     *  @return The test and flow nodes of the DecisionBranch element.
     */
    
    public NdPromEntityNode[] getChildren()
    {
        // Both wrappers are created on demand here if not yet cached, and they are always returned
        // in test, flow order.
        return new NdPromEntityNode[] { getFlowTest(), getFlowFlow() };
    }
    
    
    private void firePromObjectModified( String detailName, Object oldValue, Object newValue )
    {
        // When getContainingItem returns null the change still stands but no listener is told.
        final NdPromItem item = getContainingItem();
        
        if ( item != null )
        {
            item.getProject().getEventManager().firePromObjectModified( this, this, null, 
                    detailName, oldValue, newValue );
        }
    }
    
    
    /**
     *  Get the type of DecisionBranch object.
     *  @return The type code for DecisionBranch.
     */
    
    public int getType()
    {
        return 46;
    }
    
    
    /**
     *  Get the subtype of DecisionBranch object.
     *  @return The subtype code for DecisionBranch.
     */
    
    public int getSubType()
    {
        return 0;
    }
    
    
    public Object clone()
    {
        NdPromFlowDecisionBranchContentImpl copy = ( NdPromFlowDecisionBranchContentImpl ) super.clone();
        // Cached wrappers belong to the original, so the copy clears them and rebuilds them from
        // the containers it holds on first use.
        copy.resetFields();
        
        return copy;
    }
    
    
    public void accept( NdPromEntityContentVisitor visitor )
        throws NdRomException
    {
        visitor.visit( this );
    }
    
    
    public NdContentContainer getContentContainer()
    {
        // The test container, slot 0, stands as this branch's single content container.
        return getContentContainers()[0];
    }
    
    
    public StringBuffer getFullName()
    {
        // Needs a parent decision: the branch's full name is the decision's full name.
        return getContainingFlowDecision().getFullName();
    }
    
    
    public int getFlowElementIndex( NdPromFlowElement flowElement )
    {
        // Whatever element is passed, the decision is asked for the index of this branch itself.
        return getContainingFlowDecision().getFlowElementIndex( this );
    }
}
