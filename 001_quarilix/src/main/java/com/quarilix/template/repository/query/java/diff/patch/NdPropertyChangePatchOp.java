/*
 * Applies one property-level difference to a repository element by writing the value the
 * difference reports as "old" onto the difference's second target element. The constructor builds
 * a table from integer element keys to command objects, and getSpecializedCommandKey passes the
 * element key through unchanged, so the command chosen depends only on that key. Every command
 * runs the same execute path: it pulls an attribute name and value out of the difference, calls
 * its own applyChange, then asks the base class to save the target, sending any NdRomException to
 * the recoverable-error handler. Command subclasses form chains in which each level handles a few
 * attribute names and passes the rest up to its parent.
 */
package com.quarilix.template.repository.query.java.diff.patch;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.Nd6xReferenceFactory;
import com.quarilix.template.engine.NdAbstractParameter;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdStructuredTemplateArgument;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateParameter;
import com.quarilix.template.engine.NdTemplateParameterList;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.migration.MigrationHelper;
import com.quarilix.template.repository.objects.NdPromTextCapable;
import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.aai.NdPromAaiQuestionContent;
import com.quarilix.template.repository.objects.aai.NdPromAaiQuestionSetContent;
import com.quarilix.template.repository.objects.bom.NdPromExternalBomContent;
import com.quarilix.template.repository.objects.bom.NdPromProperty;
import com.quarilix.template.repository.objects.bom.NdPromSrlClassContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowAssignmentContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowConstructContentFactory;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecisionBranchContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowEventContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlowItemContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowInputTextContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowLoopContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowOutputContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflowContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowSubprocessContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowTaskContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowVariableContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstructContentFactory;
import com.quarilix.template.repository.objects.rules.NdPromSrlEntityContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlEventRuleContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctionContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctionalContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericTypeContentUtil;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObjectContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameterContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlPatternContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlPriorityTextContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlPropertyContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlReasonCodeContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlTemporalConstraintsContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlTypedEntityContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableContent;
import com.quarilix.template.repository.query.NdRomQueryRuntimeException;
import com.quarilix.template.repository.query.java.diff.NdPromAbstractDiffQueryDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryManagementPropertyModified;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryStructuredDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryValuedDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryXmlValuedDifference;
import com.quarilix.util.NdBaseObject;

import java.util.Hashtable;

/**
 * Patch operation for property changes, selected through isDifferenceValid and a command table
 * keyed by element type; the actual edits live entirely in the nested command classes below.
 */
public class NdPropertyChangePatchOp extends NdAbstractPatchOp {

	/**
	 * Builds one command instance per table key, all bound to the same patch context and
	 * difference, so whichever command the base class picks already knows which difference it is
	 * applying.
	 */
	NdPropertyChangePatchOp(
		NdPromPatchContext a_patchContext,
		NdPromDiffQueryDifference a_difference) {
		
		// The third argument is passed straight to NdAbstractPatchOp and is not used anywhere else
		// in this class.
		super(a_patchContext, a_difference, 2);
		
		/* create command table and add commands */

		Hashtable tbl = new Hashtable();

		// Keys are boxed Integers, so the base class has to look them up with Integer values such
		// as the one getSpecializedCommandKey returns. A key with no entry here has no command in
		// this table.
		tbl.put(new Integer(-203), new AaiQuestionCommand(a_patchContext, a_difference));
		tbl.put(new Integer(33), new AaiQuestionSetCommand(a_patchContext, a_difference));
		tbl.put(new Integer(51), new RulesProjectCommand(a_patchContext, a_difference));
		tbl.put(new Integer(11), new EventRuleCommand(a_patchContext, a_difference));
		tbl.put(new Integer(12), new FunctionalCommand(a_patchContext, a_difference));
		// Keys 12 and 16 share FunctionalCommand, so both element kinds must be
		// NdPromSrlFunctionalContent for the cast in FunctionalCommand.applyChange to succeed.
		tbl.put(new Integer(16), new FunctionalCommand(a_patchContext, a_difference));
		tbl.put(new Integer(18), new ClassCommand(a_patchContext, a_difference));
		tbl.put(new Integer(13), new TypedEntityCommand(a_patchContext, a_difference));
		tbl.put(new Integer(-204), new ParameterCommand(a_patchContext, a_difference));
		tbl.put(new Integer(14), new PatternCommand(a_patchContext, a_difference));
		tbl.put(new Integer(201), new PropertyCommand(a_patchContext, a_difference));
		tbl.put(new Integer(-202), new ReasonCodeCommand(a_patchContext, a_difference));
		tbl.put(new Integer(34), new EntityCommand(a_patchContext, a_difference));
		tbl.put(new Integer(15), new RuleCommand(a_patchContext, a_difference));
		tbl.put(new Integer(17), new VariableCommand(a_patchContext, a_difference));
		// Keys 123, -201, -205 and -206 map to NoOpCommand. These differences are accepted,
		// nothing is written to the target, and execute still runs the autosave step.
		tbl.put(new Integer(123), new NoOpCommand(a_patchContext, a_difference));
		tbl.put(new Integer(-201), new NoOpCommand(a_patchContext, a_difference));
		tbl.put(new Integer(-205), new NoOpCommand(a_patchContext, a_difference));
		tbl.put(new Integer(-206), new NoOpCommand(a_patchContext, a_difference));
		// Keys 122 and 124 both go to ExternalClassNameCommand, which accepts only a ClassName
		// change on an NdExternalClass and throws for anything else.
		tbl.put(new Integer(122), new ExternalClassNameCommand(a_patchContext, a_difference));
		tbl.put(new Integer(124), new ExternalClassNameCommand(a_patchContext, a_difference));
		tbl.put(new Integer(32), new RuleflowCommand(a_patchContext, a_difference));
		tbl.put(new Integer(-207), new AssignmentCommand(a_patchContext, a_difference));
		tbl.put(new Integer(-210), new DecisionBranchCommand(a_patchContext, a_difference));
		// FlowItemCommand serves keys -209 and -212. It handles only the Comment attribute,
		// whereas the Loop, Subprocess and Task subclasses registered nearby add attributes of
		// their own.
		tbl.put(new Integer(-209), new FlowItemCommand(a_patchContext, a_difference));
		tbl.put(new Integer(-211), new EventCommand(a_patchContext, a_difference));
		tbl.put(new Integer(-212), new FlowItemCommand(a_patchContext, a_difference));
		tbl.put(new Integer(-214), new LoopCommand(a_patchContext, a_difference));
		tbl.put(new Integer(-215), new OutputCommand(a_patchContext, a_difference));
		tbl.put(new Integer(-216), new SubprocessCommand(a_patchContext, a_difference));
		tbl.put(new Integer(-217), new TaskCommand(a_patchContext, a_difference));	
		tbl.put(new Integer(-218), new FlowVariableCommand(a_patchContext, a_difference));
		// RuleBodyCommand ignores the attribute name and value. It regenerates the body text from
		// the first target element and stores it on the parent difference's second target.
		tbl.put(new Integer(-200), new RuleBodyCommand(a_patchContext, a_difference));
		
		// Unlike ValuedInstanceCommand, this command tolerates targets that are not
		// NdValuedInstance and leaves them untouched.
		tbl.put(new Integer(-300), new ConditionalValuedCommand(a_patchContext, a_difference));
		
		tbl.put(new Integer(-104), new ValuedInstanceCommand(a_patchContext, a_difference));
		
		/*
		 * Template commands.	
		 */		
		tbl.put(new Integer(-10), new StructuredTemplateCommand(a_patchContext, a_difference));
		// Template commands store the raw attribute string on the target. They do not go through
		// toTextContent, so an empty string stays empty rather than becoming null.
		tbl.put(new Integer(-11), new ValuedTemplateCommand(a_patchContext, a_difference));
		
		tbl.put(new Integer(-13), new TemplateParameterCommand(a_patchContext, a_difference));
		// ParameterListCommand extends TemplateParameterCommand, which extends
		// ParameterBaseCommand. A parameter-list difference can therefore also change SourceName,
		// Comment, IdeName, DisplayName and TemplateReference through the super calls.
		tbl.put(new Integer(-14), new ParameterListCommand(a_patchContext, a_difference));
		tbl.put(new Integer(-15), new ArgumentCommand(a_patchContext, a_difference));
		tbl.put(new Integer(-16), new ParameterBaseCommand(a_patchContext, a_difference));
		tbl.put(new Integer(-12), new ContentSectionCommand(a_patchContext, a_difference));
		
		// The table is handed to the base class, which does the dispatch. Commands added after
		// this call would not be seen.
		setCommandTable(tbl);
	}
	
