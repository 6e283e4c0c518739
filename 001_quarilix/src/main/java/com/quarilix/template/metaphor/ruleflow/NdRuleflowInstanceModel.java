/*
 * Builds a display tree for a ruleflow metaphor instance and edits that instance through
 * path-based operations. getRuleflowInfo resolves the ruleflow entity behind the instance. It
 * fills a transient table of difference codes from any diff-query target, then walks the flow
 * recursively, matching flow items against the content elements of their template to produce
 * single nodes or instance-list nodes for placeholders. The table exists only during that call, so
 * the fill methods that read it must be reached from there. The editing methods resolve paths
 * against the root instantiation and insert, remove or replace elements, or move them through
 * transferables that carry cloned elements bound to their templates.
 */
package com.quarilix.template.metaphor.ruleflow;

import com.quarilix.repository.naming.NdReferenceFactory;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.DynamicNode;
import com.quarilix.template.engine.AnnotatedNamedContent;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateParameter;
import com.quarilix.template.introspector.NdDisplayIntrospectorImpl;
import com.quarilix.template.metaphor.NdDecisionMetaphorCellGroupDescriptor;
import com.quarilix.template.metaphor.NdMetaphorEntityPickerPropertyNodeDescriptor;
import com.quarilix.template.metaphor.NdMetaphorInstanceLinkInfo;
import com.quarilix.template.metaphor.NdMetaphorInstanceModel;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdMetaphorWarningException;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.AbstractPromEntity;
import com.quarilix.template.repository.objects.FixableObject;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.objects.PromContentUtils;
import com.quarilix.template.repository.objects.flow.NdPromFlowAssignment;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecision;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecisionBranch;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecisionBranchContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecisionContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowEntityNode;
import com.quarilix.template.repository.objects.flow.NdPromFlowEvent;
import com.quarilix.template.repository.objects.flow.NdPromFlowEventset;
import com.quarilix.template.repository.objects.flow.NdPromFlowEventsetContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlow;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlowItem;
import com.quarilix.template.repository.objects.flow.NdPromFlowLoop;
import com.quarilix.template.repository.objects.flow.NdPromFlowLoopContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowOutput;
import com.quarilix.template.repository.objects.flow.NdPromFlowParameter;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflowContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflowContentImpl;
import com.quarilix.template.repository.objects.flow.NdPromFlowSubprocess;
import com.quarilix.template.repository.objects.flow.NdPromFlowSubprocessContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowTask;
import com.quarilix.template.repository.objects.flow.NdPromFlowTaskContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowVariable;
import com.quarilix.template.repository.objects.group.NdPromGroup;
import com.quarilix.template.repository.objects.group.NdPromGroupItem;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryResultsTargetInfo;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryUtil;
import com.quarilix.util.NdItem;
import com.quarilix.util.NdItemSelection;
import com.quarilix.util.NdWrappedRuntimeException;

import java.awt.datatransfer.Transferable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Ruleflow-specific instance model. Condition and action group queries return empty arrays and the
 * cell-group item lookup always throws, so the behaviour lives in the flow-tree building and the
 * entity editing methods.
 */
public class NdRuleflowInstanceModel extends NdMetaphorInstanceModel implements NdRuleflowModel {
	/**
	 * Maps a flow entity node or decision branch to an Integer difference code. It is non-null
	 * only while getRuleflowInfo runs, and fillFlowItemInfo and fillDecisionBranchInfo read it
	 * without a null check, so they depend on being called from inside that method. Being
	 * transient, it is left out of serialization.
	 */
	private transient Hashtable differenceTypes;

	/**
	 * Package-private, so instances are created from within this package; the metaphor instance is
	 * supplied afterwards through setMetaphorInstance.
	 */
	NdRuleflowInstanceModel() {
	}

	/**
	 * Narrows the superclass's warning exception into NdRuleflowModelException carrying the same
	 * message; other NdMetaphorModelException cases pass through unchanged.
	 */
	protected void setMetaphorInstance(NdInstantiationElement metaphorInstance) throws NdMetaphorModelException, NdRuleflowModelException {
		try {
			super.setMetaphorInstance(metaphorInstance);
		} catch (NdMetaphorWarningException exc) {
			throw new NdRuleflowModelException(exc.getMessage());
		}
	}

	/**
	 * Root of the instantiation tree that holds the metaphor instance; every path lookup in this
	 * class resolves against it.
	 */
	private NdInstantiation getRootInstantiation() {
		return getMetaphorInstance().getInstantiation();
	}

	/**
	 * A ruleflow has no condition cell groups, so an empty array is returned rather than null.
	 */
	protected NdDecisionMetaphorCellGroupDescriptor[] getAllConditionGroups() {
		return new NdDecisionMetaphorCellGroupDescriptor[0];
	}

	/**
	 * A ruleflow has no action cell groups, so an empty array is returned rather than null.
	 */
	protected NdDecisionMetaphorCellGroupDescriptor[] getAllActionGroups() {
		return new NdDecisionMetaphorCellGroupDescriptor[0];
	}

	protected String getMetaphorTypeLabel() {
		return NdStrings.getString("Ruleflow");
	}

	/**
	 * Returns null when the resolved ruleflow is null. Template and repository failures are
	 * rethrown as NdRuleflowModelException with the original message.
	 */
	public NdRuleflowInfo getRuleflowInfo() throws NdRuleflowModelException {
		try {
			NdPromFlowRuleflow ruleflow = getResolvedRuleflow(getMetaphorInstance());
			if (ruleflow == null) return null;

			// A fresh table for each call, so codes from an earlier build are not reused; it has
			// to exist before buildRuleflowInfo runs because every fill method looks nodes up in
			// it.
			this.differenceTypes = new Hashtable();
			NdPromDiffQueryResultsTargetInfo targetInfo = getDiffQueryResultsTargetInfo();
			if (targetInfo != null) {
				// Without a diff target the table stays empty, and every node and branch gets
				// diffType -1.
				recordDifferenceTypes(targetInfo.getDifference(), targetInfo.getTargetSide(), this.differenceTypes);
			}

			return buildRuleflowInfo(ruleflow);
		} catch (NdTemplateException exc) {
			throw new NdRuleflowModelException(exc.getMessage());
		} catch (NdRomException exc) {
			throw new NdRuleflowModelException(exc.getMessage());
		} finally {
			// Cleared on success and on failure alike, so the table never outlives a single build.
			this.differenceTypes = null;
		}
	}

	/**
	 * Walks the difference tree depth first. Only leaf differences (no children, or an empty child
	 * array) record entries; inner differences just recurse. A later leaf that maps to the same
	 * node overwrites the earlier code.
	 */
	private void recordDifferenceTypes(NdPromDiffQueryDifference difference, String targetSide, Hashtable differenceTypes) {
		NdPromDiffQueryDifference[] childDiffs = NdPromDiffQueryUtil.getChildDifferences(difference);
		if (childDiffs == null || childDiffs.length <= 0) {
			Object targetElement = NdPromDiffQueryUtil.getTargetElementFromDifference(difference, targetSide);
			// A target that is not a flow entity node, including a null target, records nothing.
			if (targetElement instanceof NdPromFlowEntityNode) {
				NdPromFlowEntityNode targetFlowEntityNode = (NdPromFlowEntityNode) targetElement;
				int differenceType = difference.getDifferenceType();

				// An assignment change is attributed to its grandparent node, and an event,
				// variable or output change to its parent. In both cases the fixed code 3 replaces
				// the difference's own type, so the mark lands on a node that the info tree
				// actually contains.
				if (targetFlowEntityNode instanceof NdPromFlowAssignment) {
					// use the grandparent node as target node
					targetFlowEntityNode = (NdPromFlowEntityNode) targetFlowEntityNode.getParent().getParent();
					differenceType = 3;
				} else if (targetElement instanceof NdPromFlowEvent || targetElement instanceof NdPromFlowVariable || targetElement instanceof NdPromFlowOutput) {
					// use the parent node as target node
					targetFlowEntityNode = (NdPromFlowEntityNode) targetFlowEntityNode.getParent();
					differenceType = 3;
				}

				// The key is the entity node object itself; fillFlowItemInfo and
				// fillDecisionBranchInfo later look up the items reached while walking the
				// ruleflow.
				differenceTypes.put(targetFlowEntityNode, new Integer(differenceType));
			}
		} else {
			// Inner differences contribute only through their leaves.
			for (int i = 0; i < childDiffs.length; i++) {
				recordDifferenceTypes(childDiffs[i], targetSide, differenceTypes);
			}
		}
	}

