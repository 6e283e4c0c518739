/*
 * Calls the default value resolver's visit on a single parameter with its per-resolution state set
 * by reflection. The element stack starts with a root instance. The parameter's template throws
 * when visited, and the test checks that the stack is back to its root afterwards.
 */
package com.quarilix.template.engine;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Stack;

import org.junit.Test;

/**
 * Visits parameters with the resolver's per-resolution state set up as resolveDefaultValues
 * does, since that method needs a template manager.
 */
public class DefaultValueResolverTest
{
    /**
     * Writes a private field of the resolver by name; the field's type must accept the value, or
     * Field.set throws.
     */
    private static void set(DefaultValueResolver resolver, String name, Object value) throws Exception
    {
        Field field = DefaultValueResolver.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(resolver, value);
    }

    @Test
    public void structuredParameterWhoseTemplateFailsIsPoppedAgain() throws Exception
    {
        NdStructuredInstance root = new NdStructuredInstance(null);
        Stack stack = new Stack();
        // The root is the only element on the stack before the visit, so any element the visit
        // pushes ends up above it.
        stack.push(root);
        DefaultValueResolver resolver = new DefaultValueResolver();
        set(resolver, "elementStack", stack);
        set(resolver, "addedElements", new Hashtable());
        set(resolver, "templatesInProgress", new Hashtable());
        final NdStructuredTemplate broken = new NdStructuredTemplate()
        {
            public void accept(NdTemplateVisitor visitor) throws NdTemplateException
            {
                throw new NdTemplateException("broken");
            }
        };
        // The parameter returns the broken template instead of one it would look up, and it is
        // placed inside a structured template.
        NdTemplateParameter parameter = new NdTemplateParameter("a", null)
        {
            public NdTemplate getTemplate()
            {
                return broken;
            }
        };
        parameter.setContainingTemplate(new NdStructuredTemplate());
        assertThrows(NdTemplateException.class, () -> resolver.visit(parameter));
        // The root on top after the exception shows that the element pushed for the structured
        // parameter was popped on the failure path too.
        assertSame(root, stack.peek());
    }
}