	/**
	 * Only differences whose type code is 3 are handled by this operation. Every other type is
	 * rejected here before any command is chosen.
	 */
	protected boolean isDifferenceValid(NdPromDiffQueryDifference a_difference) {
		return a_difference.getDifferenceType() == 3;
	}
	
	/**
	 * The target version and the difference object are ignored and the element key is returned
	 * unchanged. For example, key 15 always selects RuleCommand, whatever version is being
	 * patched.
	 */
	protected Integer getSpecializedCommandKey(Object a_difference, int a_targetVersion, Integer a_elementKey) {
		/*
		 * Returns the element key unchanged.
		 */ 
		return a_elementKey;
	}
	
	
	/**
	 * Template-method base for every command in this file: execute extracts the attribute name and
	 * value, and each subclass implements only applyChange for its own content type.
	 */
	private abstract static class AbstractPropertyChangeCommand extends NdPromPatchOpCommand {
		
		public AbstractPropertyChangeCommand(
			NdPromPatchContext a_patchContext,
			NdPromDiffQueryDifference a_difference) {
			super(a_patchContext, a_difference);
		}
		
		/**
		 * Receives the second target element of the difference, the attribute name (null unless
		 * the difference is a valued difference) and the old value to write. Implementations cast
		 * the target to the content type their table key implies.
		 */
		protected abstract void applyChange(Object targetElement, String attrName, String attrValue) throws NdRomException;
		
		/**
		 * Maps both null and the empty string to null before building text content. For example,
		 * "" and null both yield createTextContent(null), while "abc" yields
		 * createTextContent("abc"). A cleared value therefore reaches the target as null text
		 * rather than as empty text.
		 */
		protected NdPromTextContent toTextContent(String attrValue) {
			return MigrationHelper.createTextContent(attrValue != null ? attrValue.length() > 0 ? attrValue : null : null);
		}
		
		protected Object calculateParent(Object a_difference) {
			throw new NdRomQueryRuntimeException("NOT IMPLEMENTED");
		}

		/**
		 * The value always comes from the old side of the difference and is written onto
		 * getTargetElement2. Which fields get filled depends on the concrete difference class, and
		 * the instanceof checks below run in a fixed order.
		 */
		public void execute() {
			NdPromDiffQueryDifference diff = getDifference();
			Object targetElement = diff.getTargetElement2();
			String attrName = null;
			String attrValue = null;
			// A valued difference supplies both the attribute name and its old value. It is the
			// only branch that sets attrName.
			if(diff instanceof NdPromDiffQueryValuedDifference) {
				NdPromDiffQueryValuedDifference vDiff = (NdPromDiffQueryValuedDifference)diff;
				attrValue = vDiff.getOldAttributeValue();
				attrName = vDiff.getAttributeName();
			}
			else if(diff instanceof NdPromDiffQueryManagementPropertyModified) {
				// A management-property difference supplies only a value. attrName stays null
				// here, so commands that choose by name receive null.
				NdPromDiffQueryManagementPropertyModified mpmpDiff = (NdPromDiffQueryManagementPropertyModified)diff;
				attrValue = mpmpDiff.getOldManagmentPropertyValue();
			}
			else if (diff instanceof NdPromDiffQueryXmlValuedDifference) {
				// For an XML-valued difference the value is read from the first target element,
				// and only when that element is an NdValuedInstance. Otherwise attrValue stays
				// null and applyChange is still called with nulls.
				Object node = ((NdPromDiffQueryXmlValuedDifference)diff).getTargetElement1();
				if (node instanceof NdValuedInstance) {
					attrValue = ((NdValuedInstance)node).getValue();
				}
			}
			try {
				// applyChange runs before the autosave step, so the target is saved only after the
				// new value has been set. If applyChange throws NdRomException, the save is
				// skipped.
				applyChange(targetElement, attrName, attrValue);
				/*
				 * Save the target if autosave applies.
				 */
				saveTargetIfAutosave(targetElement, diff);
			}
			catch(NdRomException aqe) {
				// Only NdRomException is caught. Unchecked failures such as a
				// NumberFormatException from Integer.valueOf or a ClassCastException from a
				// subclass cast propagate out of execute.
				handleRecoverableException(aqe);
			}
		}
	}
	
	/*
	 * Entity Command
	 */
	private static class EntityCommand extends AbstractPropertyChangeCommand {
		/**
		 * Base for rule-language entity commands. Its applyChange handles only Comment and ignores
		 * every other attribute name, so subclasses that fall through to it drop unknown names
		 * without error.
		 */
		public EntityCommand(
			NdPromPatchContext a_patchContext,
			NdPromDiffQueryDifference a_difference) {
			
			super(a_patchContext, a_difference);
		}

		
		/**
		 * The target is cast only inside the Comment branch, so a target of the wrong type is
		 * noticed only when a Comment change arrives.
		 */
		protected void applyChange(Object a_object, String a_attrName, String a_attrValue) {
			if(NdBaseObject.areEqual(a_attrName, "Comment")) {
				((NdPromSrlEntityContent)a_object).setCommentContent(toTextContent(a_attrValue));
			}
		}
	}
	
	
	private static class TypedEntityCommand extends EntityCommand {
		/**
		 * Adds the Type attribute, parsed into generic-type content by convertFromString. Other
		 * names go to EntityCommand. EventRuleCommand, PatternCommand and VariableCommand build on
		 * this class.
		 */
		public TypedEntityCommand(
			NdPromPatchContext a_patchContext,
			NdPromDiffQueryDifference a_difference) {
			super(a_patchContext, a_difference);
		}

	
		protected void applyChange(Object a_object, String a_attrName, String a_attrValue) {
			if(NdBaseObject.areEqual(a_attrName, "Type")) {
				((NdPromSrlTypedEntityContent)a_object).setSrlGenericTypeContent(NdPromSrlGenericTypeContentUtil.convertFromString(a_attrValue));
			}
			else {
				super.applyChange(a_object, a_attrName, a_attrValue);
			}
		}
	}
	
	private static class FunctionalCommand extends EntityCommand {
		/**
		 * Covers both functional keys. Type becomes generic-type content, FunctionalExecutionMode
		 * becomes text content, and Comment and everything else fall back to EntityCommand.
		 */
		public FunctionalCommand(
			NdPromPatchContext a_patchContext,
			NdPromDiffQueryDifference a_difference) {
			super(a_patchContext, a_difference);
		}

	
		protected void applyChange(Object a_object, String a_attrName, String a_attrValue) {
			// The cast happens before any name check, so every change routed here needs an
			// NdPromSrlFunctionalContent target, even one that ends up in the Comment branch.
			NdPromSrlFunctionalContent target = (NdPromSrlFunctionalContent)a_object;
			if(NdBaseObject.areEqual(a_attrName, "Type")) {
				target.setSrlGenericTypeContent(NdPromSrlGenericTypeContentUtil.convertFromString(a_attrValue));
			}
			else if(NdBaseObject.areEqual(a_attrName, "FunctionalExecutionMode")) {
				target.setFunctionalExecutionModeContent(toTextContent(a_attrValue));
			}
			else {
				super.applyChange(a_object, a_attrName, a_attrValue);
			}
		}
	}
	