	/**
	 * Resolves the ruleflow entity for an instance. For the root instance, the resolved entity
	 * must itself be a ruleflow. For a nested instance, the root entity is treated as a group, and
	 * the group item whose instantiation element is this instance is chosen. If no item matches, a
	 * content-backed ruleflow is built from the instance's "flow" section.
	 */
	public static NdPromFlowRuleflow getResolvedRuleflow(NdInstantiationElement instance) throws NdRuleflowModelException {
		NdInstantiation rootInstance = instance.getInstantiation();
		NdPromEntity rootEntity;
		try {
			// Assumes the root instantiation is an NdPromInstance; repository failures are
			// rethrown with their message.
			rootEntity = ((NdPromInstance) rootInstance).getResolvedEntity();
		} catch (NdRomException exc) {
			throw new NdRuleflowModelException(exc.getMessage());
		}

		NdPromFlowRuleflow result;
		if (instance != rootInstance) {
			// find ruleflow object in group
			NdPromGroupItem[] groupItems = ((NdPromGroup) rootEntity).getGroupItems();
			result = null;
			for (int i = 0; i < groupItems.length; i++) {
				if (groupItems[i] instanceof NdPromFlowRuleflow) {
					NdPromFlowRuleflow ruleflow = (NdPromFlowRuleflow) groupItems[i];
					// Compares by identity against the exact instance, and the first match wins.
					if (PromContentUtils.findInstantiationElement(ruleflow) == instance) {
						result = ruleflow;
						break;
					}
				}
			}
			if (result == null) {
				// ruleflow object not found:
				// build one from the "ruleflow" element of the instance's flow content
				try {
					// Takes the first element of the resolved "flow" section as the container
					// holding a child named "ruleflow". Any failure along this chain, including
					// cast or index errors, is reported as RuleflowInstanceNotFound with the
					// instance's display path and the cause message.
					NdContentSection section = instance.resolveContentSection("flow", false, false, null, true);
					NdContentContainer ruleflowContainer = (NdContentContainer) section.getElementAt(0);
					NdNamedContent ruleflowElement = ruleflowContainer.getChildByName("ruleflow");
					return new NdPromFlowRuleflowContentImpl(ruleflowElement, null);
				} catch (Exception exc) {
					throw new NdRuleflowModelException(NdStrings.formatWithTwoArgs("RuleflowInstanceNotFound", instance.getDisplayPath(), exc.getMessage()));
				}
			}
		} else {
			try {
				// A ClassCastException here means the root entity is not a ruleflow and is
				// reported as NotRuleflowInstance; a null entity passes the cast and is returned
				// as null.
				result = (NdPromFlowRuleflow) rootEntity;
			} catch (ClassCastException exc) {
				throw new NdRuleflowModelException(NdStrings.formatWithOneArg("NotRuleflowInstance", rootInstance.getDisplayName()));
			}
		}

		return result;
	}

	/**
	 * Public entry point for link infos below the given root-relative path.
	 */
	public NdMetaphorInstanceLinkInfo[] getLinkedInstancePaths(String rootPath) {
		return getLinkInfos(rootPath);
	}

	/**
	 * Returns an empty array, never null, when the path does not resolve or link support is off
	 * for that element. Template or repository errors are logged against the metaphor instance
	 * path, and any links gathered before the error are still returned.
	 */
	private NdMetaphorInstanceLinkInfo[] getLinkInfos(String rootPath) {
		NdInstantiation rootInstance = getRootInstantiation();
		NdInstantiationElement instance = rootInstance.lookup(rootPath);
		NdMetaphorInstanceLinkInfo[] result = new NdMetaphorInstanceLinkInfo[0];

		if (instance == null) return result;

		Vector links = new Vector();
		try {
			if (isLinkSupportEnabled(instance)) {
				// Collects link infos into links, starting from the resolved instance.
				populatePathBindingsForElement(instance, 0, links);
			}
		} catch (NdTemplateException exc) {
			getInnovatorModelSupport().logModelError(getMetaphorInstance().getPath(), exc.getMessage());
		} catch (NdRomException exc) {
			getInnovatorModelSupport().logModelError(getMetaphorInstance().getPath(), exc.getMessage());
		}

		result = new NdMetaphorInstanceLinkInfo[links.size()];
		links.copyInto(result);
		return result;
	}

	/**
	 * Creates a structured instance from a template path and inserts it at index in the list at
	 * listPath. The template reference comes from the list template's manager. The returned path
	 * is read after insertion, so it reflects the new position. listPath must name an
	 * NdInstantiationList, or the cast fails.
	 */
	private String createInstanceAt(String listPath, String templatePath, int index) throws NdRuleflowModelException {
		try {
			NdInstantiationList instanceList = (NdInstantiationList) getRootInstantiation().lookup(listPath);
			NdTemplate containingTemplate = instanceList.getTemplate();
			NdRepositoryItemReference templateReference = containingTemplate.getManager().getReferenceFactory().createRepositoryItemReference(templatePath);
			NdStructuredInstance newInstanceElement = new NdStructuredInstance(templateReference);
			// Resolves the reference against the containing template and binds the result to the
			// new element before it joins the list.
			newInstanceElement.setTemplateElement(templateReference.lookupTemplate(containingTemplate));
			instanceList.insertElementAt(newInstanceElement, index);

			// Values are initialized only once the element is in the list and has a parent.
			newInstanceElement.initializeAllValues(true);

			return newInstanceElement.getPath();
		} catch (NdTemplateException exc) {
			throw new NdRuleflowModelException(exc.getMessage());
		} catch (NdInvalidTemplateException exc) {
			throw new NdRuleflowModelException(exc.getMessage());
		}
	}

	/**
	 * Uses two passes: every path is resolved first, then the elements are removed. Indexed paths
	 * such as a list entry at position 2 can shift once an earlier sibling is removed, so
	 * resolving after removals could hit the wrong element. A path that does not resolve leaves
	 * null in the array and fails on removal.
	 */
	private void removeElements(String[] instancePaths) {
		NdInstantiation rootInstance = getRootInstantiation();
		NdInstantiationElement[] instances = new NdInstantiationElement[instancePaths.length];

		for (int i = 0; i < instances.length; i++) {
			instances[i] = rootInstance.lookup(instancePaths[i]);
		}

		for (int i = 0; i < instances.length; i++) {
			instances[i].getParent().removeChild(instances[i]);
		}
	}

	/**
	 * Records the containing list and the element's position before removing it, then creates the
	 * new instance at that same index, so the replacement takes over the old slot. The element's
	 * parent must be an instantiation list.
	 */
	public void _replaceInstance(String entityPath, String newTemplatePath) throws NdRuleflowModelException {
		NdInstantiationElement entityInstance = getRootInstantiation().lookup(entityPath);
		NdInstantiationList containingList = (NdInstantiationList) entityInstance.getParent();
		int index = containingList.indexOf(entityInstance);
		removeFlowEntities(new String[]{entityPath});
		// The list's path is still valid after the removal because only its child was removed.
		insertFlowEntityAt(containingList.getPath(), newTemplatePath, index);
	}

