/*
 * Helpers that turn the children of template content into repository wrapper objects and convert
 * wrapper arrays between interface types. Each collect method scans a container and returns a
 * Vector of new wrappers, each given the supplied indexer or parent; callers such as FlowImpl
 * cache these lists. Each to*Array method copies an array into one typed by the matching entity
 * interface.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.PromContentUtils;

import java.util.Vector;

class FlowUtils extends PromContentUtils {

	/**
	 * Walks children in order. Placeholders become placeholder items, and named elements are
	 * wrapped according to their name. Nested content containers are searched recursively and
	 * their items appended in place, so the result is flat. Named elements with any other name
	 * produce nothing.
	 */
	static Vector collectFlowItems(NdContentContainer container, FlowElementIndexer indexer) {
		Vector children = new Vector();
		int processCount = container.getElementCount();
		for (int index = 0; index < processCount; index++) {
			NdContentElement item = container.getElementAt(index);
			if (item.isPlaceholder()) {
				children.addElement(new NdPromFlowFlowItemContentPlaceholder((NdPlaceholder) item));
			} else if (item.isNamedContent()) {
				NdNamedContent child = (NdNamedContent) item;
				String childName = child.getName();
				if (childName.equals("loop")) {
					children.addElement(new NdPromFlowLoopContentImpl(child, indexer));
				} else if (childName.equals("boolean-decision")) {
					children.addElement(new NdPromFlowDecisionContentImpl(child, indexer));
				} else if (childName.equals("eventset")) {
					children.addElement(new NdPromFlowEventsetContentImpl(child, indexer));
				} else if (childName.equals("task")) {
					// "ruleflow functional" tasks get their own task type
					int taskType = 0;
					// Any other or absent type attribute keeps task type 0.
					String taskTypeText = child.getAttributeValue("type");
					if ("ruleflow functional".equals(taskTypeText)) {
						taskType = 51;
					}
					children.addElement(new NdPromFlowTaskContentImpl(child, indexer, taskType));
				} else if (childName.equals("subprocess")) {
					children.addElement(new NdPromFlowSubprocessContentImpl(child, indexer));
				}
			} else if (item.isContentContainer()) {
				Vector containerFlowItems = collectFlowItems((NdContentContainer) item, indexer);
				for (int j=0; j<containerFlowItems.size(); j++) {
					children.addElement(containerFlowItems.elementAt(j));
				}
			}
			else if (item.isText()) {
				String text = item.getText();
				if (text.trim().length() != 0) {
					// non-blank text between flow items is ignored
				}
			}
		}
		return children;
	}

	/**
	 * Finds each direct "assignment" child via locateChild and wraps it with the given node as
	 * parent. Returns an empty Vector if there is none.
	 */
	static Vector collectAssignments(NdContentContainer container, NdPromEntityNode indexer) {
		Vector assignments = new Vector();
		int fromIndex = 0;
		while (true) {
			if ((fromIndex = container.locateChild("assignment", fromIndex)) != -1) {
				assignments.addElement(new NdPromFlowAssignmentContentImpl(
					(NdNamedContent) container.getElementAt(fromIndex++), indexer));
			} else {
				break;
			}
		}
		return assignments;
	}

	/**
	 * Same scan as collectAssignments, for "event" children.
	 */
	static Vector collectEvents(NdContentContainer container, NdPromEntityNode indexer) {
		Vector assignments = new Vector();
		int fromIndex = 0;
		while (true) {
			if ((fromIndex = container.locateChild("event", fromIndex)) != -1) {
				assignments.addElement(new NdPromFlowEventContentImpl(
					(NdNamedContent) container.getElementAt(fromIndex++), indexer));
			} else {
				break;
			}
		}
		return assignments;
	}

	/**
	 * Same scan for "variable" children.
	 */
	static Vector collectVariables(NdContentContainer container, NdPromEntityNode indexer) {
		Vector assignments = new Vector();
		int fromIndex = 0;
		while (true) {
			if ((fromIndex = container.locateChild("variable", fromIndex)) != -1) {
				assignments.addElement(new NdPromFlowVariableContentImpl(
					(NdNamedContent) container.getElementAt(fromIndex++), indexer));
			} else {
				break;
			}
		}
		return assignments;
	}

	/**
	 * Same scan for "parameter" children, wrapped as FlowParameterImpl.
	 */
	static Vector collectParameters(NdContentContainer container, NdPromEntityNode indexer) {
		Vector assignments = new Vector();
		int fromIndex = 0;
		while (true) {
			if ((fromIndex = container.locateChild("parameter", fromIndex)) != -1) {
				assignments.addElement(new FlowParameterImpl(
					(NdNamedContent) container.getElementAt(fromIndex++), indexer));
			} else {
				break;
			}
		}
		return assignments;
	}

	/**
	 * Same scan for "input" children, wrapped as InputTextImpl expression rules.
	 */
	static Vector collectInputs(NdContentContainer container, NdPromEntityNode indexer) {
		Vector assignments = new Vector();
		int fromIndex = 0;
		while (true) {
			if ((fromIndex = container.locateChild("input", fromIndex)) != -1) {
				assignments.addElement(new InputTextImpl(
					(NdNamedContent) container.getElementAt(fromIndex++), indexer));
			} else {
				break;
			}
		}
		return assignments;
	}

	/**
	 * Pairs each "test" element with the next non-text element to form decision branches.
	 * Placeholders become branch placeholders linked to the decision, and nested containers are
	 * searched recursively with their branches appended in order.
	 */
	static Vector collectDecisionBranches(NdContentContainer container, NdPromFlowDecisionContentImpl node) {
		Vector decisionBranches = new Vector();
		NdContentElement[] elements = container.getElements();
		for (int i=0; i<elements.length;) {
			if (elements[i] instanceof NdPlaceholder) {
				NdPromFlowDecisionBranchContentPlaceholder branch =
					new NdPromFlowDecisionBranchContentPlaceholder((NdPlaceholder) elements[i]);
				branch.setContainingFlowDecisionContent(node);
				decisionBranches.addElement(branch);
				i++;
			} else if (elements[i] instanceof NdNamedContent) {
				// a "test" element is paired with the element that follows it
				int partner = i + 1;
				while (partner < elements.length && elements[partner].isText()) {
					partner++;
				}
				if ("test".equals(((NdNamedContent) elements[i]).getName())
						&& partner < elements.length && elements[partner] instanceof NdNamedContent) {
					decisionBranches.addElement(new NdPromFlowDecisionBranchContentImpl(
						(NdNamedContent) elements[i], (NdNamedContent) elements[partner], node));
					i = partner + 1;
				} else {
					i++;
				}
			} else if (elements[i] instanceof NdContentContainer) {
				Vector containerBranches = collectDecisionBranches((NdContentContainer) elements[i], node);
				for (int branchIndex = 0; branchIndex < containerBranches.size(); branchIndex ++) {
					decisionBranches.addElement(containerBranches.elementAt(branchIndex));
				}
				i++;
			} else {
				i++;
			}
		}
		return decisionBranches;
	}

	/**
	 * Copies into an array of the branch interface, and null input gives null. System.arraycopy
	 * throws ArrayStoreException if any element does not implement NdPromFlowDecisionBranch.
	 */
	static NdPromFlowDecisionBranch[] toDecisionBranchArray(NdPromFlowGenericDecisionBranchContent[] decisionBranches) {
		if (decisionBranches == null) {
			return null;
		}
		int arrayLength = decisionBranches.length;
		NdPromFlowDecisionBranch[] out = new NdPromFlowDecisionBranch[arrayLength];
		System.arraycopy(decisionBranches, 0, out, 0, arrayLength);
		return out;
	}



	/**
	 * Same copy as the other converters; every element must implement NdPromFlowAssignment.
	 */
	static NdPromFlowAssignment[] toAssignmentArray(NdPromFlowAssignmentContent[] assignments) {
		int arrayLength = assignments.length;
		NdPromFlowAssignment[] out = new NdPromFlowAssignment[arrayLength];
		System.arraycopy(assignments, 0, out, 0, arrayLength);
		return out;
	}

	/**
	 * Null input gives null; otherwise returns a same-length copy typed as events.
	 */
	static NdPromFlowEvent[] toEventArray(NdPromFlowEventContent[] events) {
		if (events == null) {
			return null;
		}
		int arrayLength = events.length;
		NdPromFlowEvent[] out = new NdPromFlowEvent[arrayLength];
		System.arraycopy(events, 0, out, 0, arrayLength);
		return out;
	}

	/**
	 * Used by FlowImpl.getFlowFlowItems; null input stays null.
	 */
	static NdPromFlowFlowItem[] toFlowItemArray(NdPromFlowGenericFlowItemContent[] flowItems) {
		if (flowItems == null) {
			return null;
		}
		int arrayLength = flowItems.length;
		NdPromFlowFlowItem[] out = new NdPromFlowFlowItem[arrayLength];
		System.arraycopy(flowItems, 0, out, 0, arrayLength);
		return out;
	}

	/**
	 * Null input stays null; otherwise the same copy, typed for variables.
	 */
	static NdPromFlowVariable[] toVariableArray(NdPromFlowVariableContent[] variables) {
		if (variables == null) {
			return null;
		}
		int arrayLength = variables.length;
		NdPromFlowVariable[] out = new NdPromFlowVariable[arrayLength];
		System.arraycopy(variables, 0, out, 0, arrayLength);
		return out;
	}

	static NdPromFlowInput[] toInputArray(NdPromFlowInputTextContent[] inputs) {
		if (inputs == null) {
			return null;
		}
		int arrayLength = inputs.length;
		NdPromFlowInput[] out = new NdPromFlowInput[arrayLength];
		System.arraycopy(inputs, 0, out, 0, arrayLength);
		return out;
	}

	static NdPromFlowParameter[] toParameterArray(NdPromFlowParameterTextContent[] parameters) {
		if (parameters == null) {
			return null;
		}
		int arrayLength = parameters.length;
		NdPromFlowParameter[] out = new NdPromFlowParameter[arrayLength];
		System.arraycopy(parameters, 0, out, 0, arrayLength);
		return out;
	}


}
