/*
 * Resolves a removal difference into an edit of the target repository model. The constructor maps
 * entity-type keys to command objects, and each command finds the parent of the removed element
 * and detaches the element from it. Every command derives from AbstractRemoveCommand: its execute
 * reads the difference's second target element, gets the target parent, calls the subclass's
 * removeFromParent, then calls saveTargetIfAutosave, and turns any NdRomException into a
 * recoverable error. Intermediate abstract commands fix how a parent is computed for entity nodes
 * and for template elements. Concrete commands check the parent and item types and call the
 * matching remove or clear method, throwing NdRomException with a localized message on a mismatch.
 */
package com.quarilix.template.repository.query.java.diff.patch;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.template.engine.NdAbstractParameter;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdProviderArg;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateElement;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomMutableDirectory;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.objects.aai.NdPromAaiQuestionContent;
import com.quarilix.template.repository.objects.aai.NdPromAaiQuestionSetContent;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.bom.NdPromEnumerationItem;
import com.quarilix.template.repository.objects.bom.NdPromExternalBomContent;
import com.quarilix.template.repository.objects.bom.NdPromProperty;
import com.quarilix.template.repository.objects.bom.NdPromSrlEnumerationContent;
import com.quarilix.template.repository.objects.bom.NdPromSrlEnumerationItemContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowAssignmentContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowAssignmentsContainerContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecisionBranchContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecisionContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowEventContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowEventsetContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlowContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlowItemContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowLoopContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflowContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowTaskContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowVariableContent;
import com.quarilix.template.repository.objects.group.NdPromGroupContent;
import com.quarilix.template.repository.objects.group.NdPromGroupItem;
import com.quarilix.template.repository.objects.group.NdPromGroupItemContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlEntityNode;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctionalContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameterContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlPropertiesContainerContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlPropertyContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlReasonCodeContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlReasonCodeListContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItem;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItemContent;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;
import com.quarilix.template.repository.util.RepositoryEntryUtil;

import java.lang.reflect.Array;
import java.util.Hashtable;

/**
 * This class is capable to patch the difference representing a removal. This
 * is calculated by finding a patch command for the type of entity differences 
 * are being patched and applying the command to current target directory.
 *
 */
public class NdRemovePatchOp extends NdAbstractPatchOp{

