package com.quarilix.verifier.cfa;

import com.quarilix.test.NdAssert;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdVerificationContextException;
import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.prom.NdPromAstNode;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.type.NdModelExtClassType;
import com.quarilix.verifier.type.NdModelProperty;
import com.quarilix.verifier.type.NdModelType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A variable table chained to an outer scope. Lookups walk outward from the innermost scope. The
 * outermost scope has a null outer scope; there lookups fall back to the verification context,
 * which nested scopes share.
 */
public class NdNamingScopeImpl implements NdNamingScope
{
    /** The mapping table of variable names to domain types */
    private Map    variables;
    /**
     * Stays null until a pattern-matching type is recorded. Readers must test for null.
     */
    private Set patternTypeNames;
    private final NdExternalAstNode containerNode;
    private final NdNamingScope outerScope;
    private NdVerificationContext verificationContext;
    private boolean projectFiltered;
    // if non-null, this is the descriptor of a name-registered scoping variable
    private NdModelVariable scopingInstance;

	/** Constructs an empty scope under a scoping AST entity. This is a top-level scope
	 *
	 * @param scopingAstEntity is the AST entity that provides the semantic context of definitions
	 */
	public NdNamingScopeImpl(final NdVerificationContext verificationContext, final NdExternalAstNode scopingAstEntity, final boolean isProjectFiltered)
	{
		this.containerNode = scopingAstEntity;
        // A null outer scope marks this scope as outermost. getVarDescriptor and
        // isTypeMatchingPattern rely on that to stop and consult the verification context.
        this.outerScope = null;
        NdBaseObject.advAssertNonNull(verificationContext);
        this.verificationContext = verificationContext;
		this.variables = new HashMap();
		this.patternTypeNames = null;        
        this.scopingInstance = null;
        this.projectFiltered = isProjectFiltered;
	}

	/** Constructs an empty scope under a scoping AST entity. This is a nested scope
	 *
	 * @param scopingAstEntity is the AST entity that provides the semantic context of definitions
	 */
	public NdNamingScopeImpl(final NdNamingScope outerScope, final NdExternalAstNode scopingAstEntity, final boolean isProjectFiltered)
	{
		this.containerNode = scopingAstEntity;
        this.outerScope = outerScope;
		this.variables = new HashMap();
        scopingInstance = null;
        // The outer scope must be an NdNamingScopeImpl; the verification context is taken from it,
        // not passed in.
        this.verificationContext = ((NdNamingScopeImpl) outerScope).verificationContext;
        this.projectFiltered = isProjectFiltered;
	}

    /** This creates a new named and typed subscope */
    public NdNamingScope insertNamedTypedNamingScope(final NdExternalAstNode containerNode,
                                                     final NdModelVariable scopingInstance)
    {
        // The new scope nests inside this one and inherits its project-filtered flag.
        NdNamingScope ans = new NdNamingScopeImpl(this, containerNode, this.projectFiltered);
        ans.setNamedSubScope(scopingInstance, true);
        return ans;
    }

    /** This returns a new naming scope containing this one */
    public NdNamingScope insertNamingScope(final NdExternalAstNode containerNode)
    {
        return new NdNamingScopeImpl(this, containerNode, this.projectFiltered);
    }

    /** This returns a new functional scope containing this one */
    public NdNamingScope insertFunctionalNamingScope(final NdExternalAstNode containerNode)
    {
        // The container node must be an NdPromAstNode. Its name becomes the functional scope name
        // used to qualify imported names.
        NdPromAstNode sourceAstNode = (NdPromAstNode) containerNode;
        return new NdFunctionalNamingScopeImpl(this, containerNode, sourceAstNode.getName(), this.projectFiltered);
    }

