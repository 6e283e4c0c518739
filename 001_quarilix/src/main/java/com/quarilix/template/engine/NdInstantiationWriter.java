/*
 * Serializes an instantiation tree to XML by visiting its nodes. An NdInstantiation becomes
 * <instantiation> holding sub-templates, sub-instantiations, an optional comment and its elements.
 * Instances become <item> or <instance>, and lists become <instance-list> or <instance-selection>.
 * Output goes either to a string accumulator (getText and getElementText, both behind a feature
 * check) or to a UTF-8 byte buffer (renderInstantiation and renderElement), and in each case
 * setWriter installs the target and clears it afterwards. Three stacks carry state through the
 * recursive visit: the enclosing instantiations, and, for each open list, its id array and the
 * next item index.
 */
package com.quarilix.template.engine;

import com.quarilix.engines.rules.TemplateEngineUnavailableException;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.repository.naming.NdReference;
import com.quarilix.util.FeatureGate;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Stack;

public class NdInstantiationWriter extends NdWriter implements NdInstantiationVisitor
{
    private int indentLevel;
    /**
     * One id array per open list; it runs parallel to indexStack and is pushed and popped together
     * with it in visit(NdInstantiationList).
     */
    private Stack listIdStack;
    /**
     * One boxed index per open list, pointing at the slot for the next template-referencing item;
     * openInstanceTag advances it.
     */
    private Stack indexStack;
    /**
     * Enclosing instantiations, with the innermost on top. isArgumentBased reads the top entry, so
     * instances and lists can only be visited inside an instantiation visit.
     */
    private Stack instantiationStack;

    public NdInstantiationWriter()
    {
        this(0);
    }

    NdInstantiationWriter(int indentLevel)
    {
        // Starting indent, which writeNode applies again before each render.
        this.indentLevel = indentLevel;
        listIdStack = new Stack();
        indexStack = new Stack();
        instantiationStack = new Stack();
    }

    public void setUseNamespace(boolean use)
    {
        super.setUseNamespace(use);
    }

    public void write(NdInstantiation inst, OutputStream outputStream)
        throws IOException
    {
        // The stream is flushed but not closed, so the caller keeps ownership of it.
        Writer outputWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
        outputWriter.write(getText(inst, true));
        outputWriter.flush();
    }

    void writeElement(NdInstantiationElement element, OutputStream outputStream)
        throws IOException
    {
        Utf8ByteWriter pw = renderElement(element);
        // Writes only size() bytes taken from getBytes().
        outputStream.write(pw.getBytes(), 0, pw.size());
        outputStream.flush();
    }

    public String getText(NdInstantiation inst, boolean includeHeader)
    {
        final int featureId = 11;
        final int dotnetFeatureId = 12;
        // The feature IDs checked here switch to a second pair when .NET support is enabled.
        int feature = featureId;
        int dotnetFeature = dotnetFeatureId;
        if(NdDotNETLib.isDotNETSupportEnabled()){
            feature = 14;
            dotnetFeature = 15;
        }
        boolean isAvailable;
        // A failing initialize marks the feature as unavailable instead of propagating the
        // exception.
        try {
            FeatureGate.initialize(feature);
            isAvailable = true;
        }
        catch (Exception e) {
            isAvailable = false;
        }
        // Rendering is refused only when initialization failed and the second feature is not
        // enabled either; either condition on its own allows rendering.
        if (!FeatureGate.isEnabled(dotnetFeature) && !isAvailable) {
            throw new TemplateEngineUnavailableException();
        }
        // Each call gets a fresh accumulator, which is detached once its text has been taken.
        setWriter(new StringAccumulator());
        writeNode(inst, includeHeader);
        String rtnstr = getWriter().toString();
        setWriter(null);
        return rtnstr;
    }

    /**
     * Renders a single element to a string, without an XML header.
     */
    String getElementText(NdInstantiationElement element)
    {
        final int featureId = 11;
        final int dotnetFeatureId = 12;
        int feature = featureId;
        int dotnetFeature = dotnetFeatureId;
        if(NdDotNETLib.isDotNETSupportEnabled()){
            feature = 14;
            dotnetFeature = 15;
        }
        boolean isAvailable;
        try {
            FeatureGate.initialize(feature);
            isAvailable = true;
        }
        catch (Exception e) {
            isAvailable = false;
        }
        if (FeatureGate.isEnabled(dotnetFeature) && !isAvailable) {
            throw new TemplateEngineUnavailableException();
        }
        setWriter(new StringAccumulator());
        writeNode(element, false);
        String rtnstr = getWriter().toString();
        setWriter(null);
        return rtnstr;
    }