	/**
	 * Flow entities and decision branches are created the same way, through createInstanceAt.
	 */
	public String insertFlowEntityAt(String listPath, String templateReferencePath, int index) throws NdRuleflowModelException {
		return createInstanceAt(listPath, templateReferencePath, index);
	}

	/**
	 * Delegates to the two-pass removal.
	 */
	public void removeFlowEntities(String[] flowEntityPaths) {
		removeElements(flowEntityPaths);
	}

	/**
	 * Replaces the entity in place, keeping its position in the list.
	 */
	public void replaceFlowEntity(String entityPath, String newTemplatePath) throws NdRuleflowModelException {
		_replaceInstance(entityPath, newTemplatePath);
	}

	/**
	 * Same creation path as flow entities.
	 */
	public String insertFlowDecisionBranchAt(String listPath, String templateReferencePath, int index) throws NdRuleflowModelException {
		return createInstanceAt(listPath, templateReferencePath, index);
	}

	/**
	 * Same two-pass removal as flow entities.
	 */
	public void removeFlowDecisionBranchesAt(String[] branchPaths) throws NdRuleflowModelException {
		removeElements(branchPaths);
	}

	/**
	 * Replaces the branch in place, keeping its position in the list.
	 */
	public void replaceFlowDecisionBranch(String branchPath, String newTemplatePath) throws NdRuleflowModelException {
		_replaceInstance(branchPath, newTemplatePath);
	}

	/**
	 * The selection constructor clones each looked-up element, so the transferable shares no
	 * objects with the live tree and later edits do not change it.
	 */
	public Transferable copyFlowEntitiesToTransferable(String[] flowEntityPaths) throws NdRuleflowModelException {
		NdInstantiation rootInstance = getRootInstantiation();
		NdInstantiationElement[] instances = new NdInstantiationElement[flowEntityPaths.length];

		for (int i = 0; i < instances.length; i++) {
			instances[i] = rootInstance.lookup(flowEntityPaths[i]);
		}

		try {
			return new NdItemSelection(new InstantiationElementSelection(instances));
		} catch (NdTemplateException exc) {
			throw new NdRuleflowModelException(exc.getMessage());
		}
	}

	/**
	 * Clones into the transferable before anything is removed, so if cloning throws the tree is
	 * left untouched. Removal then uses the elements resolved up front, for the same index-shift
	 * reason as removeElements.
	 */
	public Transferable cutFlowEntitiesToTransferable(String[] flowEntityPaths) throws NdRuleflowModelException {
		try {
			NdInstantiation rootInstance = getRootInstantiation();
			NdInstantiationElement[] instances = new NdInstantiationElement[flowEntityPaths.length];

			for (int i = 0; i < instances.length; i++) {
				instances[i] = rootInstance.lookup(flowEntityPaths[i]);
			}

			NdItemSelection transferable = new NdItemSelection(new InstantiationElementSelection(instances));

			for (int i = 0; i < instances.length; i++) {
				instances[i].getParent().removeChild(instances[i]);
			}

			return transferable;
		} catch (NdTemplateException exc) {
			throw new NdRuleflowModelException(exc.getMessage());
		}
	}

	/**
	 * Returns null for a null selection. The carried item is cloned first, so one transferable can
	 * be pasted repeatedly. Carried elements are matched in order against the targets in
	 * nodePaths: a list target takes elements while it has room and allows their template, and a
	 * single target is replaced by an element with an equal template. The result holds list paths
	 * for inserted elements; entries stay null for replaced single targets and skipped elements.
	 */
	public String[] pasteFlowEntitiesFromTransferable(String nodePaths[], Transferable selection, int index) {
		if (selection == null) return null;

		InstantiationElementSelection itemSelection = (InstantiationElementSelection) ((NdItemSelection) selection).getItem().clone();
		NdInstantiationElement[] boundElements = itemSelection.elements;
		String[] resultPaths = new String[boundElements.length];

		int nodeIndex = 0;
		NdInstantiationElement targetInstance = getRootInstantiation().lookup(nodePaths[nodeIndex]);
		boolean targetIsList = targetInstance instanceof NdInstantiationList;
		// A list target takes inserts from the caller's index onward; a single target ignores the
		// index.
		int insertionIndex = targetIsList ? index : 0;
		int origIndex = 0;

		while (origIndex < boundElements.length) {
			// A list target accepts elements by capacity and allowed template, and a single target
			// only by an equal template.
			if (targetIsList ? canInsertElement((NdInstantiationList) targetInstance, boundElements[origIndex]) : sameTemplate(targetInstance, boundElements[origIndex])) {
				if (targetIsList) {
					((NdInstantiationList) targetInstance).insertElementAt(boundElements[origIndex], insertionIndex);
					// The path is the list path plus the bracketed index. For example, with list
					// path L, index 2 and two accepted elements, the results are L[2] and L[3].
					resultPaths[origIndex] = nodePaths[nodeIndex] + "[" + insertionIndex + "]";
					++insertionIndex;
				} else {
					// The pasted element takes over the target's template binding, so it fits the
					// slot it replaces.
					boundElements[origIndex].setTemplateElementReference(targetInstance.getTemplateElementReference());
					boundElements[origIndex].setTemplateElement(targetInstance.getTemplateElement());
					targetInstance.getParent().replaceElement(targetInstance, boundElements[origIndex]);
					// The replaced node is detached, so move on to the next target.
					++nodeIndex;
					if (nodeIndex >= nodePaths.length) {
						return resultPaths;
					}
					targetInstance = getRootInstantiation().lookup(nodePaths[nodeIndex]);
					targetIsList = targetInstance instanceof NdInstantiationList;
					insertionIndex = 0;
				}

				++origIndex;
			} else {
				// On rejection, a list below its positive minimum drops the element and keeps the
				// same target; any other case moves to the next target path, and the paste stops
				// when none remain. For example, minimum 2 and count 1 skips the element. A single
				// target uses 1 and 1, so 1 < 1 is false and it always advances.
				int minimum = targetIsList ? ((NdInstantiationList) targetInstance).getMinimum() : 1;
				int currentCount = targetIsList ? targetInstance.getElementCount() : 1;

				if (minimum > 0 && currentCount < minimum) {
					// skip this element
					++origIndex;
				} else {
					++nodeIndex;
					if (nodeIndex >= nodePaths.length) {
						return resultPaths;
					} else {
						targetInstance = getRootInstantiation().lookup(nodePaths[nodeIndex]);
						targetIsList = targetInstance instanceof NdInstantiationList;
						insertionIndex = 0;
					}
				}
			}
		}

		return resultPaths;
	}

	/**
	 * Unlimited lists count as Integer.MAX_VALUE. A maximum of 0 or less, or a count at the
	 * maximum, rejects the element; otherwise the decision rests on the template check, and a
	 * template lookup failure rejects it.
	 */
	private boolean canInsertElement(NdInstantiationList list, NdInstantiationElement instance) {
		int elementCount = list.getElementCount();
		int maximum = list.hasUnlimitedMaximum() ? Integer.MAX_VALUE : list.getMaximum();
		if (maximum <= 0 || elementCount >= maximum) {
			return false;
		} else {
			try {
				return listAllowsTemplate(instance.getTemplate().getReference().toString(), list);
			} catch (NdTemplateException e) {
				return false;
			}
		}
	}