    /** Splits a potentially dotted name into components separated by dots. */
    private String[] splitDottedName(final String dottedName)
    {
        // For example, "a.b.c" gives {"a", "b", "c"}, and a name without dots gives a one-element
        // array.
        final int STRLEN = dottedName.length();
        final char[] nl = dottedName.toCharArray();
        int DOTCOUNT = 0, DOTSTART = 0, DOTEND = 0;

        // The first pass counts parts: one per dot, plus one at the last character.
        for (int i = 0; i < STRLEN; i++)
            if (nl[i] == '.' || i + 1 == STRLEN)
                DOTCOUNT++;
        final String[] parts = new String[DOTCOUNT];

        DOTCOUNT = 0;
        for (int i = 0; i < STRLEN; i++) {
            DOTEND++;
            if (nl[i] == '.' || i + 1 == STRLEN) {
                // DOTEND counts the dot itself, so one is dropped. At the last character there is
                // no dot to drop.
                parts[DOTCOUNT] = new String(nl, DOTSTART, (i + 1 < STRLEN) ? DOTEND - 1 : DOTEND);
                DOTEND = 0;
                DOTSTART = i + 1;
                DOTCOUNT++;
            }
        }
        return parts;
    }

    /** This returns the reference scope */
    public NdNamingScope getOuterScope()
    {
        return outerScope;
    }
    
    /** This returns whether a scoping element defines a structured type or a functional scope"
     * @return boolean true if a functional scope
     */
    public boolean isFunctional()
    {
        return false;
    }       
    
    /* This returns a scope element name for a functional scope, if applicable
     * @return String null if not a functional scope */
    public String getFunctionalScopeName()
    {
        return null;
    }       

    /** Mark the current scope as "typed" by name; guarantees a non-null scope
     * It also overwrites the old scoping instance if the latter existed.
     * @param scopingInstance is the descriptor of the scoping instance that represents this scope/instance pair.
     */
    public void setNamedSubScope(final NdModelVariable scopingInstance, final boolean foundOnPath) 
    {
        // The instance must be non-null. It replaces any instance set earlier.
        NdBaseObject.advAssert(scopingInstance != null);
        this.scopingInstance = scopingInstance;
    }

    /**
     * This returns the innermost enclosing scoping instance.
     *
     * @return the innermost scoping instance or <code>null</code> if not found.
     */
    public NdModelVariable getScopingInstance()
    {
        // Walks outward and returns the nearest scope's instance. The result is null only if no
        // scope in the chain has one.
        NdModelVariable ans = null;
        NdNamingScopeImpl testedScope = this;
        
        while (testedScope != null) {
            ans = testedScope.scopingInstance;
            if (ans != null)
                break;
            testedScope = (NdNamingScopeImpl) testedScope.outerScope;
            if (testedScope == null)
                break;
        }
        return ans;
    }
    
    /** This defines a variable in the scope, with a potential implicit value */
    public NdModelVariable addVarDefinition(final String varName,
                                            final NdModelType varType,
                                            final boolean alwaysInitialized,
                                            final boolean globalToFunctional)
    {
        NdAssert.assertNotNull(varName);
        NdAssert.assertNotNull(varType);
        // An empty name is rejected as well as a null one.
        NdAssert.assertFalse(varName.length() == 0);

        NdModelVariable ans = new NdModelVariable(varName, varType,
                                                  alwaysInitialized,
                                                  globalToFunctional);
        variables.put(varName, ans);
        return ans;
    }

    /** This defines a named variable in the scope, with a statically known value */
    public NdModelVariable addVarDefinition(final String varName, final NdModelType varType, final Object varValue)
    {
        NdAssert.assertNotNull(varName);
        NdAssert.assertFalse(varName.length() == 0);
        NdAssert.assertNotNull(varType);
        NdModelVariable ans = new NdModelVariable(varName, varType, varValue);
        variables.put(varName, ans);
        return ans;
    }
    
    /** Indicates the need to track the use of types for transition matching in a scope.
     * @param tempType is the type to be recorded
     */
    public void addPatternType(NdModelType tempType)
    {
        // Types that are not pattern-matching are ignored, so the set is created only when the
        // first pattern type arrives.
        if (tempType.isPatternMatching()) {
            if (patternTypeNames == null)
                patternTypeNames = new HashSet();
            patternTypeNames.add(tempType.getTypeName());
        }
    }