    Utf8ByteWriter renderInstantiation(NdInstantiation inst)
    {
        Utf8ByteWriter pw = new Utf8ByteWriter();
        // Renders straight into a UTF-8 byte buffer, including the header and without any feature
        // check.
        setWriter(pw);
        writeNode(inst, true);
        setWriter(null);
        return pw;
    }

    Utf8ByteWriter renderElement(NdInstantiationElement element)
    {
        Utf8ByteWriter pw = new Utf8ByteWriter();
        setWriter(pw);
        writeNode(element, false);
        setWriter(null);
        return pw;
    }

    private void writeNode(NdInstantiationElement element, boolean includeHeader)
    {
        try
        {
            // The indent is reset to the constructor's level on every call, so one writer can
            // serve several renders.
            setIndent(indentLevel);
            if (includeHeader)
            {
                writeText("<?xml version='1.0' encoding='UTF-8'?>\n");
            }
            element.accept(this);
        }
        catch(NdInstantiationException e)
        {
            // The instantiations the visit stopped in are popped with their namespaces, and the
            // failure is passed on instead of the partial text.
            while (!instantiationStack.isEmpty())
            {
                instantiationStack.pop();
                if (useNamespace())
                {
                    popNamespace();
                }
            }
            throw new NdInstantiationRuntimeException(e, element);
        }
    }

    public void visit(NdInstantiation inst)
        throws NdInstantiationException
    {
        // Pushed first so that isArgumentBased, called while this instantiation's elements are
        // visited, sees it as the innermost one. It is popped at the end, or by writeNode's
        // unwinding on failure.
        instantiationStack.push(inst);
        writeText("<instantiation");
        if (useNamespace())
        {
            pushNamespace("http://www.quarilix.com/instantiation");
        }
        NdReference ref = inst.getTemplateElementReference();
        writeAttribute("template", ref != null ? ref.toString() : "");
        writeAttribute("name", inst.getName());
        String id = inst.getId();
        if (id != null)
        {
            writeAttribute("id", id);
        }
        writeChar('>');
        indent();
        // Children are written in a fixed order: sub-templates, then sub-instantiations, then the
        // comment, then the elements.
        NdTemplate subTemplates[] = inst.getSubTemplates();
        if (subTemplates.length != 0)
        {
            // Sub-templates are written at the current indent level, without their own XML
            // header.
            NdTemplateWriter tw = new NdTemplateWriter(getIndent());
            // Carries the namespace setting over so that sub-template output matches the enclosing
            // output.
            tw.setUseNamespace(useNamespace());
            for (int i = 0; i < subTemplates.length; i++)
            {
                writeNewlineAndIndent();
                try
                {
                    writeText(tw.getText(subTemplates[i], false));
                }
                catch (NdTemplateException e)
                {
                    // Template errors are rethrown as instantiation errors tied to this
                    // instantiation, and writeNode turns them into
                    // NdInstantiationRuntimeException.
                    throw new NdInstantiationException(e, inst);
                }
            }
        }
        NdInstantiation subInsts[] = inst.getSubInstantiations();
        for (int i = 0; i < subInsts.length; i++)
        {
            writeNewlineAndIndent();
            subInsts[i].accept(this);
        }
        String comment = inst.getComment();
        if (comment != null)
        {
            writeNewlineAndIndent();
            writeText("<comment>");
            // The comment is escaped here, whereas the sub-template text above is written as
            // already-formed XML.
            writeText(escapeText(comment));
            writeText("</comment>");
        }
        NdInstantiationElement elements[] = inst.getElements();
        for (int i = 0; i < elements.length; i++)
        {
            writeNewlineAndIndent();
            elements[i].accept(this);
        }
        outdent();
        writeEndTag("instantiation");
        if (useNamespace())
        {
            popNamespace();
        }
        instantiationStack.pop();
    }