	/**
	 * Templates are compared with equals; a lookup failure on either side counts as a mismatch.
	 */
	private boolean sameTemplate(NdInstantiationElement target, NdInstantiationElement object) {
		try {
			NdTemplate objectTemplate = object.getTemplate();
			NdTemplate targetTemplate = target.getTemplate();
			if (objectTemplate.equals(targetTemplate)) {
				return true;
			} else {
				return false;
			}
		} catch (NdTemplateException e) {
			return false;
		}
	}

	/**
	 * When the list template is an NdPromTemplate, its reference string is compared directly.
	 * Otherwise the candidates are the unselected values for a selection list, or all allowed
	 * values. Each candidate is resolved relative to the parameter's containing template and
	 * compared by reference string. A candidate whose lookup fails is skipped, so the result is
	 * false only when none match.
	 */
	private boolean listAllowsTemplate(String templateReferenceStr, NdInstantiationList fixedDescriptorsList) {
		NdReferenceFactory referenceFactory = fixedDescriptorsList.getManager().getReferenceFactory();
		NdTemplate currentTemplate;
		try {
			currentTemplate = fixedDescriptorsList.getTemplate();
		} catch (NdTemplateException e) {
			return false;
		}
		if (currentTemplate instanceof NdPromTemplate) {
			// Assume that the list template is a property template
			return templateReferenceStr.equals(currentTemplate.getReference().toString());
		} else {
			String[] descriptors;
			if (fixedDescriptorsList.isSelection()) {
				descriptors = fixedDescriptorsList.getUnselectedInstantiationValues();
			} else {
				descriptors = fixedDescriptorsList.getAllowedInstantiationValues();
			}
			for (int i = 0; i < descriptors.length; i++) {
				NdRepositoryItemReference descriptorRef = referenceFactory.createRepositoryItemReference(descriptors[i]);
				try {
					NdTemplate lookedTemplate = descriptorRef.lookupTemplate(fixedDescriptorsList.getParameter().getContainingTemplate());
					if (templateReferenceStr.equals(lookedTemplate.getReference().toString())) {
						return true;
					}
				} catch (NdTemplateException e) {
				} catch (NdInvalidTemplateException e) {
				}
			}

			return false;
		}
	}

	/**
	 * Uses only the first carried element and clones it again, so the transferable stays reusable.
	 * The clone takes over the target's template binding and replaces the target in its parent. An
	 * empty selection throws ArrayIndexOutOfBoundsException.
	 */
	public void replaceFlowEntityFromTransferable(String entityPath, Transferable transferable) {
		NdInstantiationElement targetInstance = getRootInstantiation().lookup(entityPath);
		NdInstantiationElement newInstance = (NdInstantiationElement) ((InstantiationElementSelection) ((NdItemSelection) transferable).getItem()).elements[0].clone();
		newInstance.setTemplateElementReference(targetInstance.getTemplateElementReference());
		newInstance.setTemplateElement(targetInstance.getTemplateElement());
		targetInstance.getParent().replaceElement(targetInstance, newInstance);
	}

	/**
	 * Removal happens before pasting, so replacementNodePaths are resolved in the tree after
	 * removal and must describe positions there. The paths returned by the paste are dropped.
	 */
	public void replaceFlowEntitiesFromTransferable(String entityPaths[], String[] replacementNodePaths, Transferable transferable, int index) {
		removeFlowEntities(entityPaths);
		pasteFlowEntitiesFromTransferable(replacementNodePaths, transferable, index);
	}

	/**
	 * Clipboard item carrying cloned instantiation elements together with their template binding.
	 */
	private static class InstantiationElementSelection implements NdItem {
		private NdInstantiationElement[] elements;

		/**
		 * Each element is cloned. A copy whose original does not reference a template itself gets
		 * the template reference and template from its parameter, so it stays bound to a template
		 * once it is out of the tree.
		 */
		InstantiationElementSelection(NdInstantiationElement[] originalInstances) throws NdTemplateException {
			this.elements = new NdInstantiationElement[originalInstances.length];
			for (int i = 0; i < originalInstances.length; i++) {
				this.elements[i] = (NdInstantiationElement) originalInstances[i].clone();

				if (!originalInstances[i].referencesTemplate()) {
					// Bind value to template
					NdTemplateParameter templateParameter = originalInstances[i].getParameter();
					this.elements[i].setTemplateElementReference(templateParameter.getTemplateReference());
					this.elements[i].setTemplateElement(templateParameter.getTemplate());
				}
			}
		}

		// implements NdItem
		public String getItemName() {
			return NdStrings.getString("FlowEntities");            // I18N
		}

		/**
		 * Re-runs the constructor, which clones every element again. The checked template
		 * exception is wrapped because clone cannot declare it.
		 */
		public Object clone() {
			try {
				return new InstantiationElementSelection(this.elements);
			} catch (NdTemplateException exc) {
				throw new NdWrappedRuntimeException(exc);
			}
		}
	}

	/**
	 * Expects the ruleflow to also be a ruleflow content object. Name and comment are copied
	 * before the flow tree is built with the ruleflow info as its container.
	 */
	private NdRuleflowInfo buildRuleflowInfo(NdPromFlowRuleflow ruleflow) throws NdTemplateException, NdRomException {
		NdRuleflowInfo ruleflowInfo = new RuleflowInfoImpl((NdPromFlowRuleflowContent) ruleflow);

		ruleflowInfo.ruleflowName = ruleflow.getName();
		ruleflowInfo.comment = ruleflow.getComment();

		ruleflowInfo.flowInfo = buildFlowInfo(ruleflow.getFlowFlow(), ruleflowInfo);

		return ruleflowInfo;
	}

