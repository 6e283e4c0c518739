/*
 * Wraps a pattern content element and exposes its collection and constraint children as wrappers
 * that are built lazily from sentinels. Each getter looks its child up by name on first use and
 * caches a CollectionNode, a ConstraintRule or null. Each setter first calls its getter so that
 * the current child is loaded, then writes the new value into row 3 or 4 of contentNames through
 * SrlNodeFactory.updateNamedContent. It then moves ownership with releaseChild and adoptChild, and
 * fires a property-modified event carrying the containing ruleset when the value changed.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.NdPromEntityContentVisitor;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.PromContentUtils;
import com.quarilix.template.repository.objects.CloneVisitor;
import com.quarilix.template.repository.objects.group.NdPromGroup;
import com.quarilix.template.repository.objects.group.NdPromGroupContent;
import com.quarilix.util.NdBaseObject;

/**
 * SRL pattern content.
 */
public class NdPromSrlPatternContentImpl extends TypedEntity implements NdPromSrlPatternContent,
		NdPromSrlPattern {

  /**
   * setSrlCollectionContent passes row 3 and setSrlConstraintContent passes row 4, so the row
   * order must match those indexes.
   */
  private static final String[][] contentNames = {
      {
          "comment"
      },
      {
          "name"
      },
      {
          "type",
          "array",
          "association"
      },
      {
          "collection",
          "structured-collection"
      },
      {
        "constraint",
        "structured-constraint"
      },
  
  };
  

  // lazy-initialized
  private NdPromSrlCollectionTextContent collectionContent;

  // lazy-initialized
  private NdPromSrlConstraintTextContent constraintContent;

  /**
	 * NdPromSrlPatternContentImpl constructor.
	 * @param content The content.
	 * @param parent The parent.
	 */
	public NdPromSrlPatternContentImpl(NdNamedContent content, NdPromEntityNode parent) {
		super(content, parent);
	      // Must run after super so that both caches hold their sentinels, because a null cache
	      // would read as looked up and absent.
	      initContentFields();
	}

	/**
	 * Constructor creates new entity.
	 */
	public NdPromSrlPatternContentImpl(NdPromProject project) {
		this(createDefaultContent(), null);
		PromContentUtils.applyManagementProperties(this, project);
	}

	/**
	 * A new pattern gets an empty name and the type object, but no collection or constraint, so
	 * both getters return null on a fresh entity.
	 */
	private static NdNamedContent createDefaultContent() {
		NdNamedContent content = new NdNamedContent("pattern");
		content.addElement(new NdNamedContent("name"));
		NdNamedContent typeContent = new NdNamedContent("type");
		typeContent.addElement(new NdText("object"));
		content.addElement(typeContent);
		return content;
	}

  /**
   * A sentinel means not loaded yet, while null means loaded and absent. The getters rely on
   * identity comparison with these shared constants.
   */
  private void initContentFields() {
    collectionContent = CollectionNode.EMPTY_COLLECTION_TEXT_CONTENT;
    constraintContent = ConstraintRule.EMPTY_TEXT_CONTENT;
  }

  public NdPromSrlCollectionTextContent getSrlCollectionContent() {
    if (collectionContent == CollectionNode.EMPTY_COLLECTION_TEXT_CONTENT) {
      // Only the plain collection element name is searched for. A null result is cached, so the
      // lookup is not repeated.
      NdNamedContent ndCollNamedContent = node().getChildByName("collection");
      collectionContent = ndCollNamedContent != null? new CollectionNode(ndCollNamedContent, this) : null;
    }
    return collectionContent;
  }

  public NdPromSrlConstraintTextContent getSrlConstraintContent() {
    if (constraintContent == ConstraintRule.EMPTY_TEXT_CONTENT) {
      NdNamedContent ndConstrNamedContent = node().getChildByName("constraint");
      constraintContent = ndConstrNamedContent != null? new ConstraintRule(ndConstrNamedContent, this) : null;
    }
    return constraintContent;
  }


  public void setSrlCollectionContent(NdPromSrlCollectionTextContent collectionContent) {
    // Called for its side effect of replacing the sentinel with the loaded child, so that oldValue
    // and releaseChild below see the real previous value.
    getSrlCollectionContent();
    SrlNodeFactory.updateNamedContent(node(), collectionContent, allNames(), 3);
    NdPromSrlCollectionTextContent oldValue = this.collectionContent;
    releaseChild(this.collectionContent);
    this.collectionContent = collectionContent;
    adoptChild(this.collectionContent);
    if (!NdBaseObject.areEqual(this.collectionContent, oldValue)) {
      firePropertyModified(this, this, getContainingSrlRulesetContent(), "collection", oldValue, this.collectionContent);
    }
  }

  public void setSrlConstraintContent(NdPromSrlConstraintTextContent constraintContent) {
    // A constraint whose container holds zero elements is turned into null, so it is written,
    // stored and reported the same way as no constraint. A non-null argument must have a content
    // container.
    if (constraintContent != null && constraintContent.getContentContainer().getElementCount() == 0) {
      constraintContent = null;
    }
    getSrlConstraintContent();
    SrlNodeFactory.updateNamedContent(node(), constraintContent, allNames(), 4);
    NdPromSrlConstraintTextContent oldValue = this.constraintContent;
    releaseChild(this.constraintContent);
    this.constraintContent = constraintContent;
    adoptChild(this.constraintContent);
    if (!NdBaseObject.areEqual(this.constraintContent, oldValue)) {
      firePropertyModified(this, this, getContainingSrlRulesetContent(), "constraint", oldValue, this.constraintContent);
    }
  }

  public NdPromSrlCollection getSrlCollection() {
    // Returns null when there is no collection. Otherwise the content must also implement
    // NdPromSrlCollection.
    return (NdPromSrlCollection) getSrlCollectionContent();
  }

  public NdPromSrlConstraint getSrlConstraint() {
    return (NdPromSrlConstraint) getSrlConstraintContent();
  }

  
  public NdPromGroupContent getContainingGroupContent() {
    NdPromEntityNode parentNode = getParent();
    return parentNode instanceof NdPromGroupContent? ((NdPromGroupContent) parentNode) : null;
  }

  public NdPromGroup getContainingGroup() {
    return (NdPromGroup) getContainingGroupContent();
  }

  public NdPromSrlProjectItems getContainingSrlProjectItems() {
    return (NdPromSrlProjectItems) getContainingGroup();
  }

	public NdPromEntityNode[] getChildren() {
    // Any of the three may be null. They are passed in the order type, collection, constraint.
    return SrlNodeFactory.removeNullNodes(
        new NdPromEntityNode[]{
    			getSrlGenericType(),
    			getSrlCollection(),
    			getSrlConstraint()
    	});
	}

	protected String[][] allNames() {
		return contentNames;
	}

	public int getType() {
		return 14;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		NdPromSrlPatternContentImpl res = (NdPromSrlPatternContentImpl) super.clone();
		// Resetting the copy's caches to sentinels makes it load its own wrappers. Because clone
		// declares no checked exceptions, a visitor error is rethrown as NdRomRuntimeException.
		res.initContentFields();
		try {
			NdPromEntityContentVisitor v = new CloneVisitor(this);
			res.accept(v);
		} catch (NdRomException e) {
			throw new NdRomRuntimeException(e);
		}
		return res;
	}

	public void accept(NdPromEntityContentVisitor visitor) throws NdRomException {
		visitor.visit(this);
	}

	public void accept(NdPromSrlObjectModelVisitor visitor) throws NdRomException {
		visitor.visit(this);
	}

}