    /** Tells whether the current scope and its parents have an associated pattern type 
     */
    public boolean isTypeMatchingPattern(final NdModelType type)
    {
        NdBaseObject.advAssertNonNull(type);
        boolean ans = false;
        
        // Types that are not pattern-matching always answer false.
        if (type.isPatternMatching()) {
            NdNamingScopeImpl testedScope = this;
            String typeName = type.getTypeName();

            while (testedScope != null) {
                ans = testedScope.patternTypeNames != null && testedScope.patternTypeNames.contains(typeName);
                if (ans)
                    break;
                
                // Test the type for inheritance if it is an external class and subclass of a pattern object type
                if (!ans) {
                    // A failure to list inherited types counts as no inherited match in this
                    // scope, and the search goes on outward.
                    try {
                        if (testedScope.patternTypeNames != null && type.isExternalClass()) {
                            NdModelExtClassType[] inheritedTypes = ((NdModelExtClassType) type).getAllInheritedTypes();
                            for (int i = 0; i < inheritedTypes.length && !ans; i++)
                                ans = testedScope.patternTypeNames.contains(inheritedTypes[i].getTypeName());
                        }
                    }
                    catch (NdVerificationContextException exc)
                    {
                        // Ignore this exception here
                    }
                }
                
                if (ans)
                    break;
                
                // Repeat with the outer scope, if any. If none, then verify any definition of a pattern-type pattern
                NdNamingScopeImpl nextScope = (NdNamingScopeImpl) testedScope.outerScope;
                // Only the outermost scope asks the verification context whether a pattern is
                // defined for the type.
                if (nextScope == null) {
                    NdBaseObject.advAssertNonNull(testedScope.verificationContext);
                    ans = testedScope.verificationContext.getPatternForType(type) != null;
                    break;
                }
                testedScope = nextScope;
            }
        }    
        return ans;
    }
    
	/** This returns the fact type for a given fact variable name */
    public NdModelType getVarType(String varName) throws NdVerificationContextException
	{
        // Returns null when the name resolves nowhere.
        NdModelVariable descriptor = getVarDescriptor(varName);
        if (descriptor != null)
            return descriptor.getType();
        else
            return null;
	}

    /** This returns the fact variable descriptor for a given fact variable name */
    public NdModelVariable getVarDescriptor(String varName) throws NdVerificationContextException
    {
        NdNamingScopeImpl scope = this;
        NdModelVariable descriptor = null;
        String[] dottedName = null;
        
        while (scope != null) {
            // The exact name is tried first. This also finds dotted names that
            // resolveDottedVariable stored in this table earlier.
            descriptor = (NdModelVariable) scope.variables.get(varName);
            if (descriptor != null)
                break;
            // The name is split at most once, on the first miss, and the result is reused for
            // every outer scope.
            if (dottedName == null)
                dottedName = splitDottedName(varName);
            descriptor = scope.resolveDottedVariable(varName, dottedName);
            if (descriptor != null)
                break;

            // try looking up the next wider scope, if one exists
            NdNamingScopeImpl outerScope = (NdNamingScopeImpl) scope.outerScope;
            if (outerScope != null) {
                scope = outerScope;
            }
            else {
                // We have not found the field anywhere, so the name may start with a type name
                NdModelType type = scope.verificationContext.getType(dottedName[0]);
                if (type != null && dottedName.length > 1 && type.isExternalClass()) {
                    for (int k = 1; k < dottedName.length; k++) {
                        NdModelProperty pd = ((NdModelExtClassType)type).findProperty(dottedName[k]);
                        if (pd == null) {
                            type = null;
                            break;
                        }
                        else
                            type = pd.getType();
                    }
                }
                // Descriptors built here are always initialized and global, and are stored in no
                // table, so they are rebuilt on every lookup.
                if (type != null)
                    descriptor = new NdModelVariable(varName, type, true, true);
                if (type == null) {
                    // The name may refer to a Pattern object
                    type = scope.verificationContext.getPatternType(varName);
                    if (type != null)
                        descriptor = new NdModelVariable(varName, type, true, true);
                }
                break;
            }
        }
        return descriptor;
    }