	/**
	 * Aligns the flow's items with the content elements of its original template content, using
	 * one cursor, flowItemIndex, shared across all content elements. A static item matching the
	 * current element becomes its own node, as does a single-valued instance. Instances inside a
	 * list accumulate into one list node per placeholder. For example, with elements [A, P] and
	 * items [t from A, i1 and i2 listed under P], the result is a node for t followed by a list
	 * node holding i1 and i2.
	 */
	private NdFlowInfo buildFlowInfo(NdPromFlowFlow flow, NdMetaphorFlowContainer container) throws NdTemplateException, NdRomException {
		NdFlowInfo flowInfo = new NdFlowInfo(container);

		Vector flowNodes = new Vector();

		NdPromFlowFlowItem[] flowItems = flow.getFlowFlowItems();
		int flowItemIndex = 0;
		AnnotatedNamedContent container1 = (AnnotatedNamedContent) ((AbstractPromEntity) flow).getContentContainer();
		NdContentElement container2 = container1;
		// Climbs content parents to the nearest annotated dynamic node; its instantiation element
		// is the flow's instance and is the root used for placeholder lookups. The loop assumes
		// such an ancestor exists.
		while (!(container2 = container2.getParent()).isAnnotatedDynamicNode()) { /* Go up */ }

		NdInstantiationElement flowInstance = ((DynamicNode) container2).getInstantiationElement();
		// The template's elements for this flow; each one produces exactly one node unless it
		// raises PlaceholderExpected.
		NdContentElement[] contentElements = ((NdNamedContent) container1.getOriginalContentElement()).getElements();
		for (int contentElementIndex = 0; contentElementIndex < contentElements.length; contentElementIndex++) {
			// Entries gathered for the current placeholder; reset for every content element.
			Vector flowEntityInstanceInfos = new Vector();
			boolean placeholderContext = true;

			for (; flowItemIndex < flowItems.length; flowItemIndex++) {

				NdPromFlowFlowItem flowItem = flowItems[flowItemIndex];
				AnnotatedNamedContent flowItemContentContainer = (AnnotatedNamedContent) ((AbstractPromEntity) flowItem).getContentContainer();
				NdContentElement flowItemContainer = flowItemContentContainer.getParent();
				if (flowItemContainer.isAnnotatedDynamicNode()) {

					NdInstantiationElement flowItemInstanceElement = ((DynamicNode) flowItemContainer).getInstantiationElement();

					Object originalSection = flowItemContainer.getOriginalContentElement();
					// An item that comes from a later content element ends this element's scan and
					// leaves the cursor on that item.
					if (originalSection != contentElements[contentElementIndex]) {
						placeholderContext = true;
						break;
					}

					NdFlowEntityInstanceInfo flowEntityInstanceInfo = buildFlowEntityInstanceInfo(flowItem, flowInfo);

					// A structured instance whose parent is not a list fills a single-valued
					// parameter, so it becomes its own node instead of a list entry.
					if (flowItemInstanceElement instanceof NdStructuredInstance && !flowItemInstanceElement.getParent().isList()) {
						flowNodes.addElement(flowEntityInstanceInfo);
						placeholderContext = false;
						flowItemIndex++;    // Increment this index BEFORE leaving this loop!!!
						break;
					} else {
						flowEntityInstanceInfos.addElement(flowEntityInstanceInfo);
						placeholderContext = true;
					}
				} else {
					// A static item belongs to this element only if its own content container
					// originates from it; in either case the scan stops after one static item.
					if (flowItemContentContainer.getOriginalContentElement() == contentElements[contentElementIndex]) {
						flowNodes.addElement(buildFlowEntityInfo(flowItem, flowInfo));
						flowItemIndex++;    // Increment this index BEFORE leaving this loop!!!
						placeholderContext = false;
					} else {
						placeholderContext = true;
					}
					break;
				}
			}

			// Also reached when the items run out, so a placeholder with no instances still
			// produces an empty list node.
			if (placeholderContext) {
				if (!(contentElements[contentElementIndex] instanceof NdPlaceholder)) {
					// Implicit assumption: If contentElements[contentElementIndex] is not a Placeholder,
					// flowEntityInstanceInfos and related variables are still empty
					throw new NdTemplateException(NdStrings.getString("PlaceholderExpected"));          // I18N
				}

				NdFlowEntityInstanceInfo[] entityInstanceInfos = new NdFlowEntityInstanceInfo[flowEntityInstanceInfos.size()];
				flowEntityInstanceInfos.copyInto(entityInstanceInfos);

				// The list is found from the placeholder's reference, rooted at the flow's
				// instance.
				NdInstantiationList associatedInstanceList = findInstantiationList(flowInstance, (NdPlaceholder) contentElements[contentElementIndex]);
				flowNodes.addElement(buildEntityInstanceListInfo(entityInstanceInfos, associatedInstanceList, flowInfo));
			}
		}

		// Nodes keep the order of the content elements.
		flowInfo.flowNodes = new NdFlowNodeInfo[flowNodes.size()];
		flowNodes.copyInto(flowInfo.flowNodes);

		return flowInfo;
	}

	/**
	 * Dispatches on the five supported item kinds; any other kind raises UnexpectedFlowItem with
	 * the class name. The instanceof order decides for an item that matches more than one kind.
	 */
	private NdFlowEntityInfo buildFlowEntityInfo(NdPromFlowFlowItem flowItem, NdFlowInfo flowInfo) throws NdTemplateException, NdRomException {
		NdFlowEntityInfo entityInfo;
		if (flowItem instanceof NdPromFlowTask) {
			NdPromFlowTask taskItem = (NdPromFlowTask) flowItem;
			entityInfo = buildTaskInfo(taskItem, flowInfo);
		} else if (flowItem instanceof NdPromFlowLoop) {
			NdPromFlowLoop loopItem = (NdPromFlowLoop) flowItem;
			entityInfo = buildLoopInfo(loopItem, flowInfo);
		} else if (flowItem instanceof NdPromFlowDecision) {
			NdPromFlowDecision decisionItem = (NdPromFlowDecision) flowItem;
			entityInfo = buildDecisionInfo(decisionItem, flowInfo);
		} else if (flowItem instanceof NdPromFlowSubprocess) {
			NdPromFlowSubprocess subprocessItem = (NdPromFlowSubprocess) flowItem;
			entityInfo = buildSubprocessInfo(subprocessItem, flowInfo);
		} else if (flowItem instanceof NdPromFlowEventset) {
			NdPromFlowEventset eventsetItem = (NdPromFlowEventset) flowItem;
			entityInfo = buildEventsetInfo(eventsetItem, flowInfo);
		} else {
			throw new NdRomException(NdStrings.formatWithOneArg("UnexpectedFlowItem", flowItem.getClass().getName()));
		}
		return entityInfo;
	}

	/**
	 * Mirrors buildFlowEntityInfo for items that come from instantiations; a new item kind has to
	 * be added to both dispatchers.
	 */
	private NdFlowEntityInstanceInfo buildFlowEntityInstanceInfo(NdPromFlowFlowItem flowItem, NdFlowInfo flowInfo) throws NdTemplateException, NdRomException {
		NdFlowEntityInstanceInfo flowEntityInstanceInfo;
		if (flowItem instanceof NdPromFlowTask) {
			NdPromFlowTask taskItem = (NdPromFlowTask) flowItem;
			flowEntityInstanceInfo = buildTaskInstanceInfo(taskItem, flowInfo);
		} else if (flowItem instanceof NdPromFlowLoop) {
			NdPromFlowLoop loopItem = (NdPromFlowLoop) flowItem;
			flowEntityInstanceInfo = buildLoopInstanceInfo(loopItem, flowInfo);
		} else if (flowItem instanceof NdPromFlowDecision) {
			NdPromFlowDecision decisionItem = (NdPromFlowDecision) flowItem;
			flowEntityInstanceInfo = buildDecisionInstanceInfo(decisionItem, flowInfo);
		} else if (flowItem instanceof NdPromFlowSubprocess) {
			NdPromFlowSubprocess subprocessItem = (NdPromFlowSubprocess) flowItem;
			flowEntityInstanceInfo = buildSubprocessInstanceInfo(subprocessItem, flowInfo);
		} else if (flowItem instanceof NdPromFlowEventset) {
			NdPromFlowEventset eventsetItem = (NdPromFlowEventset) flowItem;
			flowEntityInstanceInfo = buildEventsetInstanceInfo(eventsetItem, flowInfo);
		} else {
			throw new NdRomException(NdStrings.formatWithOneArg("UnexpectedFlowItem", flowItem.getClass().getName()));
		}
		return flowEntityInstanceInfo;
	}

	/**
	 * A relative placeholder reference is looked up from the given instance. An absolute one first
	 * climbs parents to the instance whose template is the root template, comparing by identity,
	 * and looks it up there. Anything other than a list at the reference raises
	 * CannotFindInstanceList naming the instance path and the reference.
	 */
	private static NdInstantiationList findInstantiationList(NdInstantiationElement instance, NdPlaceholder placeholder) throws NdTemplateException {
		// use placeholder reference to find instance list rooted at instance
		NdInstantiationElement tmpInstance;
		if (placeholder.isRelative()) {
			tmpInstance = instance.lookup(placeholder.getReference());
		} else {
			NdTemplate rootTemplate = instance.getTemplate().getRootTemplate();
			while (instance != null && instance.getTemplate() != rootTemplate) {
				instance = instance.getParent();
			}
			tmpInstance = (instance != null) ? instance.lookup(placeholder.getReference()) : null;
		}
		if (!(tmpInstance instanceof NdInstantiationList)) {
			throw new NdTemplateException(NdStrings.formatWithTwoArgs("CannotFindInstanceList", instance.getDisplayPath(), placeholder.getReference()));
		} else {
			return (NdInstantiationList) tmpInstance;
		}
	}