    /**
     * Opens an <item> for an instance that references a template, and an <instance> otherwise;
     * returns the tag name to close with.
     */
    private String openInstanceTag(NdInstantiationInstance instance)
    {
        String endTagName;
        if (instance.referencesTemplate())
        {
            writeText("<item");
            NdReference ref = instance.getTemplateElementReference();
            if (ref != null)
            {
                writeAttribute("template", ref.toString());
            }
            // An item must sit inside a list visit, because the id array and index come from the
            // enclosing list; peek on an empty Stack throws EmptyStackException.
            String ids[] = (String[])listIdStack.peek();
            int index = ((Integer)indexStack.pop()).intValue();
            // The index is advanced before the id is used, so the next item takes the next slot.
            // For example, with three ids the first item uses slot 0 and leaves 1 on the stack.
            indexStack.push(new Integer(index + 1));
            if (ids[index] == null)
            {
                ids[index] = NdInstantiationList.computeId(instance);
            }
            writeAttribute("id", ids[index]);
            writeChar('>');
            endTagName = "item";
        }
        else
        {
            writeText("<instance");
            NdReference ref = instance.getTemplateElementReference();
            writeAttribute("ref", ref != null ? ref.toString() : "");
            writeChar('>');
            endTagName = "instance";
        }
        return endTagName;
    }

    public void visit(NdStructuredInstance instance)
        throws NdInstantiationException
    {
        String endTagName = openInstanceTag(instance);
        indent();
        // When the innermost instantiation has source arguments for this instance, those arguments
        // are written in place of its children.
        if (isArgumentBased(instance))
        {
            writeArguments(instance);
        }
        else
        {
            NdInstantiationElement elements[] = instance.getElements();
            for (int i = 0; i < elements.length; i++)
            {
                writeNewlineAndIndent();
                elements[i].accept(this);
            }
        }
        outdent();
        writeEndTag(endTagName);
    }

    public void visit(NdValuedInstance instance)
    {
        String endTagName = openInstanceTag(instance);
        indent();
        if (isArgumentBased(instance))
        {
            writeArguments(instance);
        }
        else
        {
            writeNewlineAndIndent();
            writeText("<value>");
            // A logical value is written as an empty <value></value>; only raw values are escaped
            // into the element.
            if (!instance.isValueLogical())
            {
                writeText(escapeText(instance.getRawValue()));
            }
            writeText("</value>");
        }
        outdent();
        writeEndTag(endTagName);
    }

    public void visit(NdInstantiationList instanceList)
        throws NdInstantiationException
    {
        boolean isSelection = instanceList.isSelection();
        writeText(isSelection ? "<instance-selection" : "<instance-list");
        NdReference ref = instanceList.getTemplateElementReference();
        writeAttribute("ref", ref != null ? ref.toString() : "");
        writeChar('>');
        indent();
        if (!isArgumentBased(instanceList))
        {
            NdInstantiationElement elements[] = instanceList.getElements();
            String ids[] = instanceList.getIds();
            // When a list has no ids yet, an array of nulls matching the element count is used,
            // and openInstanceTag fills it lazily.
            if (ids == null)
            {
                ids = new String[elements.length];
            }
            listIdStack.push(ids);
            indexStack.push(new Integer(0));
            try
            {
                int i = 0;
                while (i < elements.length) 
                {
                    writeNewlineAndIndent();
                    elements[i].accept(this);
                    i++;
                }
            }
            finally 
            {
                // Runs even if a child fails, so computed ids are kept and the two list stacks
                // stay balanced.
                instanceList.setIds(ids);
                listIdStack.pop();
                indexStack.pop();
            }
        }
        // Arguments are written for every list, after any elements.
        writeArguments(instanceList);
        outdent();
        String endTagName = isSelection ? "instance-selection" : "instance-list";
        writeEndTag(endTagName);
    }

    private boolean isArgumentBased(NdInstantiationElement element)
    {
        // Only the innermost instantiation's source arguments are checked; peek on an empty stack
        // throws EmptyStackException.
        NdInstantiation inst = (NdInstantiation)instantiationStack.peek();
        return inst.getSourceArgsFor(element) != null;
    }

    private void writeArguments(NdInstantiationElement element)
    {
        NdProviderStaticArg sourceArgs[] = element.getSourceArguments();
        for (int i = 0; i < sourceArgs.length; i++)
        {
            // Every source argument must be an NdProviderStaticSingleArg, or this cast throws
            // ClassCastException.
            NdProviderStaticSingleArg singleArg = (NdProviderStaticSingleArg)sourceArgs[i];
            writeNewlineAndIndent();
            writeText("<arg");
            writeAttribute("name", singleArg.getName());
            writeChar('>');
            writeText(escapeText(singleArg.getValue()));
            writeEndTagWithBreak("arg", true);
        }

    }
}
