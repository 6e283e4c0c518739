/*
 * Walks SRL expression and statement trees by recursing into their sub-expressions, and keeps two
 * pieces of state while doing so. One is a stack of "it" contexts, pushed by instantiations,
 * instantiation assignments and for-each loops and popped when they finish. The other is a list of
 * local declarations, parameters and patterns. getCurrentIt resolves the top of the stack to a
 * class entity. The lookup helpers combine that context, the locals and the inherited
 * lookupElement to map names and member-property chains onto query slots, each pairing an owner
 * object with a property.
 */
package com.quarilix.template.repository.query.checker;

import com.quarilix.template.repository.objects.NdTemplateRepositorySrlArg;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlBinding;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlCall;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlCast;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlClassEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlClassTest;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlCreate;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlExpr;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlForEach;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlGenericArg;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlGenericType;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlIdentifier;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlInstantiation;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlInstantiationAssignment;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlIt;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlLocalNamedObject;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlMemberProperty;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlNamedObject;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlNew;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlOld;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlParameter;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlPattern;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlProperty;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlQuantifiedTest;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlVariable;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlVariableDeclaration;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;

import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

/**
 * DefaultTemplateRepositorySrlExpressionEvaluator
 *
 */
public class NdDefaultTemplateRepositorySrlExpressionEvaluator
    extends NdTemplateRepositorySrlExpressionEvaluator {

    /**
     * Top entry is the implicit receiver used for unqualified property names. Each push in the
     * evaluate methods is matched by a pop after the nested statements run.
     */
    private Stack itStack;
    /**
     * Variable declarations, parameters and patterns visible to the current evaluation, searched
     * front to back so the earliest match wins.
     */
    private Vector localVars;

    public NdDefaultTemplateRepositorySrlExpressionEvaluator(NdTemplateRepositoryQueryCheckerCommand aCommand) {
        super(aCommand);
        this.initCollections();
    }

    public NdDefaultTemplateRepositorySrlExpressionEvaluator() {
        // Passes a null command to the superclass constructor.
        this(null);
    }

    private void initCollections() {
        this.itStack = new Stack();
        this.localVars = new Vector();
    }

    // customization
    public Object getCurrentIt()
        throws NdTemplateRepositoryQueryException {

        // With an empty stack the result is null, which callers treat as "no current it".
        Object it = null;
        if (!this.itStack.isEmpty()) it = this.itStack.peek();

        // A generic type on the stack is resolved to a class entity: first by the inherited
        // lookupElement on its type name, then among local declarations. If neither finds a class,
        // the generic type itself is returned, whether or not it is a collection.
        if (it instanceof NdTemplateRepositorySrlGenericType) {
            NdTemplateRepositorySrlGenericType srlGenericType =
                (NdTemplateRepositorySrlGenericType)it;

            NdTemplateRepositorySrlClassEntity srlCl = null;
            String itTypeName =
                NdTemplateRepositoryQueryCheckerCommandUtilities
                .getTypeName((NdTemplateRepositorySrlGenericType)srlGenericType);

            if (srlGenericType != null) {
                srlCl =
                    (NdTemplateRepositorySrlClassEntity)this
                    .lookupElement(itTypeName
                );
                if (srlCl == null) srlCl = this.lookupLocalClass(itTypeName);

                if (srlCl != null){
                    it = srlCl;
                }
                else if (NdTemplateRepositoryQueryCheckerCommandUtilities
                         .isTypeCollection(srlGenericType)) {
                    it = srlGenericType;
                }
            }
        }

        return it;
    }

    public void pushCurrentIt(Object it) {
        this.itStack.push(it);
    }

    public Object popCurrentIt() {
        // Uses Stack.pop, so calling it with no matching push throws EmptyStackException.
        return this.itStack.pop();
    }

    public void resetLocalVars() {
        // Clears every registered local. Lookups afterwards fall through to lookupElement only.
        this.localVars.removeAllElements();
    }

    public void addLocalVar(Object o) {
        this.localVars.addElement(o);
    }

    /**
     * Resolves the parameter's declared generic type through lookupElement. The cast means a
     * non-class result throws ClassCastException, and an unknown type gives null.
     */
    protected NdTemplateRepositorySrlClassEntity getParameterClass(NdTemplateRepositorySrlParameter p)
        throws NdTemplateRepositoryQueryException {
            NdTemplateRepositorySrlClassEntity localCl = null;
            localCl = (NdTemplateRepositorySrlClassEntity)this
                .lookupElement(p.getSrlGenericType());
            return localCl;
    }

    /**
     * Finds the first local whose name equals itTypeName and returns the class of its declared
     * type: declarations and patterns through lookupElement, parameters through getParameterClass.
     * Returns null for no match or an empty list.
     */
    protected NdTemplateRepositorySrlClassEntity lookupLocalClass(String itTypeName)
        throws NdTemplateRepositoryQueryException {

        NdTemplateRepositorySrlClassEntity localCl = null;
        for (Enumeration e = this.localVars.elements();
             e.hasMoreElements(); ) {
            Object o = e.nextElement();
            if (o instanceof NdTemplateRepositorySrlVariableDeclaration) {
                NdTemplateRepositorySrlVariableDeclaration v =
                    (NdTemplateRepositorySrlVariableDeclaration)o;

                if (v.getVariableName().equals(itTypeName)) {
                    localCl = (NdTemplateRepositorySrlClassEntity)this
                        .lookupElement(v.getSrlGenericType());
                    break;
                }
            }
            else if (o instanceof NdTemplateRepositorySrlParameter) {
                NdTemplateRepositorySrlParameter p =
                    (NdTemplateRepositorySrlParameter)o;
                if (p.getName().equals(itTypeName)) {
                    localCl = this.getParameterClass(p);
                    break;
                }
            }
            else if (o instanceof NdTemplateRepositorySrlPattern) {
                NdTemplateRepositorySrlPattern p =
                    (NdTemplateRepositorySrlPattern)o;
                if (p.getName().equals(itTypeName)) {
                    localCl = (NdTemplateRepositorySrlClassEntity)this
                        .lookupElement(p.getSrlGenericType());
                    break;
                }
            }
        }

        return localCl;
    }

    /**
     * Like lookupLocalClass, but returns the declaration or pattern object itself. For a parameter
     * it returns the parameter's resolved class rather than the parameter.
     */
    protected Object lookupLocalVariable(String varName)
        throws NdTemplateRepositoryQueryException {

        Object result = null;
        for (Enumeration e = this.localVars.elements();
             e.hasMoreElements(); ) {
            Object o = e.nextElement();
            if (o instanceof NdTemplateRepositorySrlVariableDeclaration) {
                NdTemplateRepositorySrlVariableDeclaration v =
                    (NdTemplateRepositorySrlVariableDeclaration)o;
                if (v.getVariableName().equals(varName)) {
                    result = v;
                    break;
                }
            }
            else if (o instanceof NdTemplateRepositorySrlParameter) {
                NdTemplateRepositorySrlParameter p =
                    (NdTemplateRepositorySrlParameter)o;
                if (p.getName().equals(varName)) {
                    result = this.getParameterClass(p);
                    break;
                }
            }
            else if (o instanceof NdTemplateRepositorySrlPattern) {
                NdTemplateRepositorySrlPattern p =
                    (NdTemplateRepositorySrlPattern)o;
                if (p.getName().equals(varName)) {
                    result = p;
                    break;
                }
            }
        }
        return result;
    }


    /**
     * Produces a slot for propName on the current it. Class entities and named objects are
     * searched with lookupProperty. A slot already on the stack is reused only when its own
     * property has that name. Returns null when there is no current it or no matching property.
     */
    protected NdTemplateRepositoryQuerySlot createSlotIfIsProperty(String propName)
        throws NdTemplateRepositoryQueryException {
        NdTemplateRepositoryQuerySlot result = null;
        NdTemplateRepositorySrlProperty lup = null;
        Object itObject = this.getCurrentIt();

        if (itObject != null) {
            if (itObject instanceof NdTemplateRepositorySrlClassEntity) {
                lup = NdTemplateRepositoryQueryCheckerCommandUtilities
                    .lookupProperty((NdTemplateRepositorySrlClassEntity)itObject, propName);
            }
            else if (itObject instanceof NdTemplateRepositorySrlNamedObject) {
                lup = NdTemplateRepositoryQueryCheckerCommandUtilities
                    .lookupProperty((NdTemplateRepositorySrlNamedObject)itObject, propName);
            }
            else if (itObject instanceof NdTemplateRepositoryQuerySlot) {
                NdTemplateRepositoryQuerySlot slot = (NdTemplateRepositoryQuerySlot)itObject;
                // The reused slot is returned as is, so no new slot wraps it.
                if (slot.getProperty().getName().equals(propName)) result = slot;
            }

            // A fresh slot pairs the current it with the found property. A slot-valued it that
            // does not match never reaches here with a property, so it yields null.
            if (result == null) {
                if (lup != null) {
                    result = new NdTemplateRepositoryQuerySlot(itObject, lup);
                }
            }
        }

        return result;
    }


    /**
     * Appends the slots that a member-property chain resolves to, innermost owner first. For a.b.c
     * the recursive call first handles a.b: a is an identifier, so slot(a, b) is appended. Then
     * b's declared type is looked up and slot(b, c) is appended, giving [slot(a,b), slot(b,c)]. A
     * level that cannot be resolved appends nothing for itself.
     */
    protected void extractMemberProperty(NdTemplateRepositorySrlMemberProperty p, Vector slotVector)
        throws NdTemplateRepositoryQueryException {

        String propName = p.getPropName();
        NdTemplateRepositorySrlExpr srlExpr = p.getSrlExpr();
        NdTemplateRepositorySrlProperty lup = null;
        if (srlExpr instanceof NdTemplateRepositorySrlIdentifier) {
            NdTemplateRepositorySrlIdentifier id = (NdTemplateRepositorySrlIdentifier)srlExpr;
            NdTemplateRepositorySrlClassEntity srlCl = null;
            Object slotObject = null;
            Object lo = null;
            // Global lookup first. A class entity owns the property directly. Named objects,
            // variables and patterns are owners whose class comes from their generic type.
            Object o = this.lookupElement(id.getIdentifier());
            if (o != null){
                if (o instanceof NdTemplateRepositorySrlClassEntity) {
                    srlCl = (NdTemplateRepositorySrlClassEntity)o;
                    slotObject = srlCl;
                }
                else if (o instanceof NdTemplateRepositorySrlNamedObject) {
                    srlCl = (NdTemplateRepositorySrlClassEntity)this
                        .lookupElement(((NdTemplateRepositorySrlNamedObject)o).getSrlGenericType());
                    slotObject = o;
                }
                else if (o instanceof NdTemplateRepositorySrlVariable) {
                    srlCl = (NdTemplateRepositorySrlClassEntity)this
                        .lookupElement(((NdTemplateRepositorySrlVariable)o).getSrlGenericType());
                    slotObject = o;
                }
                else if (o instanceof NdTemplateRepositorySrlPattern) {
                    srlCl = (NdTemplateRepositorySrlClassEntity)this
                        .lookupElement(((NdTemplateRepositorySrlPattern)o).getSrlGenericType());
                    slotObject = o;
                }
            }
            // Falls back to locals when no class was found globally. slotObject is then replaced
            // by the local variable lookup result, which can be null.
            if (srlCl == null) {
                srlCl = this.lookupLocalClass(id.getIdentifier());
                slotObject = this.lookupLocalVariable(id.getIdentifier());
            }
            if (srlCl != null) {
                lup = NdTemplateRepositoryQueryCheckerCommandUtilities
                    .lookupProperty(srlCl, p.getPropName());
                if (lup != null) {
                    NdTemplateRepositoryQuerySlot slot =
                        new NdTemplateRepositoryQuerySlot(slotObject, lup);
                    slotVector.addElement(slot);
                    return;
                }
            }

        }
        else if (srlExpr instanceof NdTemplateRepositorySrlIt) {
            NdTemplateRepositorySrlClassEntity srlCl = null;
            Object o = this.getCurrentIt();
            Object slotObject = null;
            // Only a current it that already resolved to a class entity can own the property. An
            // unresolved generic type yields no slot.
            if (o != null && o instanceof NdTemplateRepositorySrlClassEntity) {
                srlCl = (NdTemplateRepositorySrlClassEntity)o;
                lup = NdTemplateRepositoryQueryCheckerCommandUtilities
                    .lookupProperty(srlCl, p.getPropName());
                if (lup != null) {
                    NdTemplateRepositoryQuerySlot slot =
                        new NdTemplateRepositoryQuerySlot(o, lup);
                    slotVector.addElement(slot);
                    return;
                }
            }
        }
        else if (srlExpr instanceof NdTemplateRepositorySrlMemberProperty) {
                //compute owner for lookup
            this.extractMemberProperty(((NdTemplateRepositorySrlMemberProperty)srlExpr),slotVector);
            // An empty vector after recursion means the owner chain failed, so nothing is appended
            // for this level either.
            if (slotVector.isEmpty()) return;
            NdTemplateRepositorySrlClassEntity srlCl = null;
            // The owner of this level is the property of the slot just appended by the recursion,
            // and its declared type supplies the class to search.
            NdTemplateRepositorySrlProperty ownerProperty = ((NdTemplateRepositoryQuerySlot)slotVector.lastElement())
                .getProperty();
                Object o = this.lookupElement(ownerProperty.getSrlGenericType());
                if (o != null && o instanceof NdTemplateRepositorySrlClassEntity) {
                    srlCl = (NdTemplateRepositorySrlClassEntity)o;
                    lup = NdTemplateRepositoryQueryCheckerCommandUtilities
                        .lookupProperty(srlCl, p.getPropName());
                    if (lup != null) {
                        NdTemplateRepositoryQuerySlot slot =
                            new NdTemplateRepositoryQuerySlot(ownerProperty, lup);
                        slotVector.addElement(slot);
                        return;
                    }
                }
                else {
                    System.err.println("DEBUG: extractMemberProperty cannot cope, man");
                }
        }
        else if (srlExpr instanceof NdTemplateRepositorySrlCall) {
            // calls yield no slot
        }
        else {
            // Any other owner expression kind is only reported on stderr, and the vector is left
            // unchanged.
            System.err.println(
                new StringBuffer()
                .append("DEBUG: extractMemberProperty cannot evaluate <")
                .append(srlExpr.getClass().getName())
                .append(">")
                .toString()
            );
        }
    }

    /**
     * Array form of the chain resolution. The result is empty, never null, when nothing resolves.
     */
    protected NdTemplateRepositoryQuerySlot[] extractMemberProperty(NdTemplateRepositorySrlMemberProperty p)
        throws NdTemplateRepositoryQueryException {
            Vector slotVector = new Vector();
            this.extractMemberProperty(p,slotVector);
            NdTemplateRepositoryQuerySlot[] slotArray = new NdTemplateRepositoryQuerySlot[slotVector.size()];
            slotVector.copyInto(slotArray);
            return slotArray;
    }

    /**
     * Resolution order is local variable, then a property of the current it, then the inherited
     * global lookup. A local name therefore hides a property or element of the same name.
     */
    protected Object getIdentifierObject(NdTemplateRepositorySrlIdentifier id)
        throws NdTemplateRepositoryQueryException {
        String identifier  = id.getIdentifier();
        Object o = this.lookupLocalVariable(identifier);


        if (o == null) o = this.createSlotIfIsProperty(identifier);

        if (o == null) o = this.lookupElement(identifier);

        return o;
    }

    /**
     * Identifiers need no recursion, so this is deliberately empty.
     */
    public void evaluateIdentifier(NdTemplateRepositorySrlIdentifier identifier)
        throws NdTemplateRepositoryQueryException {
    }

    public void evaluateNew(NdTemplateRepositorySrlNew srlNew)
         throws NdTemplateRepositoryQueryException {
        // recursion does nothing
    }


    public void evaluateOld(NdTemplateRepositorySrlOld srlOld)
         throws NdTemplateRepositoryQueryException {
        // recursion does nothing
    }


    /**
     * Visits the expression of every binding and plain argument in order. A null argument array
     * counts as zero arguments, and argument kinds other than these two are skipped.
     */
    public void evaluateCall(NdTemplateRepositorySrlCall srlCall)
        throws NdTemplateRepositoryQueryException {

            NdTemplateRepositorySrlGenericArg[] args = srlCall.getSrlGenericArgs();
            int numberOfArgs = (args == null) ? 0 : args.length;
            for (int i = 0; i < numberOfArgs; i++) {
                if (args[i] instanceof NdTemplateRepositorySrlBinding) {
                    NdTemplateRepositorySrlExpr b =
                        (NdTemplateRepositorySrlExpr)((NdTemplateRepositorySrlBinding)args[i]).getSrlExpr();
                    this.evaluateExpression(b);
                }
                else if (args[i] instanceof NdTemplateRepositorySrlArg) {
                    NdTemplateRepositorySrlExpr a =
                        (NdTemplateRepositorySrlExpr)((NdTemplateRepositorySrlArg)args[i]).getSrlExpr();
                    this.evaluateExpression(a);
                }
            }
    }


    public void evaluateCast(NdTemplateRepositorySrlCast srlCast)
        throws NdTemplateRepositoryQueryException {

            NdTemplateRepositorySrlExpr expression = srlCast.getSrlExpr();
            this.evaluateExpression(expression);
    }


    public void evaluateClassTest(NdTemplateRepositorySrlClassTest srlClassTest)
        throws NdTemplateRepositoryQueryException {

            NdTemplateRepositorySrlExpr expression = srlClassTest.getSrlExpr();
            this.evaluateExpression(expression);
    }


    /**
     * The instantiated type becomes the current it while the initializer statements run, so
     * unqualified property names in them resolve against that type through getCurrentIt.
     */
    public void evaluateInstantiation(NdTemplateRepositorySrlInstantiation srlInstantiation)
        throws NdTemplateRepositoryQueryException {

            this.pushCurrentIt(srlInstantiation.getSrlGenericType());
            this.evaluateStatements(srlInstantiation.getInitializerSrlStmts());
            this.popCurrentIt();

    }

    /**
     * Only the owner expression is visited. The property name itself is resolved by
     * extractMemberProperty, not here.
     */
    public void evaluateMemberProperty(NdTemplateRepositorySrlMemberProperty memberProperty)
              throws NdTemplateRepositoryQueryException {

                  // recursion on tail element
                  NdTemplateRepositorySrlExpr expression = memberProperty.getSrlExpr();
                  this.evaluateExpression(expression);

    }

    /**
     * Visits collection, constraint and test in that order. Unlike for-each, no it context is
     * pushed.
     */
    public void evaluateQuantifiedTest(NdTemplateRepositorySrlQuantifiedTest srlQuantifiedTest)
               throws NdTemplateRepositoryQueryException {

                   this.evaluateExpression(srlQuantifiedTest.getCollectionSrlExpr());


                   this.evaluateExpression(srlQuantifiedTest.getConstraintSrlExpr());

                   this.evaluateExpression(srlQuantifiedTest.getTestSrlExpr());

    }

    public void evaluateInstantiationAssignment(NdTemplateRepositorySrlInstantiationAssignment srlInstantiationAssignment)
               throws NdTemplateRepositoryQueryException {

                   this.pushCurrentIt(srlInstantiationAssignment.getSrlGenericType());
                   this.evaluateStatements(srlInstantiationAssignment.getInitializerSrlStmts());

                   // The assignee is evaluated while the instantiated type is still the current
                   // it, and the pop comes only after it.
                   this.evaluateExpression(srlInstantiationAssignment.getAssigneeSrlExpr());

                   this.popCurrentIt();
    }

  /**
   * Initializers run under whatever it context is already current, because nothing is pushed.
   */
  public void evaluateCreate(NdTemplateRepositorySrlCreate srlCreate)
               throws NdTemplateRepositoryQueryException {

                   this.evaluateStatements(srlCreate.getInitializerSrlStmts());
  }

   public void evaluateForEach(NdTemplateRepositorySrlForEach srlForEach)
               throws NdTemplateRepositoryQueryException {
                   // The element type becomes the current it for the collection, the constraint
                   // and the body, and is popped afterwards.
                   this.pushCurrentIt(srlForEach.getSrlGenericType());


                   this.evaluateExpression(srlForEach.getCollectionSrlExpr());


                   this.evaluateExpression(srlForEach.getConstraintSrlExpr());


                   this.evaluateStatements(srlForEach.getSrlStmts());
                   this.popCurrentIt();
   }


   public void evaluateLocalNamedObject(NdTemplateRepositorySrlLocalNamedObject srlLocalNamedObject)
               throws NdTemplateRepositoryQueryException {
                   this.evaluateStatements(srlLocalNamedObject.getInitializerSrlStmts());
   }



   /**
    * Only the initial value is visited. The declaration is not added to localVars here, which is
    * done through addLocalVar.
    */
   public void evaluateVariableDeclaration(NdTemplateRepositorySrlVariableDeclaration srlVariableDeclaration)
               throws NdTemplateRepositoryQueryException {
                   this.evaluateExpression(srlVariableDeclaration.getInitialValueSrlExpr());
   }
} // end NdDefaultTemplateRepositorySrlExpressionEvaluator