	/*
	 * Aai Question Command
	 */
	private static class AaiQuestionCommand extends AbstractPropertyChangeCommand {
		/**
		 * Question content: the prompt is set on the question itself, while the class name and
		 * property name are set on the nested object returned by getAaiClassPropertyContent.
		 */
		public AaiQuestionCommand(
			NdPromPatchContext a_patchContext,
			NdPromDiffQueryDifference a_difference) {
			super(a_patchContext, a_difference);
		}

		
		/**
		 * Attribute names other than the three listed are ignored without error.
		 */
		protected void applyChange(Object a_object, String a_attrName, String a_attrValue) {
			NdPromAaiQuestionContent target = (NdPromAaiQuestionContent)a_object;
			if(NdBaseObject.areEqual(a_attrName, "QuestionPrompt")) {
				target.setPromptContent(toTextContent(a_attrValue));
			}
			else if(NdBaseObject.areEqual(a_attrName, "QuestionClassName")) {
				// Assumes getAaiClassPropertyContent returns an object on the target. The
				// class-name and property-name changes edit that object in place rather than
				// replacing it.
				target.getAaiClassPropertyContent().setClassNameContent(toTextContent(a_attrValue));
			}
			else if(NdBaseObject.areEqual(a_attrName, "QuestionPropertyName")) {
				target.getAaiClassPropertyContent().setPropertyNameContent(toTextContent(a_attrValue));
			}
		}
	}
	
	private static class AaiQuestionSetCommand extends AbstractPropertyChangeCommand {
		/**
		 * Question sets support only Comment. Any other attribute leaves the target unchanged.
		 */
		public AaiQuestionSetCommand(
			NdPromPatchContext a_patchContext,
			NdPromDiffQueryDifference a_difference) {
			super(a_patchContext, a_difference);
		}

		
		protected void applyChange(Object a_object, String a_attrName, String a_attrValue) {
			if(NdBaseObject.areEqual(a_attrName, "Comment")) {
				((NdPromAaiQuestionSetContent)a_object).setCommentContent(toTextContent(a_attrValue));
			}
		}
	}
	
	/*
	 * Rules Project Command
	 */
	private static class RulesProjectCommand extends AbstractPropertyChangeCommand {
		/**
		 * Project-level changes. Comment is stored as a plain string on the project attributes,
		 * and FilterLocation is rebuilt through NdLocationFactory, whose NdRomException reaches
		 * execute's handler.
		 */
		public RulesProjectCommand(
			NdPromPatchContext a_patchContext,
			NdPromDiffQueryDifference a_difference) {
			super(a_patchContext, a_difference);
		}

		
		/**
		 * Neither branch converts empty strings to null, unlike the text-content commands; an
		 * empty comment is stored as given.
		 */
		protected void applyChange(Object a_object, String a_attrName, String a_attrValue) throws NdRomException {
			if(NdBaseObject.areEqual(a_attrName, "Comment")) {
				((NdPromRulesProject)a_object).getProjectAttributes().setComment(a_attrValue);
			}
			else if(NdBaseObject.areEqual(a_attrName, "FilterLocation")) {
				((NdPromRulesProject)a_object).setFilterLocation(NdLocationFactory.createLocation(a_attrValue));
			}
		}
	}
				
	
	/*
	 * Event Rule Command
	 */
	private static class EventRuleCommand extends TypedEntityCommand {
		
		/**
		 * Event rules add ClassName, PropertyName, FunctionalExecutionMode and EventType on top of
		 * the Type and Comment handling inherited from TypedEntityCommand.
		 */
		public EventRuleCommand(
			NdPromPatchContext a_patchContext,
			NdPromDiffQueryDifference a_difference) {
			super(a_patchContext, a_difference);
		}

		
		/**
		 * Only event types 5 and 6 take the plain PropertyName path when the target has no
		 * property name yet.
		 */
		private boolean isSpecialEventType(int a_type) {
			if((a_type == 5) || (a_type == 6)) {
				return true;
			}
			return false;
		}
		
		/**
		 * Linear scan that returns the first valued difference whose attribute name equals
		 * a_attributeName, or null when none matches or the array is empty. a_attributeName must
		 * be non-null because equals is called on it.
		 */
		private NdPromDiffQueryDifference findValuedDifference(NdPromDiffQueryDifference[] a_differences, String a_attributeName) {
			NdPromDiffQueryDifference found = null;
			for(int idx = 0; idx < a_differences.length; idx++) {
				if(a_differences[idx] instanceof NdPromDiffQueryValuedDifference) {
					NdPromDiffQueryValuedDifference vDif = (NdPromDiffQueryValuedDifference)a_differences[idx];
					if(a_attributeName.equals(vDif.getAttributeName())) {
						found = vDif;
						break;
					}
				}
			}
			return found;
		}

		/**
		 * The cast happens before dispatch, so every change routed here needs an
		 * NdPromSrlEventRuleContent target.
		 */
		protected void applyChange(Object a_object, String a_attrName, String a_attrValue) {
			NdPromSrlEventRuleContent target = (NdPromSrlEventRuleContent)a_object;
			if(NdBaseObject.areEqual(a_attrName, "ClassName")) {
				target.setClassNameContent(toTextContent(a_attrValue));
			}
			else if(NdBaseObject.areEqual(a_attrName, "PropertyName")) {
				/*
				 * special handling for property name.
				 */
				if(target.getPropertyNameContent() == null && !isSpecialEventType(target.getEventType())) {
					// The parent is assumed to be a structured difference whose children are the
					// sibling changes of the same element. The cast fails if the difference has no
					// such parent.
					NdPromDiffQueryStructuredDifference sDiff = (NdPromDiffQueryStructuredDifference)((NdPromAbstractDiffQueryDifference)getDifference()).getParent();
					// A property name can only be set on this kind of event rule together with a
					// matching event type, so the sibling EventType change is looked up and
					// applied first. For example, siblings holding EventType with old value "3"
					// set the event type to 3, and then the property name is written.
					NdPromDiffQueryDifference found = findValuedDifference(sDiff.getDifferences(), "EventType");
					// If no sibling EventType difference exists, nothing is written and the
					// PropertyName change is dropped.
					if(found != null && found instanceof NdPromDiffQueryValuedDifference) {
						target.setEventType(Integer.valueOf(((NdPromDiffQueryValuedDifference)found).getOldAttributeValue()));
						target.setPropertyNameContent(toTextContent(a_attrValue));
					}
				}
				else {
					target.setPropertyNameContent(toTextContent(a_attrValue));
				}
			}
			else if(NdBaseObject.areEqual(a_attrName, "FunctionalExecutionMode")) {
				target.setFunctionalExecutionModeContent(toTextContent(a_attrValue));
			}
			else if(NdBaseObject.areEqual(a_attrName, "EventType")) {
				// Integer.valueOf expects a decimal string. A null or non-numeric value throws
				// NumberFormatException, which execute does not catch.
				target.setEventType(Integer.valueOf(a_attrValue));
			}
			else {
				super.applyChange(a_object, a_attrName, a_attrValue);
			}
		}
	}	
	
	
	/*
	 * Pattern Command
	 */
	private static class PatternCommand extends TypedEntityCommand {
		/**
		 * Patterns add Collection and Constraint, each rebuilt through the construct factory from
		 * the old value string. Type and Comment go up the TypedEntityCommand chain.
		 */
		public PatternCommand(
			NdPromPatchContext a_patchContext,
			NdPromDiffQueryDifference a_difference) {
			super(a_patchContext, a_difference);
		}

		
		protected void applyChange(Object a_object, String a_attrName, String a_attrValue) {
			// Casts before dispatch, so every change routed here needs an NdPromSrlPatternContent
			// target.
			NdPromSrlPatternContent target = (NdPromSrlPatternContent)a_object;
			if(NdBaseObject.areEqual(a_attrName, "Collection")) {
				target.setSrlCollectionContent(NdPromSrlConstructContentFactory.newSrlCollectionContent(a_attrValue));
			}
			else if(NdBaseObject.areEqual(a_attrName, "Constraint")) {
				target.setSrlConstraintContent(NdPromSrlConstructContentFactory.newSrlConstraintContent(a_attrValue));
			}
			else {
				super.applyChange(a_object, a_attrName, a_attrValue);
			}
		}
	}
	
