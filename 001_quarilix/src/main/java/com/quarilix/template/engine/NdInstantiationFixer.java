package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.util.NdBaseObject;

import java.util.EventListener;
import java.util.Vector;

/**
 * The NinetyDegrees object model contains classes that are instantiations
 * of templates, for instance NdStructuredInstance is the instantiation of
 * NdStructuredTemplate and NdValuedInstance the instantiation of a valued
 * template.  An instantiation may deviate from the NinetyDegrees normal
 * mode of representation.  Sometimes, producing the deviating states is
 * desired and not detrimental, e.g. when reading in an instantiation from
 * disk based on an external representaion.  At other times, a deviation
 * from the normal states may be unintended and reflect a a bug which left
 * the model in an inconsistent state.  This class is meant to detect these
 * deviating states and offer a possibility to fix unintended states. 
 */
public class NdInstantiationFixer {

	/**
	 * Determines the set of fixes needed for the given instantiation
	 * and returns them.  If it returns an array with zero items, the
	 * instantiation is consistent and no fixes are required, otherwise
	 * this array may be passsed to applyFixes() to modify the passed-in
	 * instantiation such that it will no longer require fixes.
	 * 
	 * @param instantiation The instantiation to inspect.
	 * @return An array of fixes to apply.
	 */
	public static NdInstantiationFix[] findNeededFixesInInstantiation(NdInstantiation instantiation) throws NdTemplateException{
		
		// Fixes stay in discovery order, which is the order applyFixes runs them in.
		Vector fixes = new Vector();
		collectFixes(instantiation, fixes);
		
		// copy vector into array
		NdInstantiationFix[] result = new NdInstantiationFix[fixes.size()];
		fixes.copyInto(result);
		
		return result;
	}