	/**
	 * Copies the shared name and comment; the difference code defaults to -1 when the table holds
	 * no entry for this item.
	 */
	private void fillFlowItemInfo(NdPromFlowFlowItem flowItem, NdFlowEntityInfo info) {
		info.name = flowItem.getName();
		info.comment = flowItem.getComment();

		Integer diffType = (Integer) this.differenceTypes.get(flowItem);
		info.diffType = (diffType != null) ? diffType.intValue() : -1;
	}

	/**
	 * Parameters are generated in order. Only implementation types 1 to 3 are copied; any other
	 * value raises UnknownTaskType, which aborts the whole getRuleflowInfo build.
	 */
	private void fillTaskInfo(NdPromFlowTask task, NdFlowTaskInfo info) throws NdRomException {
		fillFlowItemInfo(task, info);

		info.implementation = task.getImplementation();

		NdPromFlowParameter[] taskParameters = task.getFlowParameters();
		info.parameters = new String[taskParameters.length];
		for (int j = 0; j < taskParameters.length; j++) {
			info.parameters[j] = taskParameters[j].generate();
		}

		int implementationType = task.getImplementationType();
		switch (implementationType) {
			case 1:
				info.implementationType = 1;
				break;
			case 2:
				info.implementationType = 2;
				break;
			case 3:
				info.implementationType = 3;
				break;
			default:
				throw new NdRomException(NdStrings.formatWithOneArg("UnknownTaskType", new Integer(implementationType)));
		}
	}

	/**
	 * Plain task node built from task content.
	 */
	private NdFlowTaskInfo buildTaskInfo(NdPromFlowTask task, NdFlowInfo flowInfo) throws NdRomException {
		NdFlowTaskInfo info = new TaskFlowInfo((NdPromFlowTaskContent) task, flowInfo);
		fillTaskInfo(task, info);
		return info;
	}

	/**
	 * Adds the parameter label, path and template descriptor from the task's instantiation on top
	 * of the plain task fields.
	 */
	private NdFlowTaskInstanceInfo buildTaskInstanceInfo(NdPromFlowTask task, NdFlowInfo flowInfo) throws NdTemplateException, NdRomException {
		NdFlowTaskInstanceInfo info = new TaskInstanceFlowInfo((NdPromFlowTaskContent) task, flowInfo);
		fillTaskInfo(task, info);

		InstantiationInfo instantiationInfo = new InstantiationInfo((AbstractPromEntity) task);
		info.parameterName = instantiationInfo.getDisplayLabel();
		info.path = instantiationInfo.getPath();
		info.templateDescriptor = instantiationInfo.getTemplateDescriptor();

		return info;
	}

	/**
	 * Recurses: the loop body becomes a nested flow whose container is the loop info, and the test
	 * is generated after the body.
	 */
	private void fillLoopInfo(NdPromFlowLoop loopItem, NdFlowLoopInfo loopInfo) throws NdRomException, NdTemplateException {
		fillFlowItemInfo(loopItem, loopInfo);
		loopInfo.flow = buildFlowInfo(loopItem.getFlowFlow(), loopInfo);
		loopInfo.test = loopItem.getFlowTest().generate();
	}

	/**
	 * Plain loop node.
	 */
	private NdFlowLoopInfo buildLoopInfo(NdPromFlowLoop loop, NdFlowInfo flowInfo) throws NdTemplateException, NdRomException {
		NdFlowLoopInfo loopInfo = new LoopFlowInfo((NdPromFlowLoopContent) loop, flowInfo);

		fillLoopInfo(loop, loopInfo);

		return loopInfo;
	}

	/**
	 * Loop node that also carries instantiation label, path and template descriptor.
	 */
	private NdFlowLoopInstanceInfo buildLoopInstanceInfo(NdPromFlowLoop loop, NdFlowInfo flowInfo) throws NdTemplateException, NdRomException {
		NdFlowLoopInstanceInfo loopInstanceInfo = new LoopInstanceFlowInfo((NdPromFlowLoopContent) loop, flowInfo);

		fillLoopInfo(loop, loopInstanceInfo);

		InstantiationInfo info = new InstantiationInfo((AbstractPromEntity) loop);
		loopInstanceInfo.parameterName = info.getDisplayLabel();
		loopInstanceInfo.path = info.getPath();
		loopInstanceInfo.templateDescriptor = info.getTemplateDescriptor();

		return loopInstanceInfo;
	}

	/**
	 * Aligns branches with content elements in the same way as buildFlowInfo, with three
	 * differences. Content named "name" or "comment" is skipped. A branch's container is the first
	 * of its content containers. A matched static branch consumes two content elements instead of
	 * one.
	 */
	private void fillDecisionInfo(NdPromFlowDecision flowDecision, NdFlowDecisionInfo decisionInfo) throws NdRomException, NdTemplateException {
		fillFlowItemInfo(flowDecision, decisionInfo);

		Vector branchInfos = new Vector();

		NdPromFlowDecisionBranch[] branches = flowDecision.getFlowDecisionBranches();
		int branchIndex = 0;
		AnnotatedNamedContent contentContainer1 = (AnnotatedNamedContent) ((AbstractPromEntity) flowDecision).getContentContainer();
		NdContentElement container2 = contentContainer1;
		while (!(container2 = container2.getParent()).isAnnotatedDynamicNode()) { /* Go up */ }

		NdInstantiationElement flowInstance = ((DynamicNode) container2).getInstantiationElement();
		NdContentElement[] contentElements = ((NdNamedContent) contentContainer1.getOriginalContentElement()).getElements();
		for (int contentElementIndex = 0; contentElementIndex < contentElements.length; contentElementIndex++) {
			if (contentElements[contentElementIndex] instanceof NdNamedContent) {
				// Skip the decision's "name" and "comment" content elements
				String contentElementName = ((NdNamedContent) contentElements[contentElementIndex]).getName();
				if ("name".equals(contentElementName) || "comment".equals(contentElementName)) continue;
			}

			Vector branchInstanceInfos = new Vector();
			boolean placeholderContext = true;
			for (; branchIndex < branches.length; branchIndex++) {
				NdPromFlowDecisionBranch branch = branches[branchIndex];
				// The first content container stands for the branch; its parent decides whether
				// the branch comes from an instantiation.
				AnnotatedNamedContent branchContentContainer1 = (AnnotatedNamedContent) ((FixableObject) branch).getContentContainers()[0];
				NdContentElement branchContentContainer2 = branchContentContainer1.getParent();
				if (branchContentContainer2.isAnnotatedDynamicNode()) {
					NdInstantiationElement branchInstanceElement = ((DynamicNode) branchContentContainer2).getInstantiationElement();

					Object originalSection = branchContentContainer2.getOriginalContentElement();
					if (originalSection != contentElements[contentElementIndex]) {
						placeholderContext = true;
						break;
					}

					NdFlowDecisionBranchInstanceInfo branchInstanceInfo = buildDecisionBranchInstanceInfo(branch, decisionInfo);
					if (branchInstanceElement instanceof NdStructuredInstance && !branchInstanceElement.getParent().isList()) {
						branchInfos.addElement(branchInstanceInfo);
						placeholderContext = false;
						branchIndex++;    // Increment this index BEFORE leaving this loop!!!
						break;
					} else {
						branchInstanceInfos.addElement(branchInstanceInfo);
						placeholderContext = true;
					}
				} else {
					// Because contentElementIndex is bumped here and again by the for header, a
					// matched static branch moves past two elements. For example, with elements
					// [B, x, P] and B matched, the next pass starts at P.
					if (branchContentContainer1.getOriginalContentElement() == contentElements[contentElementIndex]) {
						branchInfos.addElement(buildDecisionBranchInfo(branch, decisionInfo));
						++branchIndex;      // Increment this index BEFORE leaving this loop!!!
						placeholderContext = false;
						++contentElementIndex;        // Also skip the next content element
					} else {
						placeholderContext = true;
					}
					break;
				}
			}

			// Reached also when branches run out, so an empty placeholder yields an empty branch
			// list node.
			if (placeholderContext) {
				if (!(contentElements[contentElementIndex] instanceof NdPlaceholder)) {
					// Implicit assumption: If contentElements[contentElementIndex] is not a Placeholder,
					// branchInstanceInfos and related variables are still empty
					throw new NdTemplateException(NdStrings.getString("PlaceholderExpected"));      // I18N
				}

				NdFlowDecisionBranchInstanceInfo[] branchInstanceInfos1 = new NdFlowDecisionBranchInstanceInfo[branchInstanceInfos.size()];
				branchInstanceInfos.copyInto(branchInstanceInfos1);

				NdInstantiationList associatedInstanceList = findInstantiationList(flowInstance, (NdPlaceholder) contentElements[contentElementIndex]);
				branchInfos.addElement(buildDecisionBranchInstanceListInfo(branchInstanceInfos1, associatedInstanceList, decisionInfo));
			}
		}

		// Branch nodes keep the order of the content elements.
		decisionInfo.decisionBranches = new NdFlowGenericDecisionBranchInfo[branchInfos.size()];
		branchInfos.copyInto(decisionInfo.decisionBranches);
	}

