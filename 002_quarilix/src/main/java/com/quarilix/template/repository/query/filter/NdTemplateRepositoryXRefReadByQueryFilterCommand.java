/*
 * Finds the elements within a scope whose expressions read a given subject, which may be a class,
 * a class-and-property slot, a named object, a variable or a pattern. executeInternal stores the
 * subject and scope, and visitElement then walks regions, directories and rule-language or
 * ruleflow elements recursively. Each SRL visit makes its element the current context item, passes
 * the element's expressions and statements to one shared ReadEvaluator, and then restores the
 * previous item. The evaluator reports each name it reads, skipping bare identifiers on the left
 * of assignments, to recordMatch. recordMatch compares that name with the subject and, on a match,
 * adds the current context item to the found elements once.
 */
package com.quarilix.template.repository.query.filter;

import com.quarilix.template.repository.base.NdTemplateRepositoryException;
import com.quarilix.template.repository.objects.NdTemplateRepositoryDirectory;
import com.quarilix.template.repository.objects.NdTemplateRepositoryElement;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRegion;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowAssignment;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowDecision;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowFlow;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowFlowItem;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowLoop;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowTask;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowVariable;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlArithmeticAssignment;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlAssignment;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlClassEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlEnumerationEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlEventRule;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlExpr;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlFunctionEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlIdentifier;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlIndexed;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlInstantiation;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlMemberProperty;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlNamedObject;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlParameter;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlPattern;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlProperty;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRule;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetItem;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlVariable;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;

public class NdTemplateRepositoryXRefReadByQueryFilterCommand extends NdAbstractTemplateRepositoryXRefQueryFilterCommand {
    /**
     * Constructor. Creates an instance WITHOUT a source.
     */
    public NdTemplateRepositoryXRefReadByQueryFilterCommand() {
        // Delegates to the source constructor with null.
        this(null);
    }


    /**
     * Constructor. Creates an instance with a source.
     */
    public NdTemplateRepositoryXRefReadByQueryFilterCommand(NdAbstractTemplateRepositoryXRefQueryFilterCommand source) {
        super(source);
    }

    /**
     * Wraps the utility check; every caller passes the candidate first and the subject, or the
     * subject's class, second.
     */
    private boolean isAssignable(Object assignableFrom, Object assignableTo) throws NdTemplateRepositoryQueryException {
        return NdTemplateRepositoryQueryFilterCommandUtilities.upwardAssignableTo(assignableFrom, assignableTo);
    }

    /**
     * Used when the subject is not a slot but the candidate is a class-and-property slot. Apart
     * from exact equality, the slot's property is ignored. With subject class A and a read of B.x,
     * where B is assignable upward to A, the result is true.
     */
    private boolean matchSlotAgainstSubject(NdTemplateRepositoryQuerySlot possibleMatch) throws NdTemplateRepositoryQueryException {
        // Handle special cases where subject is an instance
        Object subject = getSubject();
        // Case: read(SomeClass.someClassProperty) in X -> get(someClassInstance.someClassProperty);
        if (possibleMatch.equals(subject)) {
            // TODO: Should we check to see whether the mode and properties match?
            return true;
        }
        // A class subject matches any slot whose class passes the assignability check against it.
        if (subject instanceof NdTemplateRepositorySrlClassEntity) {
            // Case: read(SomeClass.someClassProperty) in X; -> get(subclassOfSomeClass.someClassProperty);
            if (isAssignable(possibleMatch.getItem(), subject)) {
                return true;
            }
        }
        else if (subject instanceof NdTemplateRepositorySrlNamedObject
                 || subject instanceof NdTemplateRepositorySrlVariable
                 || subject instanceof NdTemplateRepositorySrlPattern) {
            // Case: read(SomeClass.someClassProperty) in X behaves same as read(someClassInstance.someClassProperty) in X, 
            //       but we need to handle the latter form as well
            if (possibleMatch.getItem().equals(subject)) {
                // For instance-like subjects only identity of the slot's item counts, so there is
                // no subclass widening here.
                return true;
            }
        }
        return false;
    }