	/**
	 * Looks for fixes in the given element (an NdInstantiation or
	 * NdStructuredInstance) and its children.
	 *
	 * Fix types: 0 = add element for a missing parameter, 1 = remove element,
	 * 2 = replace with empty element, 3 = wrap single value into a list,
	 * 4 = replace list with its first element, 5 = initialize list with too
	 * few elements, 6 = clear source arguments.
	 *
	 * @param elem The element object to inspect.
	 * @param fixes The vector in which to collect fixes.
	 */
	private static void collectFixes(NdInstantiationElement elem, Vector fixes) throws NdTemplateException {
		NdBaseObject.advAssert(elem.isInstantiation() || elem instanceof NdStructuredInstance);
		
		// Unlinked elements cannot be compared against a template, so they yield no fixes.
		if (elem.getReferencedElement()==null)
			return;
		
		NdTemplate template = elem.getTemplate();
		if (template==null) {
			return;
		}
		
		NdInstantiation instantiation = elem.getInstantiation();		

		NdTemplateParameter[] instantiableParameters;
		if (template instanceof NdValuedTemplate) {
			// a valued template has no parameters: remove the element
			addElementFix(instantiation, fixes, 1, elem);
			return;
		} else {
			instantiableParameters = ((NdStructuredTemplate) template).getInstantiableParameters();
			
		}
		
		NdInstantiationElement[] children = elem.getElements();
		
		for (int i = 0; i < instantiableParameters.length; i++) {
			final NdTemplateParameter parameter = instantiableParameters[i];
			final NdInstantiationElement child = findElementForParameter(children, parameter);
						
			// The associations checked here:
			// - parameter is list, instantiation is list
			// - parameter is list, instantiation is not a list
			// - parameter is not list, instantiation is list
			// - parameter is not list, instantiation is not list (valued or non-valued)
									
			// Begin by checking whether parameter has a corresponding instantiation child.
			
			if (child==null) {
				String childModelPath = parameter.getReference().toString();
				String childModelDisplayPath = parameter.getDisplayLabel();
				
				if (elem instanceof NdInstantiation) {
					addFix(instantiation, fixes, 0, childModelPath, childModelDisplayPath);
				} else {
					// A nested missing element gets its path from the parent's path plus '.' plus
					// the parameter reference.
					addFix(instantiation, fixes, 0, elem.getPath()+'.'+childModelPath, elem.getDisplayPath()+'.'+childModelDisplayPath);
				}
			} else {
				
				// check if present instantiation = non-list and parameter is list
				if (!child.isList() && parameter.isList()) {
					
					if(child.isValued() && parameter.isValued()){ // both of em are valued : wrap the single value into a list
						addElementFix(instantiation, fixes, 3, child);
					} else{
						addElementFix(instantiation, fixes, 2, child);
					}
				} // check if present instantiation  = list and parameter is list: Do for every element of the list.
				else if (child.isList() && parameter.isList()) { 
					
					NdInstantiationList childList = (NdInstantiationList)child;
					NdInstantiationElement[] elements = childList.getElements();
					
					// unlimited is represented by Integer.MAX_VALUE
					int maxReps = childList.hasUnlimitedMaximum() ? Integer.MAX_VALUE : childList.getMaximum();
					// a maximum of 0 is treated as unlimited too
					if (maxReps==0) {
						// Without this, a maximum of 0 would make j<maxReps false for every index
						// and every element would be marked for removal.
						maxReps = Integer.MAX_VALUE;
					}
					
					boolean isExternalSource = parameter.getSourceName()!=null;
					
					// Walks the list from the end so that removal fixes are recorded last index
					// first; paths carry the list index, so removing the highest index first
					// leaves the paths of pending lower indices valid.
					for(int j=elements.length-1 ; j>=0; j--){ // remove from last for avoiding indices issue
						NdInstantiationElement currElement = elements[j];
						
						// start with check if length > max repetitions
						if (j<maxReps) {
							
							// With an external source only elements that have a repository
							// location are checked; the others skip the valued check and
							// recursion.
							if (isExternalSource) {
								// elements without a repository source location are skipped
								NdSourceInfo sourceInfo = currElement.getSourceInfo();
								if (sourceInfo==null || sourceInfo.getRepositoryLocation()==null)
									continue;
							}
							else if(instantiation.getSourceArgsFor(currElement)!=null) {
								addElementFix(instantiation, fixes, 6, currElement);
							}
							
							// check that element is valued as expected by the parameter
							if (currElement.isValued() != (parameter.isValued() && (parameter.getTemplate().getValueType()==0))) {
								addElementFix(instantiation, fixes, 2, childList);
								// Stops inspecting this list once it is scheduled for replacement;
								// remove fixes already added for higher indices stay in the
								// vector.
								break;
							}
							// recursively analyse elements of list if they are instantiations of complex
							// templates.
							if(!currElement.isValued()){
								collectFixes(currElement, fixes);
							}
							
						} else{
							// remove the current element
							addElementFix(instantiation, fixes, 1, currElement);
						}
					}
					
					// fix : too few elements in the list
					if (childList.getElementCount() < childList.getMinimum()) { 
						addElementFix(instantiation, fixes, 5, child);
					}			
				} // check if instantiation = list and parameter = non-list: Valued or non-valued
				else if (child.isList() && !parameter.isList()) { 
					NdInstantiationList childList = (NdInstantiationList)child;
					
					// fix : removes the first element of the list and uses it as the elem
					boolean replaceWithSingle = childList.getElementCount()>0 && parameter.isValued() 
					                            && (childList.getElement(0).getReferencedElement()==parameter
																|| childList.getElement(0).getReferencedElement()==parameter.getTemplate());					
					if (replaceWithSingle) {
						addElementFix(instantiation, fixes, 4, child);						
					} else {
						addElementFix(instantiation, fixes, 2, child);
					}
				} 
				else if (!child.isValued() && !parameter.isValued()) {
					if (parameter.getSourceName()!=null) {
						// elements without a repository source location are skipped
						NdSourceInfo sourceInfo = child.getSourceInfo();
						// This continue moves on to the next parameter, so the child is neither
						// checked for source arguments nor recursed into.
						if (sourceInfo==null || sourceInfo.getRepositoryLocation()==null)
							continue;
					} else if (instantiation.getSourceArgsFor(child)!=null) {
						addElementFix(instantiation, fixes, 6, child);
					}
					collectFixes(child, fixes);
				}
				else if (child.isValued() && parameter.isValued()) {
					// Only for templates whose root sits under a "system" repository location; the
					// value is rewritten directly rather than recorded as a fix, and any exception
					// is dropped so inspection continues.
					NdLocation repositoryLocation = template.getRootTemplate().getRepositoryLocation();
					if (repositoryLocation!=null && 
								repositoryLocation.getComponentLength()>0 && 
								repositoryLocation.getComponent(0).equals("system"))	{
						// Clean up built in values. 
						try {
							if(child.isValueConstrainedByList() && !child.isValid()){
								NdValuedInstance valuedChild = (NdValuedInstance)child;
								String newVal = valuedChild.getValue();
								if(newVal!=null && newVal.length()>0){
									valuedChild.setFromDisplayValue(newVal);
								}
							}
						} catch (Exception exp) {
							// ignored
						}					
					}
				} else {
					addElementFix(instantiation, fixes, 2, child);
				}
			}
		}
		
		// Now check for child instances that don't match the parameters.
		for (int i = 0; i < children.length; i++) {
			NdInstantiationElement child = children[i];
			if (!matchesAnyParameter(child, instantiableParameters))
				addElementFix(instantiation, fixes, 1, child);
		}		
	}
	