	/*
	 * Variable Command
	 */
	private static class VariableCommand extends TypedEntityCommand {
		/**
		 * Variables add InitialValue, which MigrationHelper turns into initial-value content.
		 * Everything else is handled as for a typed entity.
		 */
		public VariableCommand(
			NdPromPatchContext a_patchContext,
			NdPromDiffQueryDifference a_difference) {
			super(a_patchContext, a_difference);
		}

		
		protected void applyChange(Object a_object, String a_attrName, String a_attrValue) {
			if(NdBaseObject.areEqual(a_attrName, "InitialValue")) {
				((NdPromSrlVariableContent)a_object).setSrlInitialValueContent(MigrationHelper.createInitialValueContent(a_attrValue));
			}
			else {
				super.applyChange(a_object, a_attrName, a_attrValue);
			}
		}
	}	

	
	/*
	 * Ruleflow Command
	 */
	private static class RuleflowCommand extends AbstractPropertyChangeCommand {
		/**
		 * Ruleflows support Comment, stored as text content, and FlowAbort, rebuilt through the
		 * flow construct factory. Other names are ignored.
		 */
		public RuleflowCommand(
			NdPromPatchContext a_patchContext,
			NdPromDiffQueryDifference a_difference) {
			super(a_patchContext, a_difference);
		}

		
		protected void applyChange(Object a_object, String a_attrName, String a_attrValue) {
			NdPromFlowRuleflowContent target = (NdPromFlowRuleflowContent)a_object;
			if(NdBaseObject.areEqual(a_attrName, "Comment")) {
				target.setCommentContent(toTextContent(a_attrValue));
			}
			else if(NdBaseObject.areEqual(a_attrName, "FlowAbort")) {
				target.setFlowAbortContent(NdPromFlowConstructContentFactory.newFlowAbortContent(a_attrValue));
			}
		}
	}
	
	/*
	 * Reason Code
	 */
	private static class ReasonCodeCommand extends AbstractPropertyChangeCommand {
		/**
		 * Reason codes take code, message and name as text content, so an empty old value clears
		 * the field to null. Unrecognised names fall through without any change.
		 */
		public ReasonCodeCommand(
			NdPromPatchContext a_patchContext,
			NdPromDiffQueryDifference a_difference) {
			super(a_patchContext, a_difference);
		}

		
		protected void applyChange(Object a_object, String a_attrName, String a_attrValue) {
			NdPromSrlReasonCodeContent target = (NdPromSrlReasonCodeContent)a_object;
			if(NdBaseObject.areEqual(a_attrName, "ReasonCodeCode")) {
				target.setCodeContent(toTextContent(a_attrValue));
			}
			else if(NdBaseObject.areEqual(a_attrName, "ReasonCodeMessage")) {
				target.setMessageContent(toTextContent(a_attrValue));
			}
			else if(NdBaseObject.areEqual(a_attrName, "ReasonCodeName")) {
				target.setNameContent(toTextContent(a_attrValue));
			}
			else if(NdBaseObject.areEqual(a_attrName, "ReasonCodeRank")) {
				// rank changes are ignored
			}
		}
	}
	
	/*
	 * Parameter
	 */
	private static class ParameterCommand extends AbstractPropertyChangeCommand {
		/**
		 * Rule parameters support Comment and ParameterType. ParameterType is parsed the same way
		 * as Type in TypedEntityCommand, but this class does not extend it.
		 */
		public ParameterCommand(
			NdPromPatchContext a_patchContext,
			NdPromDiffQueryDifference a_difference) {
			super(a_patchContext, a_difference);
		}

	
		protected void applyChange(Object a_object, String a_attrName, String a_attrValue) {
			NdPromSrlParameterContent target = (NdPromSrlParameterContent)a_object;
			if(NdBaseObject.areEqual(a_attrName, "Comment")) {
				target.setCommentContent(toTextContent(a_attrValue));
			}
			else if(NdBaseObject.areEqual(a_attrName, "ParameterType")) {
				target.setSrlGenericTypeContent(NdPromSrlGenericTypeContentUtil.convertFromString(a_attrValue));
			}
		}
	}
	
	/*
	 * Property
	 */
	private static class PropertyCommand extends AbstractPropertyChangeCommand {
		/**
		 * Property types can arrive on either a rule-language property content or a BOM property.
		 * Both paths end in applyPropertyType.
		 */
		public PropertyCommand(
			NdPromPatchContext a_patchContext,
			NdPromDiffQueryDifference a_difference) {
			super(a_patchContext, a_difference);
		}
		
		/**
		 * Overridable hook that isolates how the type string is turned into generic-type content.
		 */
		protected void applyPropertyType(NdPromSrlPropertyContent a_target, String a_attrValue) {
			a_target.setSrlGenericTypeContent(NdPromSrlGenericTypeContentUtil.convertFromString(a_attrValue));			
		}
		
		/**
		 * Only PropertyType is handled. If the target is neither supported type, the change is
		 * dropped with no error.
		 */
		protected void applyChange(Object a_object, String a_attrName, String a_attrValue) {
			if(NdBaseObject.areEqual(a_attrName, "PropertyType")) {
				if(a_object instanceof NdPromSrlPropertyContent) {
					applyPropertyType((NdPromSrlPropertyContent)a_object, a_attrValue);
				}
				else if(a_object instanceof NdPromProperty) {
					// For an NdPromProperty, the type is written to its associated content, which
					// must be an NdPromSrlPropertyContent for the cast to succeed.
					applyPropertyType((NdPromSrlPropertyContent)((NdPromProperty)a_object).getAssociatedContent(), a_attrValue);
				}
				
			}
		}
	}

	
	/*
	 * Rule Command
	 */
	private static class RuleCommand extends EntityCommand {
		/**
		 * Rules extend EntityCommand, not TypedEntityCommand, so here Type means execution mode.
		 * The remaining attributes edit the optional priority and temporal-constraint
		 * sub-contents, creating them only when a non-empty value needs a home.
		 */
		public RuleCommand(
			NdPromPatchContext a_patchContext,
			NdPromDiffQueryDifference a_difference) {
			super(a_patchContext, a_difference);
		}
		
		/**
		 * Sets only the immediate flag. With no priority content, one is created only when the
		 * value matches the localized "Immediate" string, because a non-immediate priority needs
		 * no content. With existing content, the flag is set to whether the value matches.
		 */
		private void applyPriorityType(String a_attrValue, NdPromSrlRuleContent target) {
			if(target.getSrlPriorityContent() == null) {
				if(NdBaseObject.areEqual(a_attrValue, NdStrings.getString("Immediate"))) {
					// create priority content.
					NdPromSrlPriorityTextContent srlPriority = NdPromSrlConstructContentFactory.newSrlPriorityContent();
					srlPriority.setImmediate(true);
					target.setSrlPriorityContent(srlPriority);
				}
			}
			else {
				// Any value other than the localized "Immediate" string, including null, turns the
				// flag off on existing priority content.
				if(NdBaseObject.areEqual(a_attrValue, NdStrings.getString("Immediate"))) {
					target.getSrlPriorityContent().setImmediate(true);
				}
				else {
					target.getSrlPriorityContent().setImmediate(false);
				}
			}			
		}
		
		/**
		 * A non-empty level always produces fresh priority content from the string. An empty or
		 * null level on existing content removes the whole priority content.
		 */
		private void applyPriorityLevel(String a_attrValue, NdPromSrlRuleContent target) {
			if(target.getSrlPriorityContent() == null) {
				if(a_attrValue != null && a_attrValue.length() > 0) {
					// create priority content.
					target.setSrlPriorityContent(NdPromSrlConstructContentFactory.newSrlPriorityContent(a_attrValue));
				}
			}
			else {
				NdPromSrlPriorityTextContent priorityContent = target.getSrlPriorityContent();
				if(a_attrValue != null && a_attrValue.length() > 0) {
					// The replacement content carries over the old immediate flag. For example,
					// existing content with immediate true and a new level "5" gives content built
					// from "5" with immediate still true.
					NdPromSrlPriorityTextContent srlPriority = NdPromSrlConstructContentFactory.newSrlPriorityContent(a_attrValue);
					srlPriority.setImmediate(priorityContent.getImmediate());
					target.setSrlPriorityContent(srlPriority);					
				}
				else {
					// Removing the content also discards any immediate flag it held.
					target.setSrlPriorityContent(null);
				}
			}
		}
		
