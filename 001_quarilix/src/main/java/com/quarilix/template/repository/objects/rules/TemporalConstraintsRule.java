/*
 * Holds a rule's temporal limits: an everyday flag stored as a boolean attribute, and optional
 * from and to constraints stored as named text children. Each value is read from the node on first
 * access and cached behind a marker. Each setter writes the node first, updates the cache and then
 * notifies the owning rule content, but only when the value actually differs. Notification happens
 * only when the parent is an NdPromSrlRuleContentImpl.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.AbstractPromContentNode;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.PromTextContent;
import com.quarilix.util.NdBaseObject;

class TemporalConstraintsRule
extends AbstractPromContentNode
implements NdPromSrlTemporalConstraintsContent, NdPromSrlTemporalConstraints {

    private static final String[][] CONSTRAINT_NAMES = {
	{ "temporal-from-constraint" },
	{ "temporal-to-constraint" }
    };

    /**
     * Empty implementation whose setters discard their input and whose getters report false and
     * null, for rules without constraints.
     */
    final static NdPromSrlTemporalConstraintsContent NULL_CONSTRAINTS =
	new NdPromSrlTemporalConstraintsContent() {
		    
	    @Override
	    public void setEveryday(boolean everyday) {
	    }
		    
	    @Override
	    public void setTemporalToConstraintContent(NdPromTextContent temporalToConstraintContent) {
	    }
		    
	    @Override
	    public void setTemporalFromConstraintContent(NdPromTextContent temporalFromConstraintContent) {
	    }
		    
	    @Override
	    public boolean getEveryday() {
		return false;
	    }
		    
	    @Override
	    public NdPromTextContent getTemporalToConstraintContent() {
		return null;
	    }
		    
	    @Override
	    public NdPromTextContent getTemporalFromConstraintContent() {
		return null;
	    }
	};
    
    /**
     * Marker for an everyday flag not yet read; once read, the cache holds 1 for true or 0 for
     * false.
     */
    private static final int UNSET = -100;
    private int everydayState = UNSET;
    
    // PromTextContent.EMPTY marks a constraint that has not been read yet
    private NdPromTextContent fromConstraint = PromTextContent.EMPTY;
    private NdPromTextContent toConstraint = PromTextContent.EMPTY;
    
    /**
     * Builds a detached "temporal-constraints" content with no parent, so changes made through it
     * notify no rule.
     */
    TemporalConstraintsRule() {
	this(createContent(), null);
    }
    
    TemporalConstraintsRule(NdNamedContent content, NdPromEntityNode node) {
	super(content, node);
    }
    
    private static NdNamedContent createContent() {
	return new NdNamedContent("temporal-constraints");
    }
    
    private NdPromSrlRuleContentImpl getRuleContent() {
    	NdPromEntityNode parent = getParent();
    	// Returns null for a null parent as well, since instanceof is false for null.
    	return parent instanceof NdPromSrlRuleContentImpl ?
    		(NdPromSrlRuleContentImpl)parent : null;
    	}
    
    @Override
    public boolean getEveryday() {
    	if (everydayState == UNSET)
    		everydayState = getBooleanAttribute("everyday", false) ? 1 : 0;
    	return everydayState == 1;
    }

    @Override
    public NdPromTextContent getTemporalFromConstraintContent() {
    	if (fromConstraint == PromTextContent.EMPTY)
    		fromConstraint =
    	    	SrlNodeFactory.toTextContent(node().getChildByName("temporal-from-constraint"));
    	return fromConstraint;
    }

    @Override
    public NdPromTextContent getTemporalToConstraintContent() {
    	if (toConstraint == PromTextContent.EMPTY)
    		toConstraint =
    	    	SrlNodeFactory.toTextContent(node().getChildByName("temporal-to-constraint"));
    	return toConstraint;
    }

    @Override
    public void setEveryday(boolean everyday) {
        setBooleanAttribute("everyday", everyday);
        
		// Comparing with the previous cached state decides whether to notify. Setting true after
		// reading true fires nothing, but a set made before any read compares against UNSET and so
		// notifies whenever a rule content exists.
		int wasEveryday = everydayState;
		everydayState = everyday ? 1 : 0;
        
		NdPromSrlRuleContentImpl ruleContent = getRuleContent();
		if (everydayState != wasEveryday && ruleContent != null)
			ruleContent.notifyTemporalConstraintsChanged(this);
        
    }

	@Override
	public void setTemporalFromConstraintContent(
		NdPromTextContent temporalFromConstraintContent) {
		NdPromTextContent newContent =
	    SrlNodeFactory.renameTextContent("temporal-from-constraint",
		    	temporalFromConstraintContent);
		// Group 0 of CONSTRAINT_NAMES is used for the from constraint; the to setter passes group
		// 1.
		SrlNodeFactory.updateNamedContent(node(), newContent,
			CONSTRAINT_NAMES, 0);
		NdPromTextContent prev = this.fromConstraint;
		this.fromConstraint = newContent;
		
		NdPromSrlRuleContentImpl ruleContent = getRuleContent();
		// If the getter was never called, prev is still the EMPTY marker, so the comparison is
		// made against that marker rather than the stored child.
		if (!NdBaseObject.areEqual(this.fromConstraint, prev) && ruleContent != null)
			ruleContent.notifyTemporalConstraintsChanged(this);
	}

	@Override
	public void setTemporalToConstraintContent(
		NdPromTextContent temporalToConstraintContent) {
		NdPromTextContent newContent =
	    SrlNodeFactory.renameTextContent("temporal-to-constraint",
		    	temporalToConstraintContent);
		SrlNodeFactory.updateNamedContent(node(), newContent,
						CONSTRAINT_NAMES, 1);
		NdPromTextContent prev = this.toConstraint;
		this.toConstraint = newContent;
		
		NdPromSrlRuleContentImpl ruleContent = getRuleContent();
		if (!NdBaseObject.areEqual(this.toConstraint, prev) && ruleContent != null)
			ruleContent.notifyTemporalConstraintsChanged(this);
	}

	@Override
	public String getTemporalFromConstraint() {
		try {
			NdPromTextContent fromConstraintContent = 
	    		getTemporalFromConstraintContent();
			// An absent constraint yields null instead of text; a generation failure is rethrown
			// unchecked.
			return fromConstraintContent != null ?
				fromConstraintContent.generate() : null;
		}
		catch (NdRomException e) {
			throw new NdRomRuntimeException(e);
		}
	}

	@Override
	public String getTemporalToConstraint() {
		try {
			NdPromTextContent toConstraintContent = 
				getTemporalToConstraintContent();
			return toConstraintContent != null ?
				toConstraintContent.generate() : null;
		}
		catch (NdRomException e) {
			throw new NdRomRuntimeException(e);
		}
	}

	@Override
	public NdPromEntityNode[] getChildren() {
		// The constraints are reached through their getters and are not reported as child nodes.
		return new NdPromEntityNode[0];
	}
	
	@Override
	public void accept(NdPromSrlObjectModelVisitor visitor)
		throws NdRomException {
		visitor.visit(this);
	}
}