    /** Resolves a potentially dotted variable and returns null if not found */
    private NdModelVariable resolveDottedVariable(String varName, String[] dottedName)
        throws NdVerificationContextException
    {
        // Only a first part defined in this scope starts dotted resolution here.
        NdModelVariable descriptor = (NdModelVariable) variables.get(dottedName[0]);
        NdModelType type = (descriptor == null) ? null : descriptor.getType();

        for (int i = 0; i < dottedName.length && type != null; i++) {
            if (i == dottedName.length - 1) {
                // Both flags of the new descriptor are taken from the first part's
                // globalToFunctional flag.
                descriptor = new NdModelVariable(varName, type, descriptor.isGlobalToFunctional(), descriptor.isGlobalToFunctional());
                // This caches the resolved dotted name in this scope's table, so later lookups hit
                // it directly. It also shows up in nameIterator and counts for isEmpty.
                variables.put(varName, descriptor);
                break;
            }
            else if (!type.isExternalClass()) {
                descriptor = null;
                break;
            }
            else {
                NdModelProperty pd = ((NdModelExtClassType)type).findProperty(dottedName[i + 1]);
                if (pd == null) {
                    descriptor = null;
                    break;
                }
                type = pd.getType();
            }
        }
        // If we have a field which is neither global nor local, then it may be a name imported from
        // the functional scope
        if (descriptor == null && this.isFunctional()) {
            String scopeName = this.getFunctionalScopeName();
            NdModelType ct = verificationContext.getPatternType(scopeName + "." + dottedName[0]);
            if (ct != null) {
                if (dottedName.length > 1 && ct.isExternalClass()) {
                    for (int k = 1; k < dottedName.length; k++) {
                         NdModelProperty pd = ((NdModelExtClassType)ct).findProperty(dottedName[k]);
                         if (pd == null) {
                             ct = null;
                             break;
                         }
                         else
                             ct = pd.getType();
                    }
                }
                // Descriptors built from imported names are not always initialized, are global,
                // and are not cached.
                if (ct != null)
                    descriptor = new NdModelVariable(varName, ct, false, true);
            }
            else if (verificationContext.getRule(scopeName + "." + varName) != null) {
                // The name is a rule name, which is a logical value
                descriptor= new NdModelVariable(varName, verificationContext.getLogicalType(), false, true);
            }
            else {
                // This handles names qualified with the scope's own name. "f.v.x" resolves v in
                // this scope and then property x. "f.v" returns v's own descriptor.
                if (dottedName[0].equals(scopeName)) {
                    if (dottedName.length > 1) {
                        descriptor = (NdModelVariable) variables.get(dottedName[1]);
                        // Resolve the remaining parts against the type of the named variable
                        ct = (descriptor == null) ? null : descriptor.getType();
                        if (dottedName.length > 2 && ct != null && ct.isExternalClass()) {
                            for (int k = 2; k < dottedName.length; k++) {
                                NdModelProperty pd = ((NdModelExtClassType)ct).findProperty(dottedName[k]);
                                if (pd == null) {
                                    ct = null;
                                    break;
                                }
                                else
                                    ct = pd.getType();
                            }
                            if (ct != null)
                                descriptor = new NdModelVariable(varName, ct, false, true);
                        }
                    }
                }
            }
        }
        return descriptor;
    }    

    /** This returns the container node of this scope. */
    public NdExternalAstNode getContainerNode()
    {
        return containerNode;
    }

    /** This returns an iterator over all variable names currently declared */
    public Iterator nameIterator()
    {
        // Iterates the live key set, including cached dotted names. Adding definitions while
        // iterating ends the iteration with ConcurrentModificationException.
        return variables.keySet().iterator();
    }

    /** This returns whether the scope is empty */
    public boolean isEmpty()
    {
        // Cached dotted names count, so a scope can stop being empty after a lookup alone.
        return variables.size() == 0;
    }
    
    /** This sets the project-filtered flag of the scope.
     * @param isProjectFiltered the new value of the flag.
     */
    public void setProjectFiltered(final boolean isProjectFiltered)
    {
        this.projectFiltered = isProjectFiltered;
    }
    
    /** This returns the project-filtered flag of the scope.
     * @return boolean <code>true</code> if the scope is project-filtered.
     */
    public boolean isProjectFiltered()
    {
        return this.projectFiltered;
    }    
    

	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		
		buf.append(containerNode.getDisplayName()).append(':');
        // The variable table is printed only for scopes with a scoping instance.
        if (scopingInstance != null) {
            buf.append(scopingInstance.getType().getTypeName()).append(':').append(scopingInstance.getName()).append(',');
		    buf.append(variables.toString());
        }
		return buf.toString();
	}

}
