/*
 * Non-list instantiation elements build their own path segments and supply a one-step node
 * iterator for content generation. appendPathSegment prepends this element's segment to a shared
 * buffer and returns the element whose segment must be prepended next, so a caller can walk up to
 * the root. The inner iterator wraps the enclosing element and hands template lookup and section
 * generation back to it.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdReference;

/**
 * Superclass of instantiation elements that are not lists.
 */

public abstract class NdInstantiationInstance extends NdInstantiationElement {

	public NdInstantiationInstance(NdReference reference) {
		super(reference);
	}
	
	public boolean isList() {
		return false;
	}
	
	public boolean isInstantiation() {
		return false;
	}
	
	/**
	 * For a list member the list's own name is folded into this segment with the index, so the
	 * list's parent rather than the list is returned and the list gets no separate segment.
	 */
	NdInstantiationElement appendPathSegment(StringBuffer buff, boolean useId, boolean forDisplay) {
		NdInstantiationElement parentInstance = getParent();
		if (parentInstance instanceof NdInstantiation || parentInstance instanceof NdStructuredInstance) {
			// The instance is still the current instance, use the current path segment.
			try {
				String segment;
				segment = this.getElementName(this,forDisplay);
				buff.insert(0, segment);
								
			} catch (NdTemplateRuntimeException e) {
				buff.insert(0, NdStrings.getString("RepositoryError"));
			}
		} else if (parentInstance instanceof NdInstantiationList) {			
			NdInstantiationList list = (NdInstantiationList)parentInstance;
			parentInstance = list.getParent();
			// An element not found in its list is rendered as index 0; for the third list entry
			// the segment reads, for example, "name[2]".
			int index = list.indexOf(this);
			if (index==-1)
				index = 0;
			String id = list.getId(index);
			
			// The "[@id=...]" form is used only for non-display paths when useId is set and the
			// list has an id for this index; every other case falls back to the numeric index.
			if (forDisplay || id == null || !useId) {
				try {
					NdTemplateElement cloneTemplate = getReferencedElement();
					NdTemplateElement listTemplate = list.getReferencedElement();
					
					boolean cloneTemplateIsValued = (cloneTemplate!=null) && cloneTemplate.getTemplate().isValued();
					boolean listTemplateIsValued = (listTemplate!=null) && listTemplate.getTemplate().isValued();
	
					// A valued list holding a non-valued item also records the item's template,
					// giving a segment such as "name[1:templateRef]" with the display label in
					// place of the reference when forDisplay is set.
					if (listTemplateIsValued && !cloneTemplateIsValued){
						// value-list containing non value item.
						// construct use-path like user-path by taking parameter-name and choice-name
	
						NdTemplate template = getTemplate();
						String name = forDisplay ? (template.getDisplayLabel()) : (template.getReference(false).toString());
						String segment = getElementName(list,forDisplay) + "[" + index + ":" + name + "]";
						buff.insert(0,segment);
	
					} else{
						String segment = getElementName(list,forDisplay) + "[" + index + "]";
						buff.insert(0, segment);
					}
				} catch (NullPointerException npe) {
					buff.insert(0, NdStrings.getString("IllegalTemplateModel"));
				} catch (NdTemplateException te) {
					buff.insert(0, NdStrings.getString("IllegalTemplateModel"));
				}	
			} else if (id != null){		
				String segment = getElementName(list, false) + "[@id=" + id + "]";
				buff.insert(0, segment );					
			}
			
		} else {
			// A parent of any other type, including null, yields an error marker, and that parent
			// is still returned to the caller.
			buff.insert(0, NdStrings.getString("IllegalObjectModel"));
		}
		return parentInstance;
	}
	
	/**
	 * Display names prefer the parameter's name for error messages; non-display paths, or elements
	 * without a parameter, use the template element reference string.
	 */
	private String getElementName(NdInstantiationElement cloneElement,boolean forDisplay){
		String name = null;
		if(forDisplay){
			NdTemplateParameter param = cloneElement.tryGetParameter();
			if(param!=null)
				name = param.getNameForErrorMessage();
		}
		
		if(name==null)
			name = cloneElement.getTemplateElementReference().toString();
		
		return name;
	}
	
	NdInstantiationNodeIterator createNodeIterator() {
		return new InstanceIterator();
	}
	
	private class InstanceIterator implements NdInstantiationNodeIterator, Cloneable {

		/**
		 * The iterator yields exactly one child: hasMoreChildren stays true until the first
		 * nextChild call.
		 */
		private boolean nextChildCalled = false;
		
		InstanceIterator() {
			super();
		}

		public Object getIteratedObject(){
			return NdInstantiationInstance.this;			
		}
		
		public NdInstantiationElement getInstantiationElement() {
			return NdInstantiationInstance.this;
		}

		public NdInstantiationElement getInstantiationElementForGeneration() {
			return getInstantiationElement();
		}

		public String getPath() {
			return NdInstantiationInstance.this.getPath();
		}

		public void nextChild() {
			nextChildCalled = true;			
		}
		
		public boolean hasMoreChildren() {
			return !nextChildCalled;
		}

		public void pin() {
			// If absolutely required, this might set a flag "openListing" to true and
			// then prohibit any call to nextChild() if openListing is true and any calls
			// to the instantiation would trigger an "unlocked change".
		}

		/**
		 * The clone copies the nextChildCalled flag, so a clone resumes at the same position as
		 * the original.
		 */
		public Object clone() {
			try {
				return super.clone();
			} catch (CloneNotSupportedException cnse) {
				throw new NdTemplateRuntimeException(NdStrings.format1("CouldNotClone", getClass().getName()));
			}
		}

		public NdInstantiationNodeIterator lookup(String subPath) throws NdTemplateException {
			return NdInstantiationInstance.this.getIteratorForPath(subPath);
		}
		
		/**
		 * An unlinked element, one with no referenced template element, raises an exception here
		 * instead of returning null.
		 */
		public NdTemplate getTemplate() throws NdTemplateException {
			NdTemplateElement element = NdInstantiationInstance.this.getReferencedElement();
			if(element == null) {
				throw new NdUnlinkedInstantiationElementException(NdInstantiationInstance.this);
			}
			return element.getTemplate();
		}

		public boolean isList() {
			return false;
		}

		/**
		 * Single instances never take part in loop matching.
		 */
		public boolean matchesLoop(NdInstantiationNodeIterator otherElement) {
			return false;
		}
		
		public NdContentElement[] generateContent(String toLanguage, NdPlaceholder placeholder, boolean ignored)
		throws NdTemplateException {
			return getTemplate().instantiateSection(toLanguage, NdInstantiationInstance.this, placeholder, ignored);
		}

	};

}