		/**
		 * A new temporal-constraints container is created only for a non-empty value. An existing
		 * container is updated in place, and toTextContent turns an empty value into null, which
		 * clears the from-constraint while keeping the container.
		 */
		private void applyTemporalFrom(String a_attrValue, NdPromSrlRuleContent target) {
			if(target.getSrlTemporalConstraintsContent() == null) {
				if(a_attrValue != null && a_attrValue.length() > 0) {
					NdPromSrlTemporalConstraintsContent srlTemporalConstraints = NdPromSrlConstructContentFactory.newSrlTemporalConstraintsContent();
					srlTemporalConstraints.setTemporalFromConstraintContent(toTextContent(a_attrValue));
					target.setSrlTemporalConstraintsContent(srlTemporalConstraints);
				}
			}
			else {
				target.getSrlTemporalConstraintsContent().setTemporalFromConstraintContent(toTextContent(a_attrValue));
			}
		}
		
		/**
		 * Same pattern as applyTemporalFrom, applied to the to-constraint.
		 */
		private void applyTemporalTo(String a_attrValue, NdPromSrlRuleContent target) {
			if(target.getSrlTemporalConstraintsContent() == null) {
				if(a_attrValue != null && a_attrValue.length() > 0) {
					NdPromSrlTemporalConstraintsContent srlTemporalConstraints = NdPromSrlConstructContentFactory.newSrlTemporalConstraintsContent();
					srlTemporalConstraints.setTemporalToConstraintContent(toTextContent(a_attrValue));
					target.setSrlTemporalConstraintsContent(srlTemporalConstraints);
				}
			}
			else {
				target.getSrlTemporalConstraintsContent().setTemporalToConstraintContent(toTextContent(a_attrValue));
			}
		}
		
		/**
		 * Boolean.valueOf returns true only for "true" in any letter case. "yes", for example,
		 * gives false. On an existing container an empty value resets everyday to false, and with
		 * no container an empty value creates nothing.
		 */
		private void applyEveryday(String a_attrValue, NdPromSrlRuleContent target) {
			if(target.getSrlTemporalConstraintsContent() == null) {
				if(a_attrValue != null && a_attrValue.length() > 0) {
					NdPromSrlTemporalConstraintsContent srlTemporalConstraints = NdPromSrlConstructContentFactory.newSrlTemporalConstraintsContent();
					srlTemporalConstraints.setEveryday(Boolean.valueOf(a_attrValue));
					target.setSrlTemporalConstraintsContent(srlTemporalConstraints);
				}
			}
			else {
				if(a_attrValue != null && a_attrValue.length() > 0) {
					target.getSrlTemporalConstraintsContent().setEveryday(Boolean.valueOf(a_attrValue));
				}
				else {
					target.getSrlTemporalConstraintsContent().setEveryday(false);
				}
			}
		}
				
		/**
		 * The cast happens first, so every change routed here needs an NdPromSrlRuleContent
		 * target. Comment and unknown names go to EntityCommand.
		 */
		protected void applyChange(Object a_object, String a_attrName, String a_attrValue) {
			NdPromSrlRuleContent target = (NdPromSrlRuleContent)a_object;
			if(NdBaseObject.areEqual(a_attrName, "Type")) {
				target.setExecutionModeContent(toTextContent(a_attrValue));
			}
			else if(NdBaseObject.areEqual(a_attrName, "PriorityType")) {
				applyPriorityType(a_attrValue, target);
			}
			else if(NdBaseObject.areEqual(a_attrName, "PriorityLevel")) {
				applyPriorityLevel(a_attrValue, target);
			}
			else if(NdBaseObject.areEqual(a_attrName, "TemporalFromConstraint")) {
				applyTemporalFrom(a_attrValue, target);
			}
			else if(NdBaseObject.areEqual(a_attrName, "TemporalToConstraint")) {
				applyTemporalTo(a_attrValue, target);
			}
			else if(NdBaseObject.areEqual(a_attrName, "Everyday")) {
				applyEveryday(a_attrValue, target);
			}
			else {
				super.applyChange(a_object, a_attrName, a_attrValue);
			}
		}
	}	
	
	/*
	 * Class Command
	 */
	private static class ClassCommand extends EntityCommand {
		/**
		 * Classes map Type to the superclass type rather than the class's own generic type.
		 * Comment goes to EntityCommand.
		 */
		public ClassCommand(
			NdPromPatchContext a_patchContext,
			NdPromDiffQueryDifference a_difference) {
			super(a_patchContext, a_difference);
		}
		
		protected void applyChange(Object a_object, String a_attrName, String a_attrValue) {
			if(NdBaseObject.areEqual(a_attrName, "Type")) {
				((NdPromSrlClassContent)a_object).setSuperclassTypeContent(NdPromSrlGenericTypeContentUtil.convertFromString(a_attrValue));
			}
			else {
				super.applyChange(a_object, a_attrName, a_attrValue);
			}
		}
	}
	
	/*
	 * No Op Command
	 */
	private static class NoOpCommand extends AbstractPropertyChangeCommand {
		/**
		 * Empty applyChange: keys mapped here accept the difference without changing the target.
		 */
		public NoOpCommand(
			NdPromPatchContext a_patchContext,
			NdPromDiffQueryDifference a_difference) {
			super(a_patchContext, a_difference);
		}
		
		protected void applyChange(Object a_object, String a_attrName, String a_attrValue) {
		}
	}
	
	/*
	 * External Class Name Command
	 */
	private static class ExternalClassNameCommand extends AbstractPropertyChangeCommand {
		/**
		 * Renames an external class by locating the external BOM difference above this one and
		 * letting NdExternalBomModifier apply the rename between its two BOM contents.
		 */
		public ExternalClassNameCommand(
			NdPromPatchContext a_patchContext,
			NdPromDiffQueryDifference a_difference) {
			super(a_patchContext, a_difference);
		}
		
		/**
		 * Walks up the parent chain recursively and returns the first ancestor whose unwrapped
		 * first target is external BOM content. It returns null when the root is reached without a
		 * match. Each parent must be an NdPromAbstractDiffQueryDifference for the next step's cast
		 * to succeed.
		 */
		protected NdPromDiffQueryDifference findParentExternalDifference(NdPromAbstractDiffQueryDifference a_difference) {
			NdPromDiffQueryDifference parent = a_difference.getParent();
			if(parent != null) {
				Object targetContent = NdAbstractPatchOp.unwrapContent(parent.getTargetElement1());
				if(targetContent instanceof NdPromExternalBomContent) {
					return parent;
				}
				else {
					return findParentExternalDifference((NdPromAbstractDiffQueryDifference)parent);
				}
			}
			return null;
		}
		
		protected void applyChange(Object a_object, String a_attrName, String a_attrValue) throws NdRomException {
			// Anything other than a ClassName change on an NdExternalClass throws. execute then
			// reports it through handleRecoverableException instead of applying it.
			if((a_object instanceof NdExternalClass) && (NdBaseObject.areEqual(a_attrName, "ClassName"))) {
				NdPromDiffQueryDifference difference = findParentExternalDifference((NdPromAbstractDiffQueryDifference)getDifference());
				// If no external BOM ancestor is found, the method returns without changing
				// anything and without an error.
				if(difference != null) {
					// The modifier is built from both sides of the ancestor difference. A null
					// modifier means these two BOMs cannot be reconciled, and the rename is
					// reported as an NdRomException.
					NdExternalBomModifier modifier = NdExternalBomModifier.createExternalBomModifier(
						(NdPromExternalBomContent)NdAbstractPatchOp.unwrapContent(difference.getTargetElement1()),
						(NdPromExternalBomContent)NdAbstractPatchOp.unwrapContent(difference.getTargetElement2()));
					if(modifier != null) {
						modifier.changeName((NdExternalClass)a_object);
					}
					else {
						throw new NdRomException(NdStrings.getString("CannotModifyClassName"));	//$NON-NLS-1$
					}
				}
			}
			else {
				throw new NdRomException(NdStrings.getString("CannotModifyClass"));	//$NON-NLS-1$
			}
		}
	}
	