	/**
	 * Adds a fix for the given element.
	 * 
	 * @param instantiation The instantiation the fix applies to.
	 * @param fixes The vector to add the new entry to.
	 * @param type The type of correction for this fix.
	 * @param elem The object element to which this fix applies.
	 */
	private static void addElementFix(NdInstantiation instantiation, Vector fixes, int type, NdInstantiationElement elem) {
		addFix(instantiation, fixes, type, elem.getPath(), elem.getDisplayPath());
	}

	/**
	 * Adds a fix for the given element.
	 * 
	 * @param instantiation The instantiation the fix applies to.
	 * @param fixes The vector to add the new entry to.
	 * @param type The type of correction for this fix.
	 * @param elementPath The path of the instantiation element to which this fix applies.
	 * @param elementDisplayPath The display path of the instantiation element to which this fix applies.
	 */
	private static void addFix(NdInstantiation instantiation, Vector fixes, int type, String elementPath, String elementDisplayPath) {
		fixes.addElement(new NdInstantiationFix(instantiation, type, elementPath, elementDisplayPath));
	}
	
	/**
	 * Finds the child instance corrsponding to the given parameter within the
	 * instantiation.
	 * 
	 * @param directChildren The direct children of the instance to search.
	 * @param parameter The model parameter for which to find the instance.
	 * @return The equivalent instance for the model parameter.
	 */
	private static NdInstantiationElement findElementForParameter(NdInstantiationElement[] directChildren, NdAbstractParameter parameter) {
		for (int i = 0; i < directChildren.length; i++) {
			NdInstantiationElement child = directChildren[i];
			if (child.tryGetParameter()==parameter)
				return child;
		}
		return null;
	}

	/**
	 * Returns true if the given child element corresponds to any of the given
	 * parameters.
	 * 
	 * @param child The element to match.
	 * @param parameters The parameters to compare.
	 * @return <code>true</code> if the element is is an instantiation of any of the parameters.
	 */
	private static boolean matchesAnyParameter(NdInstantiationElement child, NdAbstractParameter[] parameters) {
		for (int i = 0; i < parameters.length; i++) {
			NdAbstractParameter parameter = parameters[i];
			if (child.tryGetParameter()==parameter)
				return true;
		}
		return false;
	}

