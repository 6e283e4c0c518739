/*
 * Tests engine pieces that can run without a template manager, plus the manager constructor's
 * licence refusal. Each provider test follows the order the engine uses: reset with a context,
 * setArgs with name and value pairs built by the args helper, then ask for values. Other tests
 * build named content, parse section markup, expand path variables and write instantiations
 * directly.
 */
package com.quarilix.template.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.quarilix.engines.rules.NdDefProjectResource;
import com.quarilix.template.engine.provider.NdAlphanumericProvider;
import com.quarilix.template.engine.provider.NdBrowserButtonProvider;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdDesignProviderSelectableArg;
import com.quarilix.template.engine.provider.NdDurationProvider;
import com.quarilix.template.engine.provider.NdLogicalOperatorEvaluationProvider;
import com.quarilix.template.engine.provider.NdRepositoryConnectionInstanceProvider;
import com.quarilix.template.engine.resource.NdRuleBaseMetaphorResource;
import com.quarilix.template.repository.provider.NdPromProviderUtil;
import com.quarilix.util.TypeIdException;

import javax.xml.stream.XMLStreamException;

import org.junit.Test;

/**
 * The engine's callers start by creating a template manager. Its constructor asks the licence
 * service for the engine's feature, and in this build that service refuses.
 */
public class NdTemplateManagerTest
{
    @Test
    public void managerIsRefusedByTheLicenceCheck()
    {
        // The constructor itself throws, so no test here can get a manager; the message must begin
        // with the licence text.
        TypeIdException refusal = assertThrows(TypeIdException.class, () -> new NdTemplateManager());
        assertTrue(refusal.getMessage(), refusal.getMessage().startsWith("No licence for feature"));
    }

    @Test
    public void firstContentByNamesWithoutStartNameFindsTheMatch()
    {
        NdNamedContent ruleset = new NdNamedContent("ruleset");
        NdNamedContent variable = new NdNamedContent("variable");
        ruleset.addElement(new NdNamedContent("name"));
        ruleset.addElement(variable);

        // The names are tried against the children of ruleset; with no start name given, the
        // search begins at the first child and should return the variable element.
        NdNamedContent found = new NamedContentExtractor().findFirstContentByNames(
            ruleset, new String[] { "variable", "parameter" }, null, null, null);
        assertSame(variable, found);
    }

    @Test
    public void sectionContentWithBreakTabAndNoteParsesToTheEnd() throws Exception
    {
        // parse is overridden to do nothing, so the parser only supplies a reader over the string
        // passed to initReader and needs no manager.
        NdParser source = new NdParser((NdTemplateManager) null, false)
        {
            void parse() throws XMLStreamException
            {
            }
        };
        // The body mixes text with break, tab and note elements; the reader must get past each one
        // to the closing tag.
        source.initReader("<srl-body>a<br/>b<tab/>c<note>n</note>d</srl-body>");
        NdContentContainer body = new NdContentContainer();
        new PrefixedContentReader(source, body, "srl").parse();
        // All of it is read into one element of the container.
        assertEquals(1, body.getElementCount());
    }

    // Providers the engine calls with the static arguments of a template; they need no manager.

    private static NdProviderStaticArg[] args(String... namesAndValues)
    {
        // The strings come as name and value pairs, so for example four strings give two
        // arguments; an odd trailing string is dropped by the integer division.
        NdProviderStaticArg[] args = new NdProviderStaticArg[namesAndValues.length / 2];
        for (int i = 0; i < args.length; i++)
            args[i] = new NdProviderStaticSingleArg(namesAndValues[2 * i], namesAndValues[2 * i + 1]);
        return args;
    }

    @Test
    public void uniqueDefaultValuesStayWithinTheBounds() throws Exception
    {
        NdProviderContext context = new NdProviderContext(null);

        NdAlphanumericProvider alphanumeric = new NdAlphanumericProvider();
        alphanumeric.reset(context);
        // Lower and upper bound are both AB, so asking for three unique values can only give the
        // one value AB.
        alphanumeric.setArgs(context, args("lower-bound", "AB", "upper-bound", "AB"));
        assertArrayEquals(new String[] {"AB"}, alphanumeric.provideUniqueDefaultValues(context, 3));

        NdDurationProvider duration = new NdDurationProvider();
        duration.reset(context);
        // One default duration is taken first and then used as both bounds, so the later request
        // for three values must return just that one.
        String[] one = duration.provideUniqueDefaultValues(context, 1);
        duration.setArgs(context, args("lower-bound", one[0], "upper-bound", one[0]));
        assertArrayEquals(one, duration.provideUniqueDefaultValues(context, 3));
    }

    @Test
    public void alphanumericBoundWithPunctuationIsRejected()
    {
        NdAlphanumericProvider alphanumeric = new NdAlphanumericProvider();
        // A bound containing a hyphen is refused at validation.
        assertThrows(NdArgumentValidationException.class,
            () -> alphanumeric.validateArgument("lower-bound", "A-1"));
    }