	/*
	 * Rule Body Command
	 */
	private static class RuleBodyCommand extends AbstractPropertyChangeCommand {
		/**
		 * Regenerates a body or initializer on the owning element. The name and value passed to
		 * applyChange are ignored, and the parent difference's element type decides which setter
		 * receives the text.
		 */
		public RuleBodyCommand(
			NdPromPatchContext a_patchContext,
			NdPromDiffQueryDifference a_difference) {
			super(a_patchContext, a_difference);
		}
		
		protected void applyChange(Object a_object, String a_attrName, String a_attrValue) throws NdRomException {
			// The body text comes from the first target element's generate output, not from
			// attrValue.
			NdPromTextCapable target = (NdPromTextCapable)getDifference().getTargetElement1();
			String body = target.generate();
			NdPromDiffQueryDifference parent = ((NdPromAbstractDiffQueryDifference)getDifference()).getParent();
			// The parent's second target is unwrapped before the casts in the switch, because the
			// raw element may wrap the content object.
			Object parentTarget = NdAbstractPatchOp.unwrapContent(parent.getTargetElement2());
			// Only parent element types 11, 12, 13, 15 and 18 are handled. For any other type the
			// generated body is discarded without error.
			switch(parent.getElementType()) {
				case 11: {
					((NdPromSrlEventRuleContent)parentTarget).setSrlBodyContent(NdPromSrlConstructContentFactory.newSrlBodyContent(body));
					break;
				}
				case 12: {
					((NdPromSrlFunctionContent)parentTarget).setSrlBodyContent(NdPromSrlConstructContentFactory.newSrlBodyContent(body));
					break;					
				}
				// For type 13 the text becomes an initializer on named-object content, and for
				// type 18 an initializer on class content, rather than a body.
				case 13: {
					((NdPromSrlNamedObjectContent)parentTarget).setSrlInitializerContent(NdPromSrlConstructContentFactory.newSrlInitializerContent(body));
					break;
				}
				case 15: {
					((NdPromSrlRuleContent)parentTarget).setSrlRuleBodyContent(NdPromSrlConstructContentFactory.newSrlRuleBodyContent(body));
					break;
				}
				case 18: {
					((NdPromSrlClassContent)parentTarget).setSrlInitializerContent(NdPromSrlConstructContentFactory.newSrlInitializerContent(body));
					break;
				}
			}
		}
	}
	
	/*
	 * Flow Item
	 */
	private static class FlowItemCommand extends AbstractPropertyChangeCommand {
		/**
		 * Flow items support only Comment. Loop, subprocess and task commands extend this class
		 * and fall back to it.
		 */
		public FlowItemCommand(
			NdPromPatchContext a_patchContext,
			NdPromDiffQueryDifference a_difference) {
			super(a_patchContext, a_difference);
		}
	
		protected void applyChange(Object a_object, String a_attrName, String a_attrValue) throws NdRomException {
			if(NdBaseObject.areEqual(a_attrName, "Comment")) {
				((NdPromFlowFlowItemContent)a_object).setCommentContent(toTextContent(a_attrValue));
			}
		}
	}
	
	/*
	 * Loop
	 */
	private static class LoopCommand extends FlowItemCommand {
		/**
		 * Loops add FlowTest, rebuilt through the flow construct factory. Other names go to
		 * FlowItemCommand.
		 */
		public LoopCommand(
			NdPromPatchContext a_patchContext,
			NdPromDiffQueryDifference a_difference) {
			super(a_patchContext, a_difference);
		}
	
		protected void applyChange(Object a_object, String a_attrName, String a_attrValue) throws NdRomException {
			if(NdBaseObject.areEqual(a_attrName, "FlowTest")) {
				((NdPromFlowLoopContent)a_object).setFlowTestContent(NdPromFlowConstructContentFactory.newFlowTestContent(a_attrValue));
			}
			else {
				super.applyChange(a_object, a_attrName, a_attrValue);
			}
		}
	}
	
	/*
	 * Sub Process
	 */
	private static class SubprocessCommand extends FlowItemCommand {
		/**
		 * Subprocesses add RuleflowName as text content, where an empty value becomes null.
		 */
		public SubprocessCommand(
			NdPromPatchContext a_patchContext,
			NdPromDiffQueryDifference a_difference) {
			super(a_patchContext, a_difference);
		}
	
		protected void applyChange(Object a_object, String a_attrName, String a_attrValue) throws NdRomException {
			if(NdBaseObject.areEqual(a_attrName, "RuleflowName")) {
				((NdPromFlowSubprocessContent)a_object).setRuleflowNameContent(toTextContent(a_attrValue));
			}
			else {
				super.applyChange(a_object, a_attrName, a_attrValue);
			}
		}
	}	
	
	/*
	 * Task
	 */
	private static class TaskCommand extends FlowItemCommand {
		/**
		 * Tasks add FlowInput, handled as a list edit, along with FlowReturnType and
		 * FlowImplementation. FlowParameter is accepted but has no effect.
		 */
		public TaskCommand(
			NdPromPatchContext a_patchContext,
			NdPromDiffQueryDifference a_difference) {
			super(a_patchContext, a_difference);
		}
		
		/**
		 * Returns the first input whose generated text equals a_attrValue. It returns null without
		 * scanning when the value is null or empty, and null when nothing matches.
		 */
		private NdPromFlowInputTextContent findInputContent(NdPromFlowInputTextContent[] a_inputContents, String a_attrValue ) throws NdRomException {
			NdPromFlowInputTextContent target = null;
			if(a_attrValue != null && a_attrValue.length() > 0) {
				for(int idx = 0; idx < a_inputContents.length; idx++) {
					if(a_attrValue.equals(a_inputContents[idx].generate())) {
						target = a_inputContents[idx];
						break;
					}
				}
			}
			return target;
		}
		
		/**
		 * An empty or null value gives null, which applyFlowInput treats as deleting the input.
		 */
		private NdPromFlowInputTextContent createInputContent(String a_attrValue) {
			return (a_attrValue != null && a_attrValue.length() > 0) ? NdPromFlowConstructContentFactory.newFlowInputContent(a_attrValue) : null;
		}
		
		/**
		 * Input contents are compared by generated text, so two distinct objects with the same
		 * text count as equal. All other pairs use the base comparison.
		 */
		protected boolean areEntriesEqual(Object a_entry1, Object a_entry2) throws NdRomException {
			/*
			 * Compare generated text rather than the content objects.
			 */
			if((a_entry1 instanceof NdPromFlowInputTextContent) && (a_entry2 instanceof NdPromFlowInputTextContent)) {
				return NdBaseObject.areEqual(((NdPromFlowInputTextContent)a_entry1).generate(), ((NdPromFlowInputTextContent)a_entry2).generate());
			}
			return super.areEntriesEqual(a_entry1, a_entry2);
		}
		