	/**
	 * Plain decision node.
	 */
	private NdFlowDecisionInfo buildDecisionInfo(NdPromFlowDecision flowDecision, NdFlowInfo flowInfo) throws NdTemplateException, NdRomException {
		NdFlowDecisionInfo decisionInfo = new RuleflowDecisionInfo((NdPromFlowDecisionContent) flowDecision, flowInfo);

		fillDecisionInfo(flowDecision, decisionInfo);

		return decisionInfo;
	}

	/**
	 * Decision node that also carries instantiation label, path and template descriptor.
	 */
	private NdFlowDecisionInstanceInfo buildDecisionInstanceInfo(NdPromFlowDecision flowDecision, NdFlowInfo flowInfo) throws NdTemplateException, NdRomException {
		NdFlowDecisionInstanceInfo decisionInfo = new DecisionInstanceFlowInfo((NdPromFlowDecisionContent) flowDecision, flowInfo);

		fillDecisionInfo(flowDecision, decisionInfo);

		InstantiationInfo info = new InstantiationInfo((AbstractPromEntity) flowDecision);
		decisionInfo.parameterName = info.getDisplayLabel();
		decisionInfo.path = info.getPath();
		decisionInfo.templateDescriptor = info.getTemplateDescriptor();

		return decisionInfo;
	}

	/**
	 * Copies the shared fields and the name of the ruleflow the subprocess refers to.
	 */
	private void fillSubprocessInfo(NdPromFlowSubprocess subprocess, NdFlowSubprocessInfo subprocessInfo) {
		fillFlowItemInfo(subprocess, subprocessInfo);
		subprocessInfo.ruleflowName = subprocess.getRuleflowName();
	}

	/**
	 * Plain subprocess node.
	 */
	private NdFlowSubprocessInfo buildSubprocessInfo(NdPromFlowSubprocess subprocess, NdFlowInfo flowInfo) {
		NdFlowSubprocessInfo subprocessInfo = new RuleflowSubprocessInfo((NdPromFlowSubprocessContent) subprocess, flowInfo);

		fillSubprocessInfo(subprocess, subprocessInfo);

		return subprocessInfo;
	}

	/**
	 * Subprocess node that also carries instantiation label, path and template descriptor.
	 */
	private NdFlowSubprocessInstanceInfo buildSubprocessInstanceInfo(NdPromFlowSubprocess subprocess, NdFlowInfo flowInfo) throws NdTemplateException {
		NdFlowSubprocessInstanceInfo subprocessInstanceInfo = new RuleflowSubprocessInstanceInfo((NdPromFlowSubprocessContent) subprocess, flowInfo);

		fillSubprocessInfo(subprocess, subprocessInstanceInfo);

		InstantiationInfo info = new InstantiationInfo((AbstractPromEntity) subprocess);
		subprocessInstanceInfo.parameterName = info.getDisplayLabel();
		subprocessInstanceInfo.path = info.getPath();
		subprocessInstanceInfo.templateDescriptor = info.getTemplateDescriptor();

		return subprocessInstanceInfo;
	}

	/**
	 * Copies the shared fields and the event names, in the order the eventset returns them.
	 */
	private void fillEventsetInfo(NdPromFlowEventset eventset, NdFlowEventsetInfo eventsetInfo) {
		fillFlowItemInfo(eventset, eventsetInfo);

		// collect event names
		NdPromFlowEvent[] events = eventset.getFlowEvents();
		eventsetInfo.eventObjects = new String[events.length];
		for (int i = 0; i < events.length; i++) {
			eventsetInfo.eventObjects[i] = events[i].getName();
		}
	}

	/**
	 * Plain eventset node.
	 */
	private NdFlowEventsetInfo buildEventsetInfo(NdPromFlowEventset eventset, NdFlowInfo flowInfo) {
		NdFlowEventsetInfo flowEventsetInfo = new EventsetFlowInfo((NdPromFlowEventsetContent) eventset, flowInfo);

		fillEventsetInfo(eventset, flowEventsetInfo);

		return flowEventsetInfo;
	}

	/**
	 * Eventset node that also carries instantiation label, path and template descriptor.
	 */
	private NdFlowEventsetInstanceInfo buildEventsetInstanceInfo(NdPromFlowEventset eventset, NdFlowInfo flowInfo) throws NdTemplateException {
		NdFlowEventsetInstanceInfo flowEventsetInstanceInfo = new EventsetInstanceFlowInfo((NdPromFlowEventsetContent) eventset, flowInfo);

		fillEventsetInfo(eventset, flowEventsetInstanceInfo);

		InstantiationInfo info = new InstantiationInfo((AbstractPromEntity) eventset);
		flowEventsetInstanceInfo.parameterName = info.getDisplayLabel();
		flowEventsetInstanceInfo.path = info.getPath();
		flowEventsetInstanceInfo.templateDescriptor = info.getTemplateDescriptor();

		return flowEventsetInstanceInfo;
	}

	// returns entity list info
	private static NdFlowEntityInstanceListInfo buildEntityInstanceListInfo(NdFlowEntityInstanceInfo[] flowEntityInstanceInfos, NdInstantiationList associatedInstanceList, NdFlowInfo flowInfo)
			throws NdTemplateException {
		// Links every entry back to its list node, then records the list's path, label, allowed
		// templates and limits. count here is the number of entries collected for this
		// placeholder, and an unlimited maximum is reported as Integer.MAX_VALUE.
		NdFlowEntityInstanceListInfo flowEntityInstanceListInfo = new NdFlowEntityInstanceListInfo(flowInfo);
		for (int i = 0; i < flowEntityInstanceInfos.length; i++) {
			flowEntityInstanceInfos[i].setContainingInstanceListInfo(flowEntityInstanceListInfo);
		}
		flowEntityInstanceListInfo.flowEntities = flowEntityInstanceInfos;
		flowEntityInstanceListInfo.path = associatedInstanceList.getPath();
		flowEntityInstanceListInfo.parameterName = associatedInstanceList.getParameter().getDisplayLabel();
		flowEntityInstanceListInfo.allowedTemplateDescriptors = buildTemplateDescriptors(associatedInstanceList);
		flowEntityInstanceListInfo.count = flowEntityInstanceInfos.length;
		flowEntityInstanceListInfo.minimum = associatedInstanceList.getMinimum();
		flowEntityInstanceListInfo.maximum = associatedInstanceList.hasUnlimitedMaximum() ? Integer.MAX_VALUE : associatedInstanceList.getMaximum();
		return flowEntityInstanceListInfo;
	}