	/**
	 * Builds the dispatch table from entity-type keys to removal commands. Every command is built
	 * eagerly with the same context and difference, so each one holds the single difference this
	 * op patches. The literal 0 passed to the super constructor is the same value that
	 * isDifferenceValid compares against.
	 */
	NdRemovePatchOp(NdPromPatchContext context, NdPromDiffQueryDifference diff) {
		super(context, diff, 0);

		// Keys are Integer objects, so a lookup matches by Integer equality rather than identity,
		// and a key put twice keeps only the last command. The raw Hashtable type means nothing at
		// compile time checks that the values are commands.
		Hashtable commandTable = new Hashtable();
		commandTable.put(TYPE_ENTRY, new NdRemovePatchOp.RemoveEntryCommand(context, diff));
		commandTable.put(TYPE_RULESET_ITEM, new NdRemovePatchOp.RemoveRulesetItemCommand(context, diff));
		commandTable.put(TYPE_GROUP_ITEM, new NdRemovePatchOp.RemoveGroupItemCommand(context, diff));
		
		// Numeric keys are used exactly as written. Several keys share one command class, but each
		// put creates its own instance bound to the same context and difference.
		commandTable.put(new Integer(-203), new NdRemovePatchOp.RemoveAaiQuestionCommand(context, diff));
		commandTable.put(new Integer(-202), new NdRemovePatchOp.RemoveReasonCodeCommand(context, diff));
		commandTable.put(new Integer(-204), new NdRemovePatchOp.RemoveFunctionalParameterCommand(context, diff));
		commandTable.put(new Integer(-201), new NdRemovePatchOp.RemoveEnumerationItemCommand(context, diff));
		commandTable.put(new Integer(201), new NdRemovePatchOp.RemovePropertyCommand(context, diff));
		// Keys 123, -205 and -206 map to RemoveNoParentCommand, whose removal step does nothing.
		// For these types execute still runs the target-parent lookup and the save step, but it
		// detaches nothing.
		commandTable.put(new Integer(123), new NdRemovePatchOp.RemoveNoParentCommand(context, diff));
		commandTable.put(new Integer(-205), new NdRemovePatchOp.RemoveNoParentCommand(context, diff));
		commandTable.put(new Integer(-206), new NdRemovePatchOp.RemoveNoParentCommand(context, diff));
		// Both 122 and 124 go to the external-class command, which removes the class from every
		// BOM in the parent array rather than from a single container.
		commandTable.put(new Integer(122), new NdRemovePatchOp.RemoveExternalClassCommand(context, diff));
		commandTable.put(new Integer(124), new NdRemovePatchOp.RemoveExternalClassCommand(context, diff));
		
		// Initialize and modify differences do not delete a child from a list. Their commands null
		// out a single slot on the enclosing loop.
		commandTable.put(TYPE_FLOW_INITIALIZE, new NdRemovePatchOp.ClearLoopInitializeCommand(context, diff));
		commandTable.put(TYPE_FLOW_MODIFY, new NdRemovePatchOp.ClearLoopModifyCommand(context, diff));
		// Five keys share the flow-item command. Because it is the same class, these types differ
		// only in the key the difference carries, and removal goes through the one flow content
		// call.
		commandTable.put(new Integer(-212), new NdRemovePatchOp.RemoveFlowItemCommand(context, diff));
		commandTable.put(new Integer(-214), new NdRemovePatchOp.RemoveFlowItemCommand(context, diff));
		commandTable.put(new Integer(-209), new NdRemovePatchOp.RemoveFlowItemCommand(context, diff));
		commandTable.put(new Integer(-216), new NdRemovePatchOp.RemoveFlowItemCommand(context, diff));
		commandTable.put(new Integer(-217), new NdRemovePatchOp.RemoveFlowItemCommand(context, diff));
		commandTable.put(new Integer(-210), new NdRemovePatchOp.RemoveDecisionBranchCommand(context, diff));
		commandTable.put(new Integer(-215), new NdRemovePatchOp.ClearTaskOutputCommand(context, diff));
		commandTable.put(new Integer(-207), new NdRemovePatchOp.RemoveFlowAssignmentCommand(context, diff));
		commandTable.put(new Integer(-211), new NdRemovePatchOp.RemoveFlowEventCommand(context, diff));
		commandTable.put(new Integer(-218), new NdRemovePatchOp.RemoveFlowVariableCommand(context, diff));

		// -300 uses the nested-instantiation command, which inherits all its behaviour from the
		// instantiation-element command registered under the five keys below.
		commandTable.put(new Integer(-300), new NdRemovePatchOp.RemoveNestedInstantiationCommand(context, diff));
		commandTable.put(new Integer(-100), new NdRemovePatchOp.RemoveInstantiationElementCommand(context, diff));
		commandTable.put(new Integer(-103), new NdRemovePatchOp.RemoveInstantiationElementCommand(context, diff));
		commandTable.put(new Integer(-102), new NdRemovePatchOp.RemoveInstantiationElementCommand(context, diff));
		commandTable.put(new Integer(-101), new NdRemovePatchOp.RemoveInstantiationElementCommand(context, diff));
		commandTable.put(new Integer(-104), new NdRemovePatchOp.RemoveInstantiationElementCommand(context, diff));

		// -10 and -11 both remove a child template from a structured template, while -12 removes a
		// content section from one.
		commandTable.put(new Integer(-10), new NdRemovePatchOp.RemoveTemplateCommand(context, diff));
		commandTable.put(new Integer(-11), new NdRemovePatchOp.RemoveTemplateCommand(context, diff));
		commandTable.put(new Integer(-12), new NdRemovePatchOp.RemoveContentSectionCommand(context, diff));

		// Static and dynamic argument keys are interleaved: -17 and -19 take the static command,
		// and -18, -20 and -21 take the dynamic one.
		commandTable.put(new Integer(-17), new NdRemovePatchOp.RemoveStaticArgCommand(context, diff));
		commandTable.put(new Integer(-18), new NdRemovePatchOp.RemoveDynamicArgCommand(context, diff));
		commandTable.put(new Integer(-19), new NdRemovePatchOp.RemoveStaticArgCommand(context, diff));
		commandTable.put(new Integer(-20), new NdRemovePatchOp.RemoveDynamicArgCommand(context, diff));
		commandTable.put(new Integer(-21), new NdRemovePatchOp.RemoveDynamicArgCommand(context, diff));

		// All four parameter keys share one command that detaches a parameter from its containing
		// template.
		commandTable.put(new Integer(-13), new NdRemovePatchOp.RemoveTemplateParameterCommand(context, diff));
		commandTable.put(new Integer(-14), new NdRemovePatchOp.RemoveTemplateParameterCommand(context, diff));
		commandTable.put(new Integer(-15), new NdRemovePatchOp.RemoveTemplateParameterCommand(context, diff));
		commandTable.put(new Integer(-16), new NdRemovePatchOp.RemoveTemplateParameterCommand(context, diff));

		// The table is handed to the base op only after every entry has been added.
		setCommandTable(commandTable);
	}