    /**
     * Handles plain candidates, such as an element or local variable found for an identifier.
     * Unlike matchSlotAgainstSubject, the class-entity test is made on the candidate rather than
     * on the subject.
     */
    private boolean matchObjectAgainstSubject(Object possibleMatch) throws NdTemplateRepositoryQueryException {
        Object subject = getSubject();
        // Case: read(SomeClass,property) in X -> get(someClassInstance.property);
        if (possibleMatch.equals(subject)) {
            return true;
        }
        // Case: read(SomeClass,property) in X -> get(subclassOfSomeClassInstance.property);
        else if (possibleMatch instanceof NdTemplateRepositorySrlClassEntity) {
            if (isAssignable(possibleMatch, subject)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The cast holds because recordMatch calls this only after checking that the subject is a
     * slot. Example: subject (Vehicle, speed) and candidate (Car, speed), with Car assignable to
     * Vehicle, gives true; candidate (Car, null) gives false.
     */
    private boolean matchSlotPair(NdTemplateRepositoryQuerySlot possibleMatch) throws NdTemplateRepositoryQueryException {
        // Handle special cases where subject and possible match are both NdTemplateRepositoryQuerySlots
        NdTemplateRepositoryQuerySlot subject = (NdTemplateRepositoryQuerySlot)getSubject();
        // Case: read(SomeClass.someProperty) in X -> read(SomeClass.someProperty) in X;
        if (possibleMatch.equals(subject)) {
            return true;
        }
        // Case: read(SomeClass.someProperty) in X -> read(SomeSubclass.someProperty) in X;
        else if ((subject.getItem() instanceof NdTemplateRepositorySrlClassEntity)
                 && isAssignable(possibleMatch.getItem(), subject.getItem())) {
            // Case 2: The property of SomeClassInstance being get implements of overrides the SomeClassProperty
            if (possibleMatch.getProperty() != null && possibleMatch.getProperty().equals(subject.getProperty())) {
                // Both class widening and an equal non-null property are required for a
                // non-identical slot to match.
                return true;
            }
        }
        return false;
    }

    /**
     * The element whose body is being evaluated, and the one credited when a match is found. It is
     * null outside any SRL visit, and each visit saves and restores it, so nested visits credit
     * the innermost element.
     */
    private Object currentItem;

    /**
     *  Examine match and determine whether it matches the subject 
     */
    private void recordMatch(Object possibleMatch) throws NdTemplateRepositoryQueryException {

        // Failed lookups arrive here as null, for example an identifier that names neither an
        // element nor a local variable.
        if (possibleMatch == null) {
            return;
        }

        boolean match = false;

        // Do not find subject in subject
        Object subject = getSubject();
        // An element that refers to itself is not reported as reading itself.
        if (currentItem != null && (currentItem == possibleMatch)) {
            return;
        }

        // Special case:  Item being examined is an instance
        if (this.currentItem != null) {
            // Case:  read(X.property)
            if (subject instanceof NdTemplateRepositoryQuerySlot) {
                // A slot subject is compared only with slot candidates; plain objects never match
                // it.
                if (possibleMatch instanceof NdTemplateRepositoryQuerySlot) {
                    if (matchSlotPair((NdTemplateRepositoryQuerySlot)possibleMatch)) {
                        match = true;
                    }
                }
            }
            // Case:  read(SomeClass,property)
            else {
                // Subject is a class, named object, variable or pattern, so a candidate may be a
                // slot or a plain object.
                if (possibleMatch instanceof NdTemplateRepositoryQuerySlot) {
                    if (matchSlotAgainstSubject((NdTemplateRepositoryQuerySlot)possibleMatch)) {
                        match = true;
                    }
                }
                else {
                    if (matchObjectAgainstSubject(possibleMatch)) {
                        match = true;
                    }                    
                }
            }
            // Record the context item as a match if any element used in possible read expression matches
            if (match && !this.getFoundElements().contains(this.currentItem)) {
                this.getFoundElements().addElement(this.currentItem);
            }
        }
        
    }

    /**
     * Evaluator that overrides the base evaluator's hooks for member properties, indexing,
     * instantiation, identifiers and both assignment forms, and reports read names to the owning
     * command. The inAssignee flag separates assignment targets from values.
     */
    class ReadEvaluator extends NdDefaultTemplateRepositorySrlExpressionEvaluator {
        /**
         * Receives every candidate through recordMatch.
         */
        private NdTemplateRepositoryXRefReadByQueryFilterCommand owner;
        private boolean pending;
        /**
         * True only while the left side of an assignment is being evaluated; nested receivers and
         * indices clear it so that their names count as reads.
         */
        private boolean inAssignee;

        /**
         * At the field below, owner and parent are the same command.
         */
        public ReadEvaluator(NdTemplateRepositoryXRefReadByQueryFilterCommand owner, NdAbstractTemplateRepositoryXRefQueryFilterCommand parent) {
            super(parent);
            this.owner = owner;
            this.owner = owner;
            inAssignee = false;
            pending = false;
        }
        
        /**
         * Discards the returned name; only the matches recorded along the way matter here.
         */
        public void evaluateMemberProperty(NdTemplateRepositorySrlMemberProperty mprop) throws NdTemplateRepositoryQueryException {
            resolveMemberProperty(mprop);
        }

        /**
         * Walks a dotted chain from the inside out and returns this level's property name, which
         * the enclosing call uses as idName. For a.b: the receiver a is an identifier, and if a
         * resolves to a class then the slot (a, b) is recorded and "b" is returned.
         */
        public String resolveMemberProperty(NdTemplateRepositorySrlMemberProperty mprop) throws NdTemplateRepositoryQueryException {
            NdTemplateRepositorySrlExpr srlExpr = mprop.getSrlExpr();
            String name = mprop.getPropName();
            Object idObject = null;
            String idName = null;
            NdTemplateRepositorySrlProperty prop = null;
            // Remembers whether this member access is an assignment target and clears the flag, so
            // that receivers evaluated below are treated as reads.
            boolean prevInAssignee = inAssignee;
            inAssignee = false;

            // An indexed receiver, as in a[i].p, is evaluated for its own reads, and idName stays
            // null.
            if (srlExpr instanceof NdTemplateRepositorySrlIndexed) {
                evaluateIndexed((NdTemplateRepositorySrlIndexed) srlExpr);
            }
            else if (srlExpr instanceof NdTemplateRepositorySrlMemberProperty) {
                idName = resolveMemberProperty((NdTemplateRepositorySrlMemberProperty) srlExpr);
            }
            else if (srlExpr instanceof NdTemplateRepositorySrlIdentifier) {
                
                // The receiver name is tried as a repository element first and then as a class
                // declared locally.
                String className = ((NdTemplateRepositorySrlIdentifier) srlExpr).getIdentifier();

                // Lookup the class entity and the property
                Object classElement = lookupElement(className);
                NdTemplateRepositorySrlClassEntity classEntity = classElement instanceof NdTemplateRepositorySrlClassEntity
                        ? (NdTemplateRepositorySrlClassEntity) classElement : null;
				if (classEntity == null) {
					classEntity= lookupLocalClass(className);
				}
                if (classEntity != null) {
                    // For a target such as A.p = v, the class entity itself is recorded instead of
                    // a slot.
                    if(prevInAssignee==true){
                    	
                    	owner.recordMatch(classEntity);
                   	
                    }
                    else {
	                    // When the class has no property of this name, nothing is recorded for the
	                    // read.
	                    prop = NdTemplateRepositoryQueryFilterCommandUtilities.lookupProperty(classEntity, name);
                    
	                    // TODO: Lookup source (i.e., SsId for read, or TextPath for get ?)
                    
	                    if (prop != null) {
	                        NdTemplateRepositoryQuerySlot possibleMatch = new NdTemplateRepositoryQuerySlot(classEntity, prop);
                        
	                        owner.recordMatch(possibleMatch);
	                    }
                    }
                    // Returning here skips the idName step below, which only applies to chains of
                    // two or more accesses.
                    return name; // idName will be null
                }
            }
            // idName is the property name returned by a nested member access, here looked up as an
            // element or class name.
            if (idName != null && idName.length() != 0) {

            	NdTemplateRepositorySrlClassEntity classEntity= (NdTemplateRepositorySrlClassEntity)lookupElement(idName);
				if (classEntity == null) {
					classEntity = lookupLocalClass(idName);
				}
				if (classEntity != null) {
					if(!prevInAssignee){
					// On this path prop was never assigned, so the slot pairs the class with a
					// null property, and nothing is recorded for an assignment target.
					NdTemplateRepositoryQuerySlot possibleMatch = new NdTemplateRepositoryQuerySlot(classEntity, prop);
                        
                    owner.recordMatch(possibleMatch);
					}

				}

            }
            return name;
        }
        
        /**
         * The operand is evaluated with the caller's inAssignee, so in a[i] = v the name a is left
         * unreported as a target. Operands and indices that are neither identifiers nor member
         * accesses are not evaluated here.
         */
        public void evaluateIndexed(NdTemplateRepositorySrlIndexed indexed) throws NdTemplateRepositoryQueryException {
            NdTemplateRepositorySrlExpr operandExpr = indexed.getSrlExpr();
            NdTemplateRepositorySrlExpr[] indexExprs = indexed.getIndexSrlExprs();
            if (operandExpr != null) {
                if (operandExpr instanceof NdTemplateRepositorySrlMemberProperty)
                    evaluateMemberProperty((NdTemplateRepositorySrlMemberProperty)operandExpr);
                else if (operandExpr instanceof NdTemplateRepositorySrlIdentifier)
                    evaluateIdentifier((NdTemplateRepositorySrlIdentifier)operandExpr);
            }
            // The flag is restored after the indices so that the operand's caller sees its own
            // setting again.
            if (indexExprs != null) {
                // Names inside the indices are reads, even for an assignment target.
                boolean prevInAssignee = inAssignee;
                inAssignee = false;
                for (int ii = 0; ii < indexExprs.length; ii++) {
                    if (indexExprs[ii] instanceof NdTemplateRepositorySrlMemberProperty)
                        evaluateMemberProperty((NdTemplateRepositorySrlMemberProperty)indexExprs[ii]);
                    else if (indexExprs[ii] instanceof NdTemplateRepositorySrlIdentifier)
                        evaluateIdentifier((NdTemplateRepositorySrlIdentifier)indexExprs[ii]);
                }
                inAssignee = prevInAssignee;
            }
        }
        
        /**
         * Only the initializer statements are searched for reads.
         */
        public void evaluateInstantiation(NdTemplateRepositorySrlInstantiation inst) throws NdTemplateRepositoryQueryException {
            // Check for matches within instantiation (i.e. object constructor)
            evaluateStatements(inst.getInitializerSrlStmts());
        }
        
        /**
         * Global elements take precedence over local variables of the same name; an unresolved
         * name yields null, which recordMatch ignores.
         */
        public void evaluateIdentifier(NdTemplateRepositorySrlIdentifier iden) throws NdTemplateRepositoryQueryException {
            String idName = iden.getIdentifier();
            Object idObject = lookupElement(idName);
			if (idObject == null) {
				idObject = lookupLocalVariable(idName);
			}
            if (!inAssignee) {

                // Under an assignment target, bare identifiers are not recorded; for x = y only y
                // is reported.
                owner.recordMatch(idObject);
            }
        }

        public void evaluateAssignment(NdTemplateRepositorySrlAssignment exp) throws NdTemplateRepositoryQueryException {
            // The target is evaluated first with the flag set, and the flag is cleared before the
            // value so that the right side always counts as a read.
            inAssignee = true;
            evaluateExpression(exp.getAssigneeSrlExpr());
            inAssignee = false;
            evaluateExpression(exp.getSrlExpr());
        }

        /**
         * Same order and flag handling as plain assignment; for x += y only y is recorded as an
         * identifier read.
         */
        public void evaluateArithmeticAssignment(NdTemplateRepositorySrlArithmeticAssignment exp) throws NdTemplateRepositoryQueryException {
            inAssignee = true;
            evaluateExpression(exp.getAssigneeSrlExpr());
            inAssignee = false;
            evaluateExpression(exp.getSrlExpr());
        }

    }    

    /**
     * One evaluator serves the whole traversal, so its "it" stack and local variables carry state
     * between visits.
     */
    private ReadEvaluator eval = new ReadEvaluator(this, this);

    /**
     * Pushing the class as the "it" context before its initializers, and popping it afterwards,
     * lets implicit references resolve against this class; currentItem is saved and restored
     * around the evaluation.
     */
    private void visitClassEntity(NdTemplateRepositorySrlClassEntity classEntity) throws NdTemplateRepositoryQueryException {
        NdTemplateRepositorySrlProperty superProperty = null;

        Object ctxItem = currentItem;
        currentItem = classEntity;

        // Push it context into the evaluator
        eval.pushCurrentIt(classEntity);

        // Get user defined property initializers
        eval.evaluateStatements(classEntity.getInitializerSrlStmts());

        // Pop it context from the evaluator
        eval.popCurrentIt();

        // Reset context item
        currentItem = ctxItem;
    }

    /**
     * Mirrors visitClassEntity: the named object becomes both the credited item and the "it"
     * context for its initializers.
     */
    private void visitNamedObject(NdTemplateRepositorySrlNamedObject namedObject) throws NdTemplateRepositoryQueryException {
        Object value = null;

         Object ctxItem = currentItem;
         currentItem = namedObject;
        
         // Name\value pair to evaluator's current it context
         eval.pushCurrentIt(namedObject);
        
         eval.evaluateStatements(namedObject.getInitializerSrlStmts());

         // Pop namedObject\value context from the evaluator
         eval.popCurrentIt();
         currentItem = ctxItem;
    }

    /**
     * Only the initial value expression is searched; the variable becomes the credited item.
     */
    private void visitVariable(NdTemplateRepositorySrlVariable variable) throws NdTemplateRepositoryQueryException {
        Object value = null;
        Object saveItem = currentItem;
        currentItem = variable;
        eval.evaluateExpression(variable.getInitialValueSrlExpr());
        currentItem = saveItem;
    }

    /**
     * Only the constraint expression is searched; the pattern becomes the credited item.
     */
    private void visitPattern(NdTemplateRepositorySrlPattern pattern) throws NdTemplateRepositoryQueryException {
        Object value = null;
        Object saveItem = currentItem;
        currentItem = pattern;
        eval.evaluateExpression(pattern.getConstraintSrlExpr());
        currentItem = saveItem;
    }

    /**
     * The condition is evaluated first, then the then-statements and else-statements, and all
     * reads are credited to the rule.
     */
    private void visitRule(NdTemplateRepositorySrlRule rule) throws NdTemplateRepositoryQueryException {
        Object saveItem = currentItem;
        currentItem = rule;
    	
        eval.evaluateExpression(rule.getSrlRuleBody().getConditionSrlExpr());

    	eval.evaluateStatements(rule.getSrlRuleBody().getThenSrlStmts());
    	eval.evaluateStatements(rule.getSrlRuleBody().getElseSrlStmts());
        currentItem = saveItem;
    }

    /**
     * Each item visit below replaces currentItem with the item itself, so matches are credited to
     * the items rather than to the ruleset.
     */
    private void visitRuleset(NdTemplateRepositorySrlRulesetEntity ruleset) throws NdTemplateRepositoryQueryException {
        Object saveItem = currentItem;
        currentItem = ruleset;

        NdTemplateRepositorySrlRulesetItem[] rulesetItems = ruleset.getSrlRulesetItems();
        if (rulesetItems != null)
            for (int ii = 0; ii < rulesetItems.length; ii++)
                visitRulesetItem(rulesetItems[ii]);

        currentItem = saveItem;
    }

    /**
     * Local variables are cleared before the parameters are added, so identifiers in the body that
     * name no repository element resolve to this function's parameters and not to those of a
     * previously visited function.
     */
    private void visitFunction(NdTemplateRepositorySrlFunctionEntity function) throws NdTemplateRepositoryQueryException {
        Object saveItem = currentItem;
        currentItem = function;

        // Reset local variable context and store params in it 
        eval.resetLocalVars();
        NdTemplateRepositorySrlParameter[] params = function.getSrlParameters();
        int numParams = params != null ? params.length : 0;
        for (int ii = 0; ii < numParams; ii++) {
            eval.addLocalVar(params[ii]);
        }
        eval.evaluateStatements(function.getBodySrlStmts()); 

        currentItem = saveItem;
    }

    /**
     * Ruleset items of any other type are skipped.
     */
    private void visitRulesetItem(NdTemplateRepositorySrlRulesetItem rulesetItem) throws NdTemplateRepositoryQueryException {
        if (rulesetItem instanceof NdTemplateRepositorySrlNamedObject) {
            visitNamedObject((NdTemplateRepositorySrlNamedObject) rulesetItem);
        } else if (rulesetItem instanceof NdTemplateRepositorySrlPattern) {
            visitPattern((NdTemplateRepositorySrlPattern) rulesetItem);
        } else if (rulesetItem instanceof NdTemplateRepositorySrlVariable) {
            visitVariable((NdTemplateRepositorySrlVariable) rulesetItem);
        } else if (rulesetItem instanceof NdTemplateRepositorySrlRule) {
            visitRule((NdTemplateRepositorySrlRule)rulesetItem);
        } else if (rulesetItem instanceof NdTemplateRepositorySrlEventRule) {
            visitEventRule((NdTemplateRepositorySrlEventRule)rulesetItem);
        }
    }

    /**
     * Only the body statements are searched; reads found there are credited to the event rule.
     */
    private void visitEventRule(NdTemplateRepositorySrlEventRule eventRule) throws NdTemplateRepositoryQueryException {
        Object saveItem = currentItem;
        currentItem = eventRule;
        
        // Check for class
        NdTemplateRepositorySrlClassEntity classEntity = (NdTemplateRepositorySrlClassEntity) lookupElement(eventRule.getClassName());

        // Event modifiers are not evaluated currently.

        // Evaluate the event rule body (which may contain "Any local variable/class
        // declarations as well as other statements.")
        eval.evaluateStatements(eventRule.getBodySrlStmts());

        currentItem = saveItem;  
    }

    /**
     * Task, decision and loop visits leave currentItem unchanged, so their reads are credited to
     * whatever context item is already set.
     */
    private void visitTask(NdTemplateRepositoryRuleflowTask task) throws NdTemplateRepositoryQueryException {
        eval.evaluateExpressions(task.getInputSrlExprs());
    }

    /**
     * Nested flows are visited before the decision's own test expressions; the flow array is
     * dereferenced without a null check.
     */
    private void visitDecision(NdTemplateRepositoryRuleflowDecision decision) throws NdTemplateRepositoryQueryException {
        NdTemplateRepositoryRuleflowFlow[] flows = decision.getFlows();
        int ii;
        for (ii=0;ii<flows.length;ii++)
            visitFlow(flows[ii]);
        eval.evaluateExpressions(decision.getTestSrlExprs());
    }
    
    /**
     * Visits the body flow, the initializers, the modifiers, the test and the loop variables in
     * that order; each array is iterated without a null check.
     */
    private void visitLoop(NdTemplateRepositoryRuleflowLoop loop) throws NdTemplateRepositoryQueryException {
        visitFlow(loop.getFlow());
        visitAssignments(loop.getInitialzers());
        visitAssignments(loop.getModifiers());
        eval.evaluateExpression(loop.getTestSrlExpr());
        visitRuleflowVariables(loop.getVariables());
    }

    private void visitAssignments(NdTemplateRepositoryRuleflowAssignment[] assignments) throws NdTemplateRepositoryQueryException {
        int ii;
        for (ii=0;ii<assignments.length;ii++)
            visitAssignment(assignments[ii]);
    }
    
    /**
     * Only the value expression of a ruleflow assignment is evaluated.
     */
    private void visitAssignment(NdTemplateRepositoryRuleflowAssignment assignment) throws NdTemplateRepositoryQueryException {
        eval.evaluateExpression(assignment.getSrlExpr());
    }
    
    private void visitRuleflowVariables(NdTemplateRepositoryRuleflowVariable[] variables)  throws NdTemplateRepositoryQueryException {
        int ii;
        for (ii=0;ii<variables.length;ii++)
            visitRuleflowVariable(variables[ii]);
    }

    private void visitRuleflowVariable(NdTemplateRepositoryRuleflowVariable variable)  throws NdTemplateRepositoryQueryException {
        eval.evaluateExpression(variable.getInitialValueSrlExpr());
    }
    
    /**
     * Flow items other than tasks, decisions and loops are skipped.
     */
    private void visitFlow(NdTemplateRepositoryRuleflowFlow flow) throws NdTemplateRepositoryQueryException {
        NdTemplateRepositoryRuleflowFlowItem[] items = flow.getFlowItems();
        int ii;
        for (ii=0;ii<items.length;ii++) {
            if (items[ii] instanceof NdTemplateRepositoryRuleflowTask)
                visitTask((NdTemplateRepositoryRuleflowTask)items[ii]);
            else if (items[ii] instanceof NdTemplateRepositoryRuleflowDecision)
                visitDecision((NdTemplateRepositoryRuleflowDecision)items[ii]);
            else if (items[ii] instanceof NdTemplateRepositoryRuleflowLoop)
                visitLoop((NdTemplateRepositoryRuleflowLoop)items[ii]);
        }
    }

    /**
     * Dispatch for ruleflow elements found directly in a directory.
     */
    private void visitRuleflowItem(Object rulesetItem) throws NdTemplateRepositoryQueryException {
        if (rulesetItem instanceof NdTemplateRepositoryRuleflowTask)  
            visitTask((NdTemplateRepositoryRuleflowTask)rulesetItem);
        else if (rulesetItem instanceof NdTemplateRepositoryRuleflowDecision)
            visitDecision((NdTemplateRepositoryRuleflowDecision)rulesetItem);
        else if (rulesetItem instanceof NdTemplateRepositoryRuleflowLoop)
            visitLoop((NdTemplateRepositoryRuleflowLoop)rulesetItem);
        else if (rulesetItem instanceof NdTemplateRepositoryRuleflowFlow)
            visitFlow((NdTemplateRepositoryRuleflowFlow)rulesetItem);
    }
    
    /**
     * Enumeration entities pass isSrlElement but match no branch here, so nothing is visited for
     * them.
     */
    private void visitSrlElement(Object srlElement) throws NdTemplateRepositoryQueryException {
        if (srlElement instanceof NdTemplateRepositorySrlVariable) {
            visitVariable((NdTemplateRepositorySrlVariable) srlElement);
        } else if (srlElement instanceof NdTemplateRepositorySrlNamedObject) {
            visitNamedObject((NdTemplateRepositorySrlNamedObject) srlElement);
        } else if (srlElement instanceof NdTemplateRepositorySrlClassEntity) {
            visitClassEntity((NdTemplateRepositorySrlClassEntity) srlElement);
        } else if (srlElement instanceof NdTemplateRepositorySrlPattern) {
            visitPattern((NdTemplateRepositorySrlPattern) srlElement);
        } else if (srlElement instanceof NdTemplateRepositorySrlRule) {
            visitRule((NdTemplateRepositorySrlRule)srlElement);
        } else if (srlElement instanceof NdTemplateRepositorySrlFunctionEntity) {
            visitFunction((NdTemplateRepositorySrlFunctionEntity)srlElement);
        } else if (srlElement instanceof NdTemplateRepositorySrlRulesetEntity) {
            visitRuleset((NdTemplateRepositorySrlRulesetEntity)srlElement);
        } else if (srlElement instanceof NdTemplateRepositorySrlEventRule) {
            visitEventRule((NdTemplateRepositorySrlEventRule)srlElement);
        }
    }

    /**
     * A failure to list the elements is rethrown as a query exception carrying the directory's
     * name and the original cause; a null element array counts as empty.
     */
    private void visitDirectory(NdTemplateRepositoryDirectory directory) throws NdTemplateRepositoryQueryException {
        NdTemplateRepositoryElement[] elements =  new NdTemplateRepositoryElement[0];
        int ii,count;
        try {
            elements = directory.getElements();
        }
        catch (NdTemplateRepositoryException oops) {
            throw new NdTemplateRepositoryQueryException(
                    NdStrings.formatString("ErrorGettingElementsFromDirectory", directory.getElementName()), oops);           
        }
        count=elements!=null?elements.length:0;
        for (ii=0;ii<count;ii++) {
            NdTemplateRepositoryElement element = elements[ii];
            // TODO:  This code is a bit unclear why not check with isSrlElem or is runbook
            // and move logic to dispatch method
            if (element instanceof NdTemplateRepositoryDirectory) {
                // Subdirectories are searched depth first, before the remaining siblings.
                visitDirectory((NdTemplateRepositoryDirectory)element);
            }
            else if (isSrlElement(element)) {
                visitSrlElement(element);
            }
            else if (isRuleflowItem(element)) {
                visitRuleflowItem(element);
            }
        }
    }

    /**
     * True for the four ruleflow kinds handled by visitRuleflowItem.
     */
    private boolean isRuleflowItem(Object item) {
        boolean result=false;
        if (item instanceof NdTemplateRepositoryRuleflowFlow ||
            item instanceof NdTemplateRepositoryRuleflowTask ||
            item instanceof NdTemplateRepositoryRuleflowDecision ||
            item instanceof NdTemplateRepositoryRuleflowLoop)
            result=true;
        return result;
    }
	/**
	 * Gate used before visitSrlElement by both directory and scope visits.
	 */
	private boolean isSrlElement(Object item) {
        boolean result=false;
        if (item instanceof NdTemplateRepositorySrlVariable ||
                item instanceof NdTemplateRepositorySrlNamedObject ||
                item instanceof NdTemplateRepositorySrlClassEntity ||
                item instanceof NdTemplateRepositorySrlPattern ||
                item instanceof NdTemplateRepositorySrlRule ||
                item instanceof NdTemplateRepositorySrlFunctionEntity ||
                item instanceof NdTemplateRepositorySrlRulesetEntity ||
                item instanceof NdTemplateRepositorySrlEventRule ||
                item instanceof NdTemplateRepositorySrlEnumerationEntity)
            result=true;
        return result;
    }

    /**
     * Entry point of the traversal. A region expands into its directories, skipping null entries
     * and wrapping listing failures like visitDirectory. A scope that is neither a directory, a
     * region nor an SRL element is not searched.
     */
    private void visitElement(NdTemplateRepositoryElement element) throws NdTemplateRepositoryQueryException {
        if (element instanceof NdTemplateRepositoryDirectory) {
            visitDirectory((NdTemplateRepositoryDirectory) element);
        } else if (element instanceof NdTemplateRepositoryRegion) {
            NdTemplateRepositoryRegion region = (NdTemplateRepositoryRegion) element;
            NdTemplateRepositoryDirectory[] directories = new NdTemplateRepositoryDirectory[0];
            int ii, count;
            try {
                directories = region.getDirectories();
            }
            catch (NdTemplateRepositoryException oops) {
                throw new NdTemplateRepositoryQueryException(NdStrings.formatString("ErrorGettingDirectoryFromRegion", element.getElementName()), oops);
            }
            count = directories != null ? directories.length : 0;
            for (ii = 0; ii < count; ii++) {
                NdTemplateRepositoryDirectory directory = directories[ii];
                if (directory != null)
                    visitDirectory(directory);
            }
        } else if (isSrlElement(element)) {
            visitSrlElement(element);
        }
    }

    /**
     * Subject and scope are set before the walk because recordMatch reads the subject on every
     * candidate; matches accumulate in the found elements, and currentItem is back to its starting
     * value when the walk returns.
     */
    protected void executeInternal(Object subject, NdTemplateRepositoryElement scope) throws NdTemplateRepositoryQueryException {

        setSubject(subject);
        setScope(scope);

        // Visit scope element
        visitElement(scope);
        
    }

}