	/**
	 * Applies the given fixes.
	 *
	 * @param instantiation The instantiation to relink after the fixes are applied.
	 * @param fixes The fixes to apply.  This may be an array that was previously obtained with a call to #findNeededFixesInInstantiation.
	 * @throws NdTemplateException
	 */
	public static void applyFixes(NdInstantiation instantiation, NdInstantiationFix[] fixes) throws NdTemplateException {
		for (int i = 0; i < fixes.length; i++) {
			NdInstantiationFix fix = fixes[i];
			NdInstantiation fixInstantiation = fix.getInstantiation();
			
			int type = fix.getType();
			String path = fix.getPath();
			switch (type) {
				case 0: // add element for missing parameter
					// Creates the element at the path and fills in its default values.
					fixInstantiation.create(path).initializeAllValues(true);
					break;
				case 1: // remove element
					fixInstantiation.removeElement(path);
					break;
				case 2: // replace with empty element
					// Remove then create, so the path ends up holding a freshly initialized
					// element of the parameter's template.
					fixInstantiation.removeElement(path);
					fixInstantiation.create(path).initializeAllValues(true);
					break;
				case 3: // wrap single value into a list
					{
						// The element is looked up before removal so that its clone can become the
						// single item of the new list.
						NdInstantiationElement singleElem = fixInstantiation.lookup(path);
						fixInstantiation.removeElement(path);
						NdInstantiationElement newSingleElem = (NdInstantiationElement)singleElem.clone();
						// The clone is re-referenced to its template, since it is now a list item
						// rather than the parameter's direct instance.
						newSingleElem.setTemplateElementReference(newSingleElem.getTemplate().getReference());
						fixInstantiation.create(path).addElement(newSingleElem);
						break;
					}
				case 4: // replace list with its first element
					NdInstantiationList listElem = (NdInstantiationList)fixInstantiation.lookup(path);
					NdInstantiationElement elem = listElem.getElement(0);					
					// The first item is detached before cloning; after the list is removed, the
					// clone takes the parameter reference and is added to the list's former
					// parent.
					listElem.removeChild(elem);
					NdInstantiationElement newElem = (NdInstantiationElement)elem.clone();
					newElem.setTemplateElementReference(listElem.getParameter().getReference());					
					fixInstantiation.removeElement(path);
					(listElem.getParent()).addElement(newElem);
					break;
				case 5: // too few elements
					fixInstantiation.lookup(path).initializeAllValues(true);
					break;
					
				case 6: // clear source arguments
					{
						NdInstantiationElement obj = fixInstantiation.lookup(path);
						fixInstantiation.putSourceArgs(obj, null);
						break;
					} 
				default:
					break;
			}
			// Listeners are told after each fix in turn, not once at the end.
			notifyFixListeners(fix);
		}
		// relink the instantiation and its sub-instantiations
		if (fixes.length>0) {
			relink(instantiation);
			NdInstantiation [] subIns =  instantiation.getSubInstantiations();
			for (int i = 0; i < subIns.length; i++) {
				relink(subIns[i]);
			}
		}
	}
	
	/**
	 * Drops dynamic dependencies, then links again against the template; failures in either step
	 * are swallowed, so the instantiation may be left unlinked.
	 */
	public static void relink(NdInstantiation instantiation){
		try {
			instantiation.removeDynamicDependence(instantiation, true);
		} catch (NdInvalidInstantiationException nde){}
		try {
			instantiation.getManager().linkTemplate(instantiation, instantiation.getTemplate(), null, false);
		} catch (NdTemplateLinkException lnk_excp) {
		} catch (NdTemplateException e){}
	}
	
	public interface FixListener extends EventListener {
		public void fixApplied(NdInstantiationFix fix);
	}

	/**
	 * Hook for notifying fix listeners.
	 *
	 * @param fix The fix that was applied.
	 */
	private static void notifyFixListeners(NdInstantiationFix fix) {
		// Reads the array once; add and remove replace the array instead of modifying it, so
		// changes made during notification take effect on the next fix.
		FixListener[] listeners = fixListeners;
		for (int i = 0; i < listeners.length; i++) {
			FixListener listener = listeners[i];
			listener.fixApplied(fix);
		}
	}

	/**
	 * Adds a fix listener.
	 *
	 * @param listener
	 */
	public static void addFixListener(FixListener listener) {
		// Copy-on-write; the same listener may be added twice and is then notified twice.
		FixListener[] oldCurrList = fixListeners; 
		FixListener[] newCurrList = new FixListener[oldCurrList.length+1];
		System.arraycopy(oldCurrList, 0, newCurrList, 0, oldCurrList.length);
		newCurrList[oldCurrList.length] = listener;
		fixListeners = newCurrList;
	}

	/**
	 * Removes a fix listener.
	 *
	 * @param listener
	 */
	public static void removeFixListener(FixListener listener) {
		FixListener[] oldCurrList = fixListeners;
		
		for(int i=0; i<oldCurrList.length; i++){
			// Matches by identity and removes only the first occurrence; an unknown listener
			// leaves the array untouched.
			if(oldCurrList[i]==listener){
				FixListener[] newCurrList = new FixListener[oldCurrList.length-1];
				if(i>0)
					System.arraycopy(oldCurrList, 0, newCurrList, 0, i);
				if(i<((oldCurrList.length)-1))
					System.arraycopy(oldCurrList, i+1, newCurrList, i, (oldCurrList.length-1)-i);
				fixListeners = newCurrList;
				break;
			}
		}		
	} 
	
	/**
	 * The currently registered fix listeners; the array is replaced on
	 * every change.
	 */
	private static FixListener[] fixListeners = new FixListener[0];
}
