/*
 * Holds the built-in predicates of the query interpreter in two name-keyed maps: the constructor
 * places IsaPredicate in the alias map and the others in the component map. Lookups take a name
 * and an arity, but normalizeKey returns the name alone. Arity therefore plays no part in any key,
 * and registering a second predicate of the same name replaces the first.
 */
package com.quarilix.verifier.query.interpreter.predicate;

import com.quarilix.test.NdAssert;
import com.quarilix.verifier.NdVerifierComponent;
import com.quarilix.verifier.clause.Structure;
import com.quarilix.verifier.clause.Atom;
import com.quarilix.verifier.query.interpreter.inference.BuiltinClause;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PredicateRegistry
{
    // Map of predicate name keys to builtin components.
    private final Map components = new HashMap();
    /**
     * Alias predicates are reached only through findAlias and findAliasFor, never through the
     * component lookups.
     */
    private final Map aliases = new HashMap();

    public PredicateRegistry()
    {
        registerAlias(new IsaPredicate());
        register(new TruePredicate());
        register(new FailPredicate());
        register(new EvalPredicate());
        register(new RerunPredicate());
        register(new FindFirstPredicate());
        register(new FindAllPredicate());
        register(new FindSetPredicate());
        register(new MayFireWhenPredicate());
        register(new EffectiveWhenPredicate());
        register(new GetPropertyPredicate());
        register(new NamePredicate());
        register(new TypePredicate());
        register(new HasConditionPredicate());
        register(new DependsOnPredicate());
    }

    public NdVerifierComponent[] getComponents()
    {
        // Copies the registered components into an array in HashMap iteration order, which is not
        // fixed; the alias map is not included.
        final NdVerifierComponent[] list = new NdVerifierComponent[components.size()];
        int i = 0;

        for (final Iterator i1 = components.keySet().iterator(); i1.hasNext();)
        {
            final String key = (String) i1.next();

            list[i] = (NdVerifierComponent) components.get(key);
            i++;
        }

        return list;
    }

    private String normalizeKey(final String name, final int arity)
    {
        return name;
    }

    private void registerAlias(final Atom component)
    {
        final String key = normalizeKey(component.getName(), component.getKind());

        aliases.put(key, component);
    }

    /**
     * Public, so further predicates can be added after construction; an existing entry with the
     * same name is overwritten.
     */
    public void register(final Atom component)
    {
        final String key = normalizeKey(component.getName(), component.getKind());

        components.put(key, component);
    }

    public BuiltinClause findComponent(final String name, final int arity)
    {
        // Unlike lookupComponent, this variant first asserts that the name is non-null.
        NdAssert.assertNotNull(name);

        final String key = normalizeKey(name, arity);

        return (BuiltinClause) components.get(key);
    }

    public BuiltinClause findAliasFor(final Structure goal)
    {
        return findAlias(goal.getName(), goal.getKind());
    }

    public BuiltinClause findComponentFor(final Atom goal)
    {
        return lookupComponent(goal.getName(), goal.getKind());
    }

    public BuiltinClause lookupComponent(final String name, final int arity)
    {
        final String key = normalizeKey(name, arity);

        return (BuiltinClause) components.get(key);
    }

    public BuiltinClause findAlias(final String name, final int arity)
    {
        final String key = normalizeKey(name, arity);

        return (BuiltinClause) aliases.get(key);
    }
}