		private void applyFlowInput(NdPromFlowTaskContent a_target, String a_attrValue) throws NdRomException {
			// Element 1 serves as the source side and the parameter a_target as the side being
			// edited. sourceValue is the new attribute value, while a_attrValue is the old one.
			NdPromFlowTaskContent source = (NdPromFlowTaskContent)getDifference().getTargetElement1();
			// The cast assumes a valued difference, which is the only kind for which execute
			// supplies the FlowInput name.
			String sourceValue = ((NdPromDiffQueryValuedDifference)getDifference()).getNewAttributeValue();
			NdPromFlowInputTextContent targetInput = createInputContent(a_attrValue);
			// Looks for the entry currently carrying the new value in the edited task. If it is
			// there, this is a replace or delete; otherwise the old input is missing and has to be
			// inserted.
			NdPromFlowInputTextContent sourceInput = findInputContent(a_target.getFlowInputContents(), sourceValue);
			if(sourceInput == null) {
				NdPromFlowInputTextContent targetSourceInput = findInputContent(source.getFlowInputContents(), a_attrValue);
				// The insert position comes from getTargetIndex, using where the matching input
				// sits in the source task's list relative to the edited list.
				a_target.insertFlowInputContentAt(targetInput, getTargetIndex(targetSourceInput, source.getFlowInputContents(), a_target.getFlowInputContents()));
			}
			else {
				if(targetInput == null) {
					a_target.removeFlowInputContent(sourceInput);
				}
				else {
					// The index is taken before the removal so that the replacement lands in the
					// slot the old entry held. For example, an entry at index 2 is removed and the
					// new input is inserted back at index 2.
					int matchingIndex = getMatchingIndex(sourceInput, a_target.getFlowInputContents());
					a_target.removeFlowInputContent(sourceInput);
					a_target.insertFlowInputContentAt(targetInput, matchingIndex);
				}
			}
		}
		
		protected void applyChange(Object a_object, String a_attrName, String a_attrValue) throws NdRomException {
			// The cast happens first, so every change routed here needs an NdPromFlowTaskContent
			// target. Comment and unknown names go to FlowItemCommand.
			NdPromFlowTaskContent target = (NdPromFlowTaskContent)a_object;
			if(NdBaseObject.areEqual(a_attrName, "FlowInput")) {
				applyFlowInput(target, a_attrValue);
			}
			else if(NdBaseObject.areEqual(a_attrName, "FlowParameter")) {
				// parameter changes are ignored
			}
			else if(NdBaseObject.areEqual(a_attrName, "FlowReturnType")) {
				target.setFlowReturnTypeContent(NdPromFlowConstructContentFactory.newFlowReturnTypeContent(a_attrValue));
			}
			else if(NdBaseObject.areEqual(a_attrName, "FlowImplementation")) {
				target.setImplementationNameContent(toTextContent(a_attrValue));
			}
			else {
				super.applyChange(a_object, a_attrName, a_attrValue);
			}
		}
	}	
	
	/*
	 * Decision Branch
	 */
	private static class DecisionBranchCommand extends AbstractPropertyChangeCommand {
		/**
		 * Decision branches support only FlowTest.
		 */
		public DecisionBranchCommand(
			NdPromPatchContext a_patchContext,
			NdPromDiffQueryDifference a_difference) {
			super(a_patchContext, a_difference);
		}
	
		protected void applyChange(Object a_object, String a_attrName, String a_attrValue) {
			if(NdBaseObject.areEqual(a_attrName, "FlowTest")) {
				((NdPromFlowDecisionBranchContent)a_object).setFlowTestContent(NdPromFlowConstructContentFactory.newFlowTestContent(a_attrValue));
			}
		}
	}
	
	/*
	 * Output
	 */
	private static class OutputCommand extends AbstractPropertyChangeCommand {
		/**
		 * Outputs support Body and OutputVariable as text content, where an empty value becomes
		 * null. Other names are ignored.
		 */
		public OutputCommand(
			NdPromPatchContext a_patchContext,
			NdPromDiffQueryDifference a_difference) {
			super(a_patchContext, a_difference);
		}
	
		protected void applyChange(Object a_object, String a_attrName, String a_attrValue) {
			NdPromFlowOutputContent target = (NdPromFlowOutputContent)a_object;
			if(NdBaseObject.areEqual(a_attrName, "Body")) {
				target.setBodyContent(toTextContent(a_attrValue));
			}
			else if(NdBaseObject.areEqual(a_attrName, "OutputVariable")) {
				target.setOutputVariableContent(toTextContent(a_attrValue));
			}
		}
	}	
	
	/*
	 * Assignment
	 */
	private static class AssignmentCommand extends AbstractPropertyChangeCommand {
		/**
		 * Assignments support Assignee as text content and FlowAssignmentBody, which is built
		 * through the flow construct factory.
		 */
		public AssignmentCommand(
			NdPromPatchContext a_patchContext,
			NdPromDiffQueryDifference a_difference) {
			super(a_patchContext, a_difference);
		}
	
		protected void applyChange(Object a_object, String a_attrName, String a_attrValue) {
			NdPromFlowAssignmentContent target = (NdPromFlowAssignmentContent)a_object;
			if(NdBaseObject.areEqual(a_attrName, "Assignee")) {
				target.setAssigneeContent(toTextContent(a_attrValue));
			}
			else if(NdBaseObject.areEqual(a_attrName, "FlowAssignmentBody")) {
				target.setFlowAssignmentBodyContent(NdPromFlowConstructContentFactory.newFlowAssignmentBodyContent(a_attrValue));
			}
		}
	}	
	
	/*
	 * Event
	 */
	private static class EventCommand extends AbstractPropertyChangeCommand {
		/**
		 * Flow events support only FlowCondition.
		 */
		public EventCommand(
			NdPromPatchContext a_patchContext,
			NdPromDiffQueryDifference a_difference) {
			super(a_patchContext, a_difference);
		}
		
		protected void applyChange(Object a_object, String a_attrName, String a_attrValue) {
			if(NdBaseObject.areEqual(a_attrName, "FlowCondition")) {
				((NdPromFlowEventContent)a_object).setFlowConditionContent(NdPromFlowConstructContentFactory.newFlowConditionContent(a_attrValue));
			}
		}
	}	
	

	/*
	 * Flow Variable
	 */
	private static class FlowVariableCommand extends AbstractPropertyChangeCommand {
		/**
		 * Flow variables support FlowType and FlowValue, each rebuilt through the flow construct
		 * factory from the old value string.
		 */
		public FlowVariableCommand(
			NdPromPatchContext a_patchContext,
			NdPromDiffQueryDifference a_difference) {
			super(a_patchContext, a_difference);
		}
	
		protected void applyChange(Object a_object, String a_attrName, String a_attrValue) {
			NdPromFlowVariableContent target = (NdPromFlowVariableContent)a_object;
			if(NdBaseObject.areEqual(a_attrName, "FlowType")) {
				target.setFlowTypeContent(NdPromFlowConstructContentFactory.newFlowTypeContent(a_attrValue));
			}
			else if(NdBaseObject.areEqual(a_attrName, "FlowValue")) {
				target.setFlowValueContent(NdPromFlowConstructContentFactory.newFlowValueContent(a_attrValue));
			}
		}
	}
	
	/*
	 * ValuedInstance
	 */
	private static class ValuedInstanceCommand extends AbstractPropertyChangeCommand {
		public ValuedInstanceCommand(
			NdPromPatchContext a_patchContext,
			NdPromDiffQueryDifference a_difference) {
			super(a_patchContext, a_difference);
		}
	
		/**
		 * The attribute name is ignored and the value is set whatever it is, including null. This
		 * pairs with the XML-valued branch in execute, which leaves attrName null.
		 */
		protected void applyChange(Object a_object, String a_attrName, String a_attrValue) {
			((NdValuedInstance)a_object).setValue(a_attrValue);
		}
	}
	
	/*
	 * ConditionalValued
	 */
	private static class ConditionalValuedCommand extends AbstractPropertyChangeCommand {
		public ConditionalValuedCommand(
			NdPromPatchContext a_patchContext,
			NdPromDiffQueryDifference a_difference) {
			super(a_patchContext, a_difference);
		}
	
		/**
		 * Non-valued targets are skipped, so this key can safely carry differences on other
		 * element kinds.
		 */
		protected void applyChange(Object a_object, String a_attrName, String a_attrValue) {
			if(a_object instanceof NdValuedInstance) {
				((NdValuedInstance)a_object).setValue(a_attrValue);
			}
		}
	}
	
