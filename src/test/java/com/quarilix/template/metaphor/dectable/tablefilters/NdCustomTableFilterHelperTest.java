/*
 * Checks that NdCustomTableFilterHelper copies every expression of a dialog model into an instance
 * of the filter template, including expressions beyond the one the instance starts with. The
 * nested classes make a small object tree: FilterTemplate generates a FilterInstance, whose
 * expression list starts with one Element of three Holders, and TemplateEntry hands the template
 * out as a project item. The project is a dynamic proxy that answers only the entry lookup. The
 * test then reads the values back through the same lookup paths the helper writes to.
 */
package com.quarilix.template.metaphor.dectable.tablefilters;

import static org.junit.Assert.assertEquals;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdWorkspaceItemLoadingContext;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromItemStorageContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.impl.PromItemBase;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromTemplate;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The helper fills an instance of the custom table filter template from the dialog model. The
 * template, its instance and the project are stand-ins that keep what is set in them.
 */
public class NdCustomTableFilterHelperTest
{
    /**
     * Holder keeps its value in its own field, so whatever the helper sets is exactly what the
     * test reads back.
     */
    static class Holder extends NdValuedInstance
    {
        private String value;

        Holder()
        {
            super(null);
        }

        public void setValue(String value)
        {
            this.value = value;
        }

        public String getValue()
        {
            return value;
        }
    }

    /** An element made from the template: it has its holders already. */
    static class Element extends NdStructuredInstance
    {
        private final Map<String, NdInstantiationElement> children = new HashMap<String, NdInstantiationElement>();

        /**
         * Every named holder is created up front, so a lookup of OPERATOR_VH, OPERAND_VH or
         * CONNECTING_OP_VH succeeds without a create call. Any other path returns null from
         * lookup.
         */
        Element(String... holders)
        {
            super(null);
            for (String holder : holders)
            {
                children.put(holder, new Holder());
            }
        }

        public NdInstantiationElement lookup(String path)
        {
            return children.get(path);
        }

        /**
         * create puts in a new empty Holder, replacing any holder already stored under that path.
         */
        public NdInstantiationElement create(String path)
        {
            children.put(path, new Holder());
            return children.get(path);
        }
    }

    static class ExpressionList extends NdInstantiationList
    {
        private final List<NdInstantiationElement> elements = new ArrayList<NdInstantiationElement>();

        /**
         * The list starts with exactly one expression, so the model's second expression can only
         * land in an element the helper adds.
         */
        ExpressionList()
        {
            super(null);
            elements.add(newExpression());
        }

        private static Element newExpression()
        {
            return new Element(NdCustomTableFilterConstants.OPERATOR_VH, NdCustomTableFilterConstants.OPERAND_VH,
                NdCustomTableFilterConstants.CONNECTING_OP_VH);
        }

        /**
         * Each call returns a new element that is not yet in the list; only addElement makes it
         * part of the list.
         */
        public NdInstantiationElement createItemOrSelectionForList()
        {
            return newExpression();
        }

        public void addElement(NdInstantiationElement element)
        {
            elements.add(element);
        }

        /**
         * A new array is built on every call, so the count the test checks reflects every
         * addElement made up to that point.
         */
        public NdInstantiationElement[] getElements()
        {
            return elements.toArray(new NdInstantiationElement[0]);
        }
    }

    static class FilterInstance extends NdPromInstance
    {
        private final Map<String, NdInstantiationElement> children = new HashMap<String, NdInstantiationElement>();

        FilterInstance()
        {
            // The instance has only one child at first: the expression list under STRING_EXPR_VH.
            super(null, "filter", null);
            children.put(NdCustomTableFilterConstants.STRING_EXPR_VH, new ExpressionList());
        }

        public NdInstantiationElement lookup(String path)
        {
            return children.get(path);
        }

        public NdInstantiationElement create(String path)
        {
            children.put(path, new Holder());
            return children.get(path);
        }

        /**
         * Left empty so that nothing the instance does on its own adds to or resets the values the
         * helper writes.
         */
        public void initializeAllValues(boolean force)
        {
        }
    }