    @Test
    public void logicalOperatorReadsTheTrueChoiceOfEachOperand() throws Exception
    {
        NdProviderContext context = new NdProviderContext(null);
        NdLogicalOperatorEvaluationProvider provider = new NdLogicalOperatorEvaluationProvider();
        provider.reset(context);
        String[] trueChoices = new String[2];
        // The first choice of each operand's selectable descriptor is taken as that operand's true
        // value.
        for (NdDesignProviderArg arg : provider.getArgumentDescriptors(context))
        {
            if (arg.getName().equals(NdLogicalOperatorEvaluationProvider.ARG_OPERAND1))
                trueChoices[0] = ((NdDesignProviderSelectableArg) arg).getChoices()[0];
            if (arg.getName().equals(NdLogicalOperatorEvaluationProvider.ARG_OPERAND2))
                trueChoices[1] = ((NdDesignProviderSelectableArg) arg).getChoices()[0];
        }
        provider.setArgs(context, args(NdLogicalOperatorEvaluationProvider.ARG_OPERAND1, trueChoices[0],
            NdLogicalOperatorEvaluationProvider.ARG_OPERAND2, trueChoices[1],
            NdLogicalOperatorEvaluationProvider.ARG_CONDITION, "and-value"));
        // Both operands are true and the condition is and-value, so the evaluated value is the
        // string true.
        assertEquals("true", provider.getInstantiationValue(context));
    }

    @Test
    public void connectionArgumentTakesItsOwnDefault() throws Exception
    {
        NdProviderContext context = new NdProviderContext(null);
        NdRepositoryConnectionInstanceProvider provider = new NdRepositoryConnectionInstanceProvider();
        provider.reset(context);
        provider.setArgs(context, args(NdRepositoryConnectionInstanceProvider.ARG_REP_CONNECTION,
            NdRepositoryConnectionInstanceProvider.CURRENT_REPOSITORY_CONNECTION));
        // The current-connection choice is shown as its own constant, not replaced by some other
        // default.
        assertEquals(NdRepositoryConnectionInstanceProvider.CURRENT_REPOSITORY_CONNECTION,
            provider.getDisplayValue(context));
    }

    @Test
    public void ideOnlyButtonIsHiddenInTheStandaloneEnvironment() throws Exception
    {
        NdProviderContext context = new NdProviderContext(null)
        {
            // The context reports standalone for rma.type and null for every other property.
            public Object getProperty(String name)
            {
                return "rma.type".equals(name) ? "standalone" : null;
            }
        };
        // An element is pushed as the current one for the provider to render against.
        context.pushCurrentElement(new NdInstantiation("page", null));
        NdBrowserButtonProvider provider = new NdBrowserButtonProvider();
        provider.reset(context);
        provider.setArgs(context, args("javaMethod", "run()", "buttonVisibleType", "IDE", "buttonValue", "Run"));
        // The button is visible only in the IDE, so in standalone mode the provider outputs just
        // an empty HTML comment instead of a button.
        assertEquals("<!-- -->", provider.getInstantiationValue(context));
    }

    @Test
    public void selfReferringPathVariableEndsTheExpansion() throws Exception
    {
        NdPromProviderUtil.FilePathParser parser = new NdPromProviderUtil.FilePathParser();
        parser.initialize(null, true);
        // The variable a refers to itself, so expanding ${a} must end after the first step instead
        // of recursing; the result then begins with x/.
        parser.setVariable("a", "x/${a}");
        assertTrue(parser.expandPath("${a}", false).startsWith("x/"));
    }

    @Test
    public void fixedArrayNameEndingInDigitsParses()
    {
        // The content model name ends in a count, and it must still parse as an array element with
        // fixed set to true.
        NdNamedContent array = ContentTypeSpecs.parseContentModel("fixed_array_of_12");
        assertEquals("array", array.getName());
        assertEquals("true", array.getAttributeValue("fixed"));
    }

    @Test
    public void metaphorInstantiationWithEmptyNameIsSet() throws Exception
    {
        NdRuleBaseMetaphorResource resource = new NdRuleBaseMetaphorResource();
        resource.setParent(new NdDefProjectResource());
        resource.setLocation("dt1");
        NdInstantiation instantiation = new NdInstantiation("old", null);
        // An empty name replaces the old name instead of being ignored.
        resource.setInstantiation(instantiation, "");
        assertEquals("", instantiation.getName());
    }

    @Test
    public void removeAllOnAnEmptyListLeavesNoEditedElement()
    {
        NdInstantiation instantiation = new NdInstantiation("instance", null);
        NdInstantiationList list = new NdInstantiationList(null);
        list.attachToParent(instantiation);
        // Removing everything from an empty list must leave the parent with no edited element.
        list.removeAll();
        assertNull(instantiation.getEditedElement());
    }

    @Test
    public void subTemplateThatFailsToWriteFailsTheInstantiation()
    {
        NdInstantiation instantiation = new NdInstantiation("instance", null);
        // The sub-template throws when visited, and the writer must report that as an
        // instantiation runtime exception rather than write partial output.
        instantiation.addSubTemplate(new NdStructuredTemplate()
        {
            public void accept(NdTemplateVisitor visitor) throws NdTemplateException
            {
                throw new NdTemplateException("broken");
            }
        });
        assertThrows(NdInstantiationRuntimeException.class,
            () -> new NdInstantiationWriter().renderInstantiation(instantiation));
    }
}