	/*
	 * Command for structured template
	 */
	private static class StructuredTemplateCommand extends AbstractPropertyChangeCommand {
		/**
		 * Structured templates store Comment, IdeName and DisplayName as plain strings. Other
		 * names are ignored.
		 */
		public StructuredTemplateCommand(
			NdPromPatchContext a_patchContext,
			NdPromDiffQueryDifference a_difference) {
			super(a_patchContext, a_difference);
		}
	
		protected void applyChange(Object a_object, String a_attrName, String a_attrValue) {
			NdStructuredTemplate target = (NdStructuredTemplate)a_object;
			if(NdBaseObject.areEqual(a_attrName, "Comment")) {
				target.setComment(a_attrValue);
			}
			else if(NdBaseObject.areEqual(a_attrName, "IdeName")) {
				target.setIdeName(a_attrValue);
			}
			else if(NdBaseObject.areEqual(a_attrName, "DisplayName")) {
				target.setDisplayName(a_attrValue);
			}
		}
	}
	
	/**
	 * Valued templates store the same three strings as structured templates plus DefaultValue.
	 */
	private static class ValuedTemplateCommand extends AbstractPropertyChangeCommand {
		public ValuedTemplateCommand(
			NdPromPatchContext a_patchContext,
			NdPromDiffQueryDifference a_difference) {
			super(a_patchContext, a_difference);
		}
	
		protected void applyChange(Object a_object, String a_attrName, String a_attrValue) {
			NdValuedTemplate target = (NdValuedTemplate)a_object;
			if(NdBaseObject.areEqual(a_attrName, "Comment")) {
				target.setComment(a_attrValue);
			}
			else if(NdBaseObject.areEqual(a_attrName, "IdeName")) {
				target.setIdeName(a_attrValue);
			}
			else if(NdBaseObject.areEqual(a_attrName, "DisplayName")) {
				target.setDisplayName(a_attrValue);
			}
			else if(NdBaseObject.areEqual(a_attrName, "DefaultValue")) {
				target.setDefaultValue(a_attrValue);
			}
		}
	}
	
	/**
	 * Shared parameter handling. Three names store plain strings, and TemplateReference turns the
	 * string into a repository item reference.
	 */
	private static class ParameterBaseCommand extends AbstractPropertyChangeCommand {
		public ParameterBaseCommand(
			NdPromPatchContext a_patchContext,
			NdPromDiffQueryDifference a_difference) {
			super(a_patchContext, a_difference);
		}
	
		protected void applyChange(Object a_object, String a_attrName, String a_attrValue) throws NdRomException {
			NdAbstractParameter target = (NdAbstractParameter)a_object;
			if(NdBaseObject.areEqual(a_attrName, "Comment")) {
				target.setComment(a_attrValue);
			}
			else if(NdBaseObject.areEqual(a_attrName, "IdeName")) {
				target.setIdeName(a_attrValue);
			}
			else if(NdBaseObject.areEqual(a_attrName, "DisplayName")) {
				target.setDisplayName(a_attrValue);
			}
			else if(NdBaseObject.areEqual(a_attrName, "TemplateReference")) {
				try {
					// The reference factory is built from the manager of the template that owns
					// this parameter, so the parameter must already belong to a template.
					target.setTemplateReference(new Nd6xReferenceFactory(target.getTemplate().getManager()).createRepositoryItemReference(a_attrValue));
				}
				catch (NdTemplateException e) {
					// The template-engine error is wrapped so that execute's NdRomException
					// handler reports it as recoverable, with the original error kept as the
					// cause.
					throw new NdRomException(NdStrings.getString("ErrorModifyingTemplateReference"), e);						// $NON-NLS-1$
				}
			}
		}
	}
	
	
	private static class ContentSectionCommand extends AbstractPropertyChangeCommand {
		public ContentSectionCommand(
			NdPromPatchContext a_patchContext,
			NdPromDiffQueryDifference a_difference) {
			super(a_patchContext, a_difference);
		}
	
		/**
		 * Ignores the name and value. The section from the first target element is added to the
		 * structured template behind the parent difference's second target.
		 */
		protected void applyChange(Object a_object, String a_attrName, String a_attrValue) {
			NdContentSection added = (NdContentSection)getDifference().getTargetElement1();
			/*
			 * Find the template.
			 */
			NdPromDiffQueryDifference queryDiff = ((NdPromAbstractDiffQueryDifference)getDifference()).getParent();
			NdStructuredTemplate template = (NdStructuredTemplate)NdAbstractPatchOp.unwrapContent(queryDiff.getTargetElement2());
			// A clone is added rather than the first element's own section, so the two templates
			// do not share one section object.
			template.addContentSection((NdContentSection)added.clone());
		}
	}
	
	/**
	 * Template Parameter Command
	 */
	private static class TemplateParameterCommand extends ParameterBaseCommand {
		public TemplateParameterCommand(
			NdPromPatchContext a_patchContext,
			NdPromDiffQueryDifference a_difference) {
			super(a_patchContext, a_difference);
		}
	
		/**
		 * Template parameters add SourceName. Everything else goes to ParameterBaseCommand.
		 */
		protected void applyChange(Object a_object, String a_attrName, String a_attrValue) throws NdRomException {
			if(NdBaseObject.areEqual(a_attrName, "SourceName")) {
				((NdTemplateParameter)a_object).setSourceName(a_attrValue);
			}
			else {
				super.applyChange(a_object, a_attrName, a_attrValue);
			}
		}
	}
	
	/**
	 * Parameter List Command
	 */
	private static class ParameterListCommand extends TemplateParameterCommand {
		public ParameterListCommand(
			NdPromPatchContext a_patchContext,
			NdPromDiffQueryDifference a_difference) {
			super(a_patchContext, a_difference);
		}
		
		protected void applyChange(Object a_object, String a_attrName, String a_attrValue) throws NdRomException {
			// The first element is read as the source side, so that its unlimited-maximum setting
			// can govern how Maximum is applied.
			Object sourceObject = getDifference().getTargetElement1();
			NdTemplateParameterList target = (NdTemplateParameterList)a_object;
			NdTemplateParameterList source = (NdTemplateParameterList)sourceObject;
			if(NdBaseObject.areEqual(a_attrName, "Maximum")) {
				// When the source side has an unlimited maximum, a numeric Maximum change is
				// skipped. That keeps a finite value from replacing the unlimited setting.
				// Integer.valueOf throws NumberFormatException for a value such as "" when the
				// branch does run.
				if(!source.hasUnlimitedMaximum()) {
					target.setMaximum(Integer.valueOf(a_attrValue));
				}
			}
			else if(NdBaseObject.areEqual(a_attrName, "Minimum")) {
				target.setMinimum(Integer.valueOf(a_attrValue));
			}
			else if(NdBaseObject.areEqual(a_attrName, "Selection")) {
				target.setSelection(Boolean.valueOf(a_attrValue));
			}
			else if(NdBaseObject.areEqual(a_attrName, "UnlimitedMaximum")) {
				// Only a true value sets the unlimited maximum. "false" or an empty value leaves
				// the target unchanged, since nothing here resets it.
				if(Boolean.valueOf(a_attrValue)) {
					target.setUnlimitedMaximum();
				}
			}
			else {
				super.applyChange(a_object, a_attrName, a_attrValue);
			}
		}
	}
	
	
	/**
	 * Argument Command
	 */
	private static class ArgumentCommand extends ParameterBaseCommand {
		/**
		 * Structured-template arguments add Repeatable, parsed with Boolean.valueOf so that
		 * anything other than "true" in any case gives false. Other names go to
		 * ParameterBaseCommand.
		 */
		public ArgumentCommand(
			NdPromPatchContext a_patchContext,
			NdPromDiffQueryDifference a_difference) {
			super(a_patchContext, a_difference);
		}
	
		protected void applyChange(Object a_object, String a_attrName, String a_attrValue) throws NdRomException {
			if(NdBaseObject.areEqual(a_attrName, "Repeatable")) {
				((NdStructuredTemplateArgument)a_object).setRepeatable(Boolean.valueOf(a_attrValue));
			}
			else {
				super.applyChange(a_object, a_attrName, a_attrValue);
			}
		}
	}
}