	/**
	 * A property template list yields a single descriptor. Otherwise there is one descriptor per
	 * candidate value, using unselected values for a selection list and all allowed values
	 * otherwise. A candidate whose lookup raises NdInvalidTemplateException leaves null in its
	 * slot, so callers can see null entries.
	 */
	private static NdTemplateDescriptor[] buildTemplateDescriptors(NdInstantiationList associatedInstanceList) throws NdTemplateException {
		NdReferenceFactory referenceFactory = associatedInstanceList.getManager().getReferenceFactory();
		NdTemplateParameter templateParameter = associatedInstanceList.getParameter();
		NdTemplate template = associatedInstanceList.getTemplate();
		NdTemplateDescriptor[] templateDescriptors;
		if (template instanceof NdPromTemplate) {
			// Assume this is a property template
			templateDescriptors = new NdTemplateDescriptor[]{buildTemplateDescriptor((NdPromTemplate) template)};
		} else {
			String[] allowedValues;
			if (associatedInstanceList.isSelection()) {
				allowedValues = associatedInstanceList.getUnselectedInstantiationValues();
			} else {
				allowedValues = associatedInstanceList.getAllowedInstantiationValues();
			}
			templateDescriptors = new NdTemplateDescriptor[allowedValues.length];
			for (int currentIndex = 0; currentIndex < allowedValues.length; currentIndex++) {
				NdRepositoryItemReference ref = referenceFactory.createRepositoryItemReference(allowedValues[currentIndex]);
				try {
					templateDescriptors[currentIndex] = buildTemplateDescriptor((NdPromTemplate) ref.lookupTemplate(templateParameter.getContainingTemplate()));
				} catch (NdInvalidTemplateException e) {
					templateDescriptors[currentIndex] = null;
				}
			}
		}
		return templateDescriptors;
	}

	/**
	 * Maps the template's type, and for type 41 also its subtype, to a descriptor code; unmatched
	 * combinations keep -1. For example, type 41 with subtype 51 gives 2, and type 41 with any
	 * subtype other than 0 or 51 gives -1.
	 */
	static NdTemplateDescriptor buildTemplateDescriptor(NdPromTemplate backingTemplate) {
		String templateReference = backingTemplate.getReference().toString();
		String displayLabel = backingTemplate.getDisplayLabel();
		int templateType = -1;
		switch (backingTemplate.getType()) {
			case 41:
				switch (backingTemplate.getSubType()) {
					case 0: templateType = 1; break;
					case 51: templateType = 2; break;
				}
				break;
			case 42: templateType = 3; break;
			case 43: templateType = 4; break;
			case 44: templateType = 7; break;
			case 45: templateType = 6; break;
			case 46: templateType = 5; break;
		}

		return new NdTemplateDescriptor(templateReference, displayLabel, templateType);
	}

	/**
	 * The branch body becomes a nested flow whose container is the branch info. The difference
	 * code is keyed by the branch itself and defaults to -1.
	 */
	private void fillDecisionBranchInfo(NdPromFlowDecisionBranch branch, NdFlowDecisionBranchInfo info) throws NdTemplateException, NdRomException {
		info.flow = buildFlowInfo(branch.getFlowFlow(), info);
		info.test = branch.getFlowTest().generate();

		Integer diffType = (Integer) this.differenceTypes.get(branch);
		info.diffType = (diffType != null) ? diffType.intValue() : -1;
	}

	/**
	 * Plain branch node for a branch that does not come from an instantiation.
	 */
	private NdFlowDecisionBranchInfo buildDecisionBranchInfo(NdPromFlowDecisionBranch branch, NdFlowDecisionInfo decisionInfo) throws NdTemplateException, NdRomException {
		NdFlowDecisionBranchInfo info = new DecisionBranchFlowInfo((NdPromFlowDecisionBranchContent) branch, decisionInfo);

		fillDecisionBranchInfo(branch, info);

		return info;
	}

	/**
	 * Branch node that also carries instantiation label, path and template descriptor.
	 */
	private NdFlowDecisionBranchInstanceInfo buildDecisionBranchInstanceInfo(NdPromFlowDecisionBranch branch, NdFlowDecisionInfo decisionInfo) throws NdTemplateException, NdRomException {
		NdFlowDecisionBranchInstanceInfo instanceInfo = new RuleflowDecisionBranchInstanceInfo((NdPromFlowDecisionBranchContent) branch, decisionInfo);

		fillDecisionBranchInfo(branch, instanceInfo);

		// Built from the branch viewed as a FixableObject, the same view used for its content
		// containers.
		InstantiationInfo info = new InstantiationInfo((FixableObject) branch);
		instanceInfo.parameterName = info.getDisplayLabel();
		instanceInfo.path = info.getPath();
		instanceInfo.templateDescriptor = info.getTemplateDescriptor();

		return instanceInfo;
	}

	/**
	 * Links every branch entry back to its list node. Here count is the live list's element count,
	 * while the entries are the infos collected during the scan.
	 */
	private NdFlowDecisionBranchInstanceListInfo buildDecisionBranchInstanceListInfo(NdFlowDecisionBranchInstanceInfo[] decisionBranchInfos, NdInstantiationList associatedInstanceList, NdFlowDecisionInfo decisionInfo)
			throws NdTemplateException {
		NdFlowDecisionBranchInstanceListInfo flowInstanceListInfo = new NdFlowDecisionBranchInstanceListInfo(decisionInfo);
		for (int i = 0; i < decisionBranchInfos.length; i++) {
			decisionBranchInfos[i].setContainingInstanceListInfo(flowInstanceListInfo);
		}
		flowInstanceListInfo.branchInstances = decisionBranchInfos;
		flowInstanceListInfo.path = associatedInstanceList.getPath();
		flowInstanceListInfo.parameterName = associatedInstanceList.getParameter().getDisplayLabel();
		flowInstanceListInfo.allowedTemplateDescriptors = buildTemplateDescriptors(associatedInstanceList);
		flowInstanceListInfo.count = associatedInstanceList.getElementCount();
		flowInstanceListInfo.minimum = associatedInstanceList.getMinimum();
		flowInstanceListInfo.maximum = associatedInstanceList.hasUnlimitedMaximum() ? Integer.MAX_VALUE : associatedInstanceList.getMaximum();
		return flowInstanceListInfo;
	}

	/**
	 * Always throws a wrapped runtime exception with the NotImplemented message.
	 */
	public NdMetaphorEntityPickerPropertyNodeDescriptor[] getCellGroupItems(String path1, String columnPath, String repositoryTypeID) {
		throw new NdWrappedRuntimeException(new RuntimeException(NdStrings.getString("NotImplemented")));        // I18N
	}

	/**
	 * Returns null when the column path does not resolve, when there is no display section, when
	 * selectionRow is negative, or after a logged template or repository error. Only a row of 0 or
	 * more reaches the overload that takes the section.
	 */
	public String[][] getFilterParamsForLinkedMetaphor(int selectedColumn, int selectionRow, String columnPath) {
		NdInstantiationElement instanceElement = getRootInstantiation().lookup(columnPath);

		if (instanceElement != null) {
			try {
				NdContentSection contentSection = NdDisplayIntrospectorImpl.getResolvedDisplaySection(instanceElement);
				if (contentSection == null) {
					return null;
				}
				if (selectionRow > -1) {
					return getFilterParamsForLinkedMetaphor(contentSection, selectionRow);
				}
			} catch (NdTemplateException exc) {
				getInnovatorModelSupport().logModelError(getMetaphorInstance().getPath(), exc.getMessage());
			} catch (NdRomException exc) {
				getInnovatorModelSupport().logModelError(getMetaphorInstance().getPath(), exc.getMessage());
			}
		}

		return null;
	}

}