	/**
	 * Returns true only for difference type 0. Any other type returns false, whatever keys the
	 * command table holds.
	 */
	protected boolean isDifferenceValid(NdPromDiffQueryDifference diff) {
		return diff.getDifferenceType() == 0;
	}

	/**
	 * Removes a question from the question set that is its entity-node parent. The parent lookup
	 * comes from AbstractEntityNodeRemoveCommand.
	 */
	private static class RemoveAaiQuestionCommand extends AbstractEntityNodeRemoveCommand {
		public RemoveAaiQuestionCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
			super(context, difference);
		}

		/**
		 * Both the parent type and the item type are tested before casting, so a mismatch on
		 * either side raises NdRomException instead of ClassCastException.
		 */
		protected void removeFromParent(Object parent, Object item) throws NdRomException {
			if ((parent instanceof NdPromAaiQuestionSetContent) && (item instanceof NdPromAaiQuestionContent)) {
				((NdPromAaiQuestionSetContent) parent).removeAaiQuestionContent((NdPromAaiQuestionContent) item);
			} else {
				throw new NdRomException(NdStrings.getString("CannotDeleteQuestionFromQuestionSet"));

			}
		}
	}

	/**
	 * Same pattern as the question command, applied to a reason code held in a reason code list.
	 */
	private static class RemoveReasonCodeCommand extends AbstractEntityNodeRemoveCommand {
		public RemoveReasonCodeCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
			super(context, difference);
		}

		protected void removeFromParent(Object parent, Object item) throws NdRomException {
			if ((parent instanceof NdPromSrlReasonCodeListContent) && (item instanceof NdPromSrlReasonCodeContent)) {
				((NdPromSrlReasonCodeListContent) parent).removeSrlReasonCodeContent((NdPromSrlReasonCodeContent) item);
			} else {
				throw new NdRomException(NdStrings.getString("CannotDeleteReasonCodeFromReasonCodeList"));

			}
		}
	}

	/**
	 * Detaches a parameter from the functional content that is its entity-node parent.
	 */
	private static class RemoveFunctionalParameterCommand extends AbstractEntityNodeRemoveCommand {
		public RemoveFunctionalParameterCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
			super(context, difference);
		}

		protected void removeFromParent(Object parent, Object item) throws NdRomException {
			if ((parent instanceof NdPromSrlFunctionalContent) && (item instanceof NdPromSrlParameterContent)) {
				((NdPromSrlFunctionalContent) parent).removeSrlParameterContent((NdPromSrlParameterContent) item);
			} else {
				throw new NdRomException(NdStrings.getString("CannotDeleteParameterFromFunctional"));

			}
		}
	}

	/**
	 * Accepts enumeration items given either as rules-language content or as BOM enumeration
	 * items, and resolves both to the rules-language enumeration content.
	 */
	private static class RemoveEnumerationItemCommand extends AbstractRemoveCommand {
		public RemoveEnumerationItemCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
			super(context, difference);
		}

		protected Object calculateParent(Object item)
		{
			// A content item names its containing enumeration directly.
			if(item instanceof NdPromSrlEnumerationItemContent) {
			    return ((NdPromSrlEnumerationItemContent)item).getContainingSrlEnumerationContent();
			}
			// Any other item is cast to NdPromEnumerationItem, and its parent is the content
			// associated with its declaring class. An item of neither type raises
			// ClassCastException, which execute does not catch.
			return ((NdPromClass)((NdPromEnumerationItem)item).getDeclaringClass()).getAssociatedContent();
		}

		protected void removeFromParent(Object parent, Object item) throws NdRomException {
			// Only rules-language enumeration content is accepted as a parent. A null parent also
			// fails this instanceof test and gets the same message.
			if(parent instanceof NdPromSrlEnumerationContent) {
				NdPromSrlEnumerationContent srlParent = (NdPromSrlEnumerationContent)parent;
				if(item instanceof NdPromSrlEnumerationItemContent) {
				    srlParent.removeSrlEnumerationItemContent((NdPromSrlEnumerationItemContent)item);
				} else if(item instanceof NdPromProperty) {
				    // For an NdPromProperty, the associated content is cast to the enumeration
				    // item content type without a check, so a different content type raises
				    // ClassCastException rather than NdRomException.
				    srlParent.removeSrlEnumerationItemContent((NdPromSrlEnumerationItemContent)((NdPromProperty)item).getAssociatedContent());
				} else {
				    throw new NdRomException(NdStrings.getString("CannotDeleteEnumerationItemFromEnumeration"));
				}
				
			} else {
				throw new NdRomException(NdStrings.getString("CannotDeleteEnumerationItemFromEnumeration"));
			}
		}
	}

	/**
	 * Removes a property from its properties container. The item may be the rules-language
	 * property content or a property object that is mapped to its content.
	 */
	private static class RemovePropertyCommand extends AbstractRemoveCommand {
		public RemovePropertyCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
			super(context, difference);
		}

		protected Object calculateParent(Object item)
		{
			// Entity nodes report their parent directly, while property objects go through their
			// associated content.
			if(item instanceof NdPromSrlEntityNode) {
			    return ((NdPromEntityNode)item).getParent();
			}
			if(item instanceof NdPromProperty) {
			    return ((NdPromProperty)item).getAssociatedContent().getParent();
			}
			// Any other item yields null. A null parent fails every instanceof test in
			// removeFromParent and leads to NdRomException.
			return null;
		}

		protected void removeFromParent(Object parent, Object item) throws NdRomException {
			if(parent instanceof NdPromSrlPropertiesContainerContent) {
				NdPromSrlPropertiesContainerContent srlParent = (NdPromSrlPropertiesContainerContent)parent;
				if(item instanceof NdPromSrlPropertyContent) {
				    srlParent.removeSrlPropertyContent((NdPromSrlPropertyContent)item);
				} else if(item instanceof NdPromProperty) {
				    // The associated content is cast to NdPromSrlPropertyContent without a type
				    // check, so an unexpected content type raises ClassCastException.
				    srlParent.removeSrlPropertyContent((NdPromSrlPropertyContent)((NdPromProperty)item).getAssociatedContent());
				} else {
				    throw new NdRomException(NdStrings.getString("CannotDeletePropertyFromClass"));
				}
				
			} else {
				throw new NdRomException(NdStrings.getString("CannotDeletePropertyFromClass"));
			}
		}
	}

	/**
	 * Removes a group item from the group that contains it. removeFromParent requires the group
	 * content and item content types.
	 */
	private static class RemoveGroupItemCommand extends AbstractRemoveCommand {
		public RemoveGroupItemCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
			super(context, difference);
		}

		protected Object calculateParent(Object item)
		{
			// The cast requires an NdPromGroupItem, so any other item raises ClassCastException
			// before removeFromParent runs.
			return ((NdPromGroupItem)item).getContainingGroup();
		}

		protected void removeFromParent(Object parent, Object item) throws NdRomException {
			if ((parent instanceof NdPromGroupContent) && (item instanceof NdPromGroupItemContent)) {
				((NdPromGroupContent) parent).removeGroupItemContent((NdPromGroupItemContent) item);
			} else {
			    throw new NdRomException(NdStrings.getString("CannotDeleteGroupItemFromGroup"));
			}
		}
	}

	/**
	 * Removes an item from its containing ruleset, following the same parent-then-type-check
	 * pattern as the group command.
	 */
	private static class RemoveRulesetItemCommand extends AbstractRemoveCommand {
		public RemoveRulesetItemCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
			super(context, difference);
		}

		protected Object calculateParent(Object item)
		{
			// The cast requires an NdPromSrlRulesetItem, so any other item raises
			// ClassCastException.
			return ((NdPromSrlRulesetItem)item).getContainingSrlRuleset();
		}

		protected void removeFromParent(Object parent, Object item) throws NdRomException {
			if ((parent instanceof NdPromSrlRulesetContent) && (item instanceof NdPromSrlRulesetItemContent)) {
				((NdPromSrlRulesetContent) parent).removeSrlRulesetItemContent((NdPromSrlRulesetItemContent) item);
			} else {
			    throw new NdRomException(NdStrings.getString("CannotDeleteRulesetItemFromRuleset"));
			}
		}
	}

	/**
	 * Flow items for every flow key registered to this class are detached from their enclosing
	 * flow content through one generic remove call.
	 */
	private static class RemoveFlowItemCommand extends AbstractEntityNodeRemoveCommand {
		public RemoveFlowItemCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
			super(context, difference);
		}

		protected void removeFromParent(Object parent, Object item) throws NdRomException {
			if ((parent instanceof NdPromFlowFlowContent) && (item instanceof NdPromFlowFlowItemContent)) {
				((NdPromFlowFlowContent) parent).removeFlowGenericFlowItemContent((NdPromFlowFlowItemContent) item);
			} else {
				throw new NdRomException(NdStrings.getString("CannotDeleteFlowItemFromFlow"));
			}
		}
	}

	private static class RemoveFlowAssignmentCommand extends AbstractEntityNodeRemoveCommand {
		public RemoveFlowAssignmentCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
			super(context, difference);
		}

		protected void removeFromParent(Object parent, Object item) throws NdRomException {
			// An assignment may sit in an assignments container or directly in an event, so two
			// parent types are accepted. The item type is checked first, and both failure paths
			// use the same message.
			if (item instanceof NdPromFlowAssignmentContent) {
				if (parent instanceof NdPromFlowAssignmentsContainerContent) {
					((NdPromFlowAssignmentsContainerContent) parent).removeFlowAssignmentContent((NdPromFlowAssignmentContent) item);
				} else if (parent instanceof NdPromFlowEventContent) {
					((NdPromFlowEventContent) parent).removeFlowAssignmentContent((NdPromFlowAssignmentContent) item);
				} else {
					throw new NdRomException(NdStrings.getString("CannotDeleteFlowAssignment"));
				}
			} else {
				throw new NdRomException(NdStrings.getString("CannotDeleteFlowAssignment"));
			}
		}
	}

	private static class RemoveFlowEventCommand extends AbstractEntityNodeRemoveCommand {
		public RemoveFlowEventCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
			super(context, difference);
		}

		protected void removeFromParent(Object parent, Object item) throws NdRomException {
			// Events can be removed from either an event set or a ruleflow; any other parent is
			// rejected.
			if (item instanceof NdPromFlowEventContent) {
				if (parent instanceof NdPromFlowEventsetContent) {
					((NdPromFlowEventsetContent) parent).removeFlowEventContent((NdPromFlowEventContent) item);
				} else if (parent instanceof NdPromFlowRuleflowContent) {
					((NdPromFlowRuleflowContent) parent).removeFlowEventContent((NdPromFlowEventContent) item);
				} else {
					throw new NdRomException(NdStrings.getString("CannotDeleteFlowEvent"));
				}
			} else {
				throw new NdRomException(NdStrings.getString("CannotDeleteFlowEvent"));
			}
		}
	}

	private static class RemoveFlowVariableCommand extends AbstractEntityNodeRemoveCommand {
		public RemoveFlowVariableCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
			super(context, difference);
		}

		protected void removeFromParent(Object parent, Object item) throws NdRomException {
			// Variables can be removed from either a loop or a ruleflow; any other parent is
			// rejected.
			if (item instanceof NdPromFlowVariableContent) {
				if (parent instanceof NdPromFlowLoopContent) {
					((NdPromFlowLoopContent) parent).removeFlowVariableContent((NdPromFlowVariableContent) item);
				} else if (parent instanceof NdPromFlowRuleflowContent) {
					((NdPromFlowRuleflowContent) parent).removeFlowVariableContent((NdPromFlowVariableContent) item);
				} else {
					throw new NdRomException(NdStrings.getString("CannotDeleteFlowVariable"));
				}
			} else {
				throw new NdRomException(NdStrings.getString("CannotDeleteFlowVariable"));
			}
		}
	}

	/**
	 * Removes a branch from its decision, with both the parent type and the item type checked.
	 */
	private static class RemoveDecisionBranchCommand extends AbstractEntityNodeRemoveCommand {
		public RemoveDecisionBranchCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
			super(context, difference);
		}

		protected void removeFromParent(Object parent, Object item) throws NdRomException {
			if ((parent instanceof NdPromFlowDecisionContent) && (item instanceof NdPromFlowDecisionBranchContent)) {
				((NdPromFlowDecisionContent) parent).removeFlowGenericDecisionBranchContent((NdPromFlowDecisionBranchContent) item);
			} else {
				throw new NdRomException(NdStrings.getString("CannotDeleteBranchFromDecision"));
			}
		}
	}

	/**
	 * Clears the task's output slot instead of removing from a collection. The item is neither
	 * checked nor used; only the parent type matters.
	 */
	private static class ClearTaskOutputCommand extends AbstractEntityNodeRemoveCommand {
		public ClearTaskOutputCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
			super(context, difference);
		}

		protected void removeFromParent(Object parent, Object item) throws NdRomException {
			if (parent instanceof NdPromFlowTaskContent) {
				((NdPromFlowTaskContent) parent).setFlowOutputContent(null);
			} else {
			    throw new NdRomException(NdStrings.getString("CannotDeleteOutputFromTask"));
			}
		}
	}

	/**
	 * Like the output command, this ignores the item and sets the loop's initialize content to
	 * null.
	 */
	private static class ClearLoopInitializeCommand extends AbstractEntityNodeRemoveCommand {
		public ClearLoopInitializeCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
			super(context, difference);
		}

		protected void removeFromParent(Object parent, Object item) throws NdRomException {
			if (parent instanceof NdPromFlowLoopContent) {
				((NdPromFlowLoopContent) parent).setFlowInitializeContent(null);
			} else {
			    throw new NdRomException(NdStrings.getString("CannotDeleteInitializeFromLoop"));
			}
		}
	}

	/**
	 * Sets the loop's modify content to null, again checking only the parent type.
	 */
	private static class ClearLoopModifyCommand extends AbstractEntityNodeRemoveCommand {
		public ClearLoopModifyCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
			super(context, difference);
		}

		protected void removeFromParent(Object parent, Object item) throws NdRomException {
			if (parent instanceof NdPromFlowLoopContent) {
				((NdPromFlowLoopContent) parent).setFlowModifyContent(null);
			} else {
			    throw new NdRomException(NdStrings.getString("CannotDeleteModifyFromLoop"));
			}
		}
	}

	/**
	 * Removes an external class from each BOM listed in the parent array. The parent lookup
	 * depends on the diff query scope rather than on the item.
	 */
	private static class RemoveExternalClassCommand extends AbstractRemoveCommand {
		public RemoveExternalClassCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
			super(context, difference);
		}

	/**
	 * The parent arrives typed as Object, so reflection tests that it is an array of any component
	 * type with at least one element. For example, a null parent or new Object[0] returns false.
	 */
	private boolean isNonEmptyArray(Object array) {
	    return (array != null && array.getClass().isArray() && Array.getLength(array) > 0);
	} 
		
		protected Object calculateParent(Object element) throws NdRomException
		{
		    // Only a rules project scope yields a parent. With any other scope the parent is null,
		    // which fails isNonEmptyArray and so makes removeFromParent throw NdRomException.
		    Object scope = getContext().getDiffQueryContext().getScope();
		    if(scope instanceof NdPromRulesProject) {
		        // The element is cast to NdPromClass before the lookup, so any other element type
		        // raises ClassCastException.
		        return getPromClassParent((NdPromClass)element, (NdPromRulesProject)scope);
		    }
		    return null;
		}

		protected void removeFromParent(Object parent, Object item) throws NdRomException {
			// Remove class from each Bom
			if (isNonEmptyArray(parent) && (item instanceof NdExternalClass)) {
				// Each array element is cast to NdPromExternalBomContent and gets its own
				// modifier, created with null as its first argument.
				for(int i = 0; i < Array.getLength(parent); i++) {
				    	NdExternalBomModifier bomMod = NdExternalBomModifier.createExternalBomModifier(null, (NdPromExternalBomContent) Array.get(parent, i));
	
				    	// Remove external class from Bom
				    	if (bomMod == null) {
					    // A null modifier ends the loop with NdRomException. BOMs earlier in the
					    // array have already had removeClass called on them.
					    throw new NdRomException(NdStrings.getString("CannotDeleteClassFromBom"));
				    	}
				    	bomMod.removeClass((NdExternalClass) item);
				}
			} else {
				throw new NdRomException(NdStrings.getString("CannotDeleteClassFromBom"));
			}
		}
	}

	/**
	 * Base of all removal commands in this op. execute resolves the target parent and delegates
	 * the actual detach to removeFromParent.
	 */
	private abstract static class AbstractRemoveCommand extends NdPromPatchOpCommand
	{
		public AbstractRemoveCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference)
		{
			super(context, difference);
		}

		/**
		 * Implementations throw NdRomException when the parent or item type is unexpected, so the
		 * failure reaches handleRecoverableException in execute.
		 */
		protected abstract void removeFromParent(Object parent, Object item) throws NdRomException;

		public void execute()
		{
			NdPromDiffQueryDifference diff = getDifference();
			// The second target element of the difference is the item being removed; it is passed
			// unchanged to removeFromParent.
			Object src2 = diff.getTargetElement2();
	
			try {
				// The parent comes from getTargetParent given the whole difference, not from the
				// item directly.
				Object trgParent = getTargetParent(diff);
				removeFromParent(trgParent, src2);
                    		        // Saving comes after the removal, and it is skipped whenever
                    		        // either earlier step threw NdRomException.
                    		        saveTargetIfAutosave(trgParent, diff);
                    		    	
			} catch(NdRomException e) {
				// Only NdRomException is handled here. Runtime exceptions, such as a failed cast
				// in a parent lookup, escape execute.
				handleRecoverableException(e);
			}
		}
	}

	/**
	 * Shared parent lookup for items that are repository entity nodes; subclasses supply only
	 * removeFromParent.
	 */
	private abstract static class AbstractEntityNodeRemoveCommand extends AbstractRemoveCommand
	{
		public AbstractEntityNodeRemoveCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference)
		{
			super(context, difference);
		}

		protected Object calculateParent(Object item)
		{
			// Every subclass depends on this cast, so an item that is not an NdPromEntityNode
			// raises ClassCastException.
			return ((NdPromEntityNode) item).getParent();
		}
	}

	private abstract static class AbstractTemplateElementRemoveCommand extends AbstractRemoveCommand
	{
		public AbstractTemplateElementRemoveCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) 
                {
			super(context, difference);
		}

		protected Object calculateParent(Object item)
		{
			// A template element's parent is the template that contains it; any other item raises
			// ClassCastException.
			return ((NdTemplateElement) item).getContainingTemplate();
		}
	}

	private static class RemoveTemplateCommand extends AbstractTemplateElementRemoveCommand
	{
		public RemoveTemplateCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
			super(context, difference);
		}

		/**
		 * Protected, so a subclass can override which parent and item types permit removal without
		 * rewriting removeFromParent.
		 */
		protected boolean canRemoveTemplate(Object parent, Object item) {
			return (parent instanceof NdStructuredTemplate) && (item instanceof NdTemplate);
		}

		protected void removeFromParent(Object parent, Object item) throws NdRomException {
			if (canRemoveTemplate(parent,item)) {
				((NdStructuredTemplate) parent).removeTemplate((NdTemplate)item);
			} else {
				throw new NdRomException(NdStrings.getString("CannotDeleteTemplateFromStructuredTemplate"));
			}
		}
	}

	/**
	 * Detaches a template parameter from the structured template that contains it.
	 */
	private static class RemoveTemplateParameterCommand extends AbstractTemplateElementRemoveCommand {
		public RemoveTemplateParameterCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
			super(context, difference);
		}

		protected void removeFromParent(Object parent, Object item) throws NdRomException {
			if((parent instanceof NdStructuredTemplate) && (item instanceof NdAbstractParameter)) {
				((NdPromTemplate) parent).removeParameter((NdAbstractParameter)item);
			} else {
				throw new NdRomException(NdStrings.getString("CannotDeleteParameterFromStructuredTemplate"));
			}
		}
	}

	private static class RemoveContentSectionCommand extends AbstractRemoveCommand
	{
		public RemoveContentSectionCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference)
		{
			super(context, difference);
		}

		protected Object calculateParent(Object item)
		{
			// Content sections name their template directly, so this command does not use the
			// template-element lookup.
			return ((NdContentSection) item).getTemplate();
		}

		protected void removeFromParent(Object parent, Object item) throws NdRomException
		{
			if ((parent instanceof NdStructuredTemplate) && (item instanceof NdContentSection)) {
				((NdStructuredTemplate) parent).removeContentSection((NdContentSection) item);
			} else {
			    throw new NdRomException(NdStrings.getString("CannotDeleteContentSectionFromStructuredTemplate"));
			}
		}
	}

	private static class RemoveStaticArgCommand extends AbstractRemoveCommand
	{
		public RemoveStaticArgCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
			super(context, difference);
		}

		protected Object calculateParent(Object item)
		{
			// A static argument uses its template parameter as its parent when it has one, and
			// falls back to its template otherwise. So an argument bound to a parameter is removed
			// from that parameter, and an unbound one from the valued template.
			NdTemplateElement parent = ((NdProviderStaticArg) item).getTemplateParameter();

			if (parent == null) {
				parent = (NdTemplateElement) ((NdProviderStaticArg) item).getTemplate();
			}

			return parent;
		}

		protected void removeFromParent(Object parent, Object item) throws NdRomException
		{
			// A null parent raises its own message. An item that is not a static argument leaves
			// both objects untouched and raises no exception.
			if (parent != null) {
				if (item instanceof NdProviderStaticArg) {
					NdProviderStaticArg staticArg = (NdProviderStaticArg) item;

					// Template parents drop the argument through removeArgument, while parameter
					// parents drop it through removeOverrideArgument.
					if (parent instanceof NdValuedTemplate) {
						((NdValuedTemplate) parent).removeArgument(staticArg);
					} else if (parent instanceof NdAbstractParameter) {
						((NdAbstractParameter) parent).removeOverrideArgument(staticArg);
					} else {
					    throw new NdRomException(NdStrings.getString("StaticArgNotRemoved"));
					}
				}
			} else {
			    throw new NdRomException(NdStrings.getString("NullParentRemovingStaticArg"));
			}
		}
	}

	private static class RemoveDynamicArgCommand extends AbstractRemoveCommand
	{
		public RemoveDynamicArgCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
			super(context, difference);
		}

		protected Object calculateParent(Object item) {
			// Dynamic arguments have only a parameter as parent. An argument with no template
			// parameter yields null, and a null parent makes removeFromParent throw.
			return ((NdProviderArg) item).getTemplateParameter();
		}

		protected void removeFromParent(Object parent, Object item) throws NdRomException {
			if (parent != null) {
				// An item that is not an NdProviderArg is skipped silently, as in the static
				// command.
				if (item instanceof NdProviderArg) {
					NdProviderArg dynamicArg = (NdProviderArg) item;

					if (parent instanceof NdAbstractParameter) {
						((NdAbstractParameter) parent).removeOverrideArgument(dynamicArg);
					} else {
					    throw new NdRomException(NdStrings.getString("DynamicArgNotRemoved"));
					}
				}
			} else {
			    throw new NdRomException(NdStrings.getString("NullParentRemovingDynamicArg"));
			}
		}
	}

	private static class RemoveInstantiationElementCommand extends AbstractRemoveCommand {
		public RemoveInstantiationElementCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
			super(context, difference);
		}

		protected Object calculateParent(Object item) {
			// The item's own parent link gives the parent; parent and item must both be
			// instantiation elements.
			return ((NdInstantiationElement) item).getParent();
		}

		protected void removeFromParent(Object parent, Object item) throws NdRomException {
			if ((parent instanceof NdInstantiationElement) && (item instanceof NdInstantiationElement)) {
				((NdInstantiationElement) parent).removeChild((NdInstantiationElement) item);
			} else {
				throw new NdRomException(NdStrings.getString("CannotDeleteInstantiationElementFromInstantiation"));
			}
		}
	}

	/**
	 * Inherits the parent lookup and the removal unchanged, so key -300 behaves exactly like the
	 * instantiation element keys.
	 */
	private static class RemoveNestedInstantiationCommand extends RemoveInstantiationElementCommand
	{
		public RemoveNestedInstantiationCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference) {
			super(context, difference);
		}
	}
	
	/**
	 * Used for types with no parent to edit. calculateParent yields null and removeFromParent
	 * ignores its arguments.
	 */
	private static class RemoveNoParentCommand extends AbstractRemoveCommand
	{
		public RemoveNoParentCommand( NdPromPatchContext context, NdPromDiffQueryDifference difference )	{
			super( context, difference); 
		}
			
		protected Object calculateParent(Object source) {
		    return null; 
		}
		
		protected void removeFromParent(Object parent, Object child) 
		{
		    // Do nothing
		}
		
	}

	private static class RemoveEntryCommand extends AbstractRemoveCommand
	{
		public RemoveEntryCommand(NdPromPatchContext context, NdPromDiffQueryDifference difference)
		{
			super(context, difference);
		}

		protected Object calculateParent(Object sourceElement) throws NdRomException
		{
			// The entry's parent directory is its parent, and the cast requires an NdPromEntry.
			return ((NdPromEntry) sourceElement).getParentDirectory();
		}

		protected void removeFromParent(Object trgParent, Object src2) throws NdRomException 
		{
			// The directory is only type-checked. The deletion is done on the entry itself through
			// RepositoryEntryUtil.deleteEntry, not through the directory object.
			if (trgParent instanceof NdRomMutableDirectory) {
                            RepositoryEntryUtil.deleteEntry((NdPromEntry)src2);
                        } else {
                            throw new NdRomException(NdStrings.getString("CannotDeleteEntryFromDirectory"));
                        } 
		}
	}
}