    static class FilterTemplate extends NdPromTemplate
    {
        FilterTemplate()
        {
            super("Custom Table Filter Template", null);
        }

        /**
         * Both flags are ignored, and each call yields a new FilterInstance with its one starting
         * expression.
         */
        public NdInstantiation generateInstantiation(boolean fill, boolean allowZeroMinimum)
        {
            return new FilterInstance();
        }
    }

    /** The project entry of the template. */
    static class TemplateEntry extends PromItemBase
    {
        private final NdPromTemplate template;

        /**
         * The base constructor gets zeros and null. Every method the item needs overrides a base
         * one, so the entry hands out the template and does nothing when asked to persist or
         * revert.
         */
        TemplateEntry(NdPromTemplate template)
        {
            super(0, 0, 0, 0, null);
            this.template = template;
        }

        public NdPromItemContent getItemContent()
        {
            return template;
        }

        protected NdPromItemStorageContent getLoadedStorageContent()
        {
            return template;
        }

        protected String computeDisplayName()
        {
            return null;
        }

        protected NdPromItemStorageContent loadStorageContent(NdLocation loc, NdWorkspaceItemLoadingContext loadingContext)
        {
            return template;
        }

        public void setItemStorageContent(NdPromItemStorageContent isc)
        {
        }

        protected NdRomItem createRomEntry(String name, NdRepositoryEntryAttribute[] attributes)
        {
            return null;
        }

        protected void persistEntry(boolean isNew)
        {
        }

        protected void revertContent()
        {
        }

        protected NdInstantiation createManagementProperties()
        {
            return null;
        }

        protected void onManagementPropertiesSwap(NdInstantiation managementProperties, NdInstantiation oldProperties)
        {
        }
    }

    private static NdTableFilterExpression expression(String operator, String operand, String connectingOp)
    {
        NdTableFilterExpression expression = new NdTableFilterExpression();
        expression.setOperator(operator);
        expression.setOperand(operand);
        expression.setConnectingOp(connectingOp);
        return expression;
    }

    @Test
    public void expressionsBeyondTheGeneratedListAreCopied() throws Exception
    {
        final NdPromTemplate template = new FilterTemplate();
        // The proxy answers lookupEntryByAbsoluteLocation with an entry for the template, and
        // every other method with null. A method returning a primitive would fail with
        // NullPointerException here, because Proxy cannot unbox null.
        NdPromProject project = (NdPromProject) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {NdPromProject.class}, (proxy, method, args) -> method.getName().equals("lookupEntryByAbsoluteLocation")
                ? new TemplateEntry(template) : null);
        NdCustomTableFilterDialogModel model = new NdCustomTableFilterDialogModel();
        model.setDataType("string");
        // The two expressions go in at positions 0 and 1, so the instance needs one element more
        // than the single one it starts with.
        model.addExpression(0, expression("=", "a", "or"));
        model.addExpression(1, expression("<", "b", "and"));
        NdCustomTableFilterHelper helper = new NdCustomTableFilterHelper(model, "table", project, "cell", 0);
        // This instance comes from the template the project lookup returned. Its expression list
        // is an ExpressionList, which grows only through addElement.
        NdPromInstance instance = helper.getCustomTableFilterInstance();
        NdInstantiationElement[] elements = ((NdInstantiationList) instance.lookup(NdCustomTableFilterConstants.STRING_EXPR_VH)).getElements();
        // A length of 2 means the helper added exactly one element; a third would mean it appended
        // even where an element already existed.
        assertEquals(2, elements.length);
        // Only the second element is checked, since it is the one that did not exist when the
        // instance was generated.
        assertEquals("<", ((NdValuedInstance) elements[1].lookup(NdCustomTableFilterConstants.OPERATOR_VH)).getValue());
        assertEquals("b", ((NdValuedInstance) elements[1].lookup(NdCustomTableFilterConstants.OPERAND_VH)).getValue());
        assertEquals("and", ((NdValuedInstance) elements[1].lookup(NdCustomTableFilterConstants.CONNECTING_OP_VH)).getValue());
    }
}
