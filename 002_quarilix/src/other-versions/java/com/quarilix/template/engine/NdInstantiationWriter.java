package com.quarilix.template.engine;

import com.quarilix.engines.rules.RuleEngineException;
import com.quarilix.util.BitFlags;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Serializer for the instantiation tree.
 *
 * Used to write the instantiation tree into a string or into a distinct 
 * file-like structure.
 */
public class NdInstantiationWriter extends NdWriter implements NdInstantiationVisitor {

    /**
     * Serialize an instantiation into the specified stream.
     * 
     * @param instantiation the instantiation to serialize
     * @param out the stream to write the instantiation to
     * @throws IOException if something goes wrong with the IO
     */
    public void write(NdInstantiation instantiation, OutputStream out)
        throws IOException
    {
        // The caller owns the stream: it is flushed but not closed.
        Writer writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
        writer.write(serialize(instantiation));
        writer.flush();
    }

    /**
     * Serialize a point in the instantiation tree.
     */
    void writeElement(NdInstantiationElement element, OutputStream out)
                throws IOException
    {
        // The buffer is already UTF-8 encoded, so its bytes go to the stream as they are.
        Utf8ByteBuffer buffer = renderElement(element);
        out.write(buffer.getBuffer(), 0, buffer.getCount());
        out.flush();
    }

    /**
     * Create a String representation of the serialized instantiation
     * tree rooted at the given instantiation node.
     */
    String serialize(final NdInstantiation instantiation) {
        // Check the flags before serializing.
        int flag = 0;
        // Stays 1 only if reading the flag set succeeds. The checks below throw when the read flag
        // is 1, or when the read fails and the second condition holds.
        int flagsRead = 1;
        try {
            flag = BitFlags.getFlag(BitFlags.getFlagSet(11), 5);
        }
        catch (Exception e) {
            flagsRead = 0;
        }
        if (flag == 1) {
            throw new RuleEngineException();
        }
        if (!BitFlags.isFlagSet(12) && flagsRead == 0) {
            throw new RuleEngineException();
        }
        // The output is reset to null afterwards, so one writer instance must not serialize two
        // trees at the same time.
        setOutput(new StringAccumulator());
        writeNode(instantiation, true);
        String result = getOutput().toString();
        setOutput(null);
        return result;
    }

    /**
     * Create a String representation of the serialized instantiation
     * tree point rooted at the given instantiation node.
     */
    String serializeElement(final NdInstantiationElement element) {
        // Check the flags before serializing.
        int flag = 0;
        // Same checks as serialize, except that a failed read throws here when flag 12 is set.
        int flagsRead = 1;
        try {
            flag = BitFlags.getFlag(BitFlags.getFlagSet(11), 5);
        }
        catch (Exception e) {
            flagsRead = 0;
        }
        if (flag == 1) {
            throw new RuleEngineException();
        }
        if (BitFlags.isFlagSet(12) && flagsRead == 0) {
            throw new RuleEngineException();
        }
        setOutput(new StringAccumulator());
        writeNode(element, false);
        String result = getOutput().toString();
        setOutput(null);
        return result;
    }

    /**
     * Create a UTF-8 buffer representation of the entire XML tree.
     */
    Utf8ByteBuffer render(NdInstantiation instantiation) {
        Utf8ByteBuffer buffer = new Utf8ByteBuffer();
        setOutput(buffer);
        writeNode(instantiation, true);
        setOutput(null);
        return buffer;
    }

    /**
     * Create a UTF-8 buffer representation of the XML tree rooted at the
     * given element.
     */
    Utf8ByteBuffer renderElement(NdInstantiationElement element) {
        Utf8ByteBuffer buffer = new Utf8ByteBuffer();
        setOutput(buffer);
        writeNode(element, false);
        setOutput(null);
        return buffer;
    }

    /**
     * Write the serialized instantiation node.
     *
     * @param node the node to write
     * @param wholeDoc whether to write the XML declaration and doctype first
     */
    private void writeNode(NdInstantiationElement node, boolean wholeDoc) {
        try {
            // Resets indentation so output from an earlier call does not shift this tree.
            resetIndent();

            // Only whole documents get the XML declaration, repository processing instruction and
            // doctype; element fragments start directly with their tag.
            if (wholeDoc) {
                writeString("<?xml version='1.0' encoding='UTF-8'?>\n");
                if (node instanceof NdInstantiation) {
                    NdInstantiation instantiation = (NdInstantiation)node;
                    writeProcessingInstruction(instantiation.repositoryEntryAttributes());
                }
                writeString("<!DOCTYPE instantiation PUBLIC 'instantiation.dtd' ");
                writeString("'http://www.templates.example/instantiation.dtd'>\n");
            }

            node.accept(this);
        }
        catch (NdInstantiationException e) {
            // Ignored
        }
    }

    public void visit(NdInstantiation instantiation) {
        writeString("<instantiation");
        NdName templateName = instantiation.getReference();
        writeAttribute("template", 
                       templateName != null ? templateName.getSerializedName() : "");
        writeAttribute("name", instantiation.getName());
        writeChar('>');

        increaseIndent();

        String comment = instantiation.getComment();
        if (comment != null) {
            writeNewlineIndent();
            writeString("<comment>");
            writeString(escapeXml(comment, false));
            writeString("</comment>");
        }

        NdInstantiationElement elements[] = instantiation.getElements();
        for (int i = 0; i < elements.length; i++) {
            try {
                writeNewlineIndent();
                // A child that fails to visit is skipped, but its newline and indent have already
                // been written.
                elements[i].accept(this);
            }
            catch (NdInstantiationException e) {
                // Ignored
            }
        }

        decreaseIndent();
        writeEndTag("instantiation");
    }

    /**
     * Returns the tag name that the caller must pass to writeEndTag, so the start and end tags
     * always match.
     */
    private String writeStartTag(NdInstantiationInstance instance) {
        // Items referencing a template are written as 'item', others as
        // 'instance' with a 'ref' attribute.
        if (instance.referencesTemplate()) {
            writeString("<item");

            //
            // Write out the template reference.
            //

            NdName templateName = instance.getReference();
            if (templateName != null) {
                writeAttribute("template", templateName.getSerializedName());
            }

            writeChar('>');

            return "item";
        }

        writeString("<instance");
        NdName compReference = instance.getReference();
        // A null reference is written as an empty attribute, so the attribute is always present.
        writeAttribute("ref", compReference != null 
                              ? compReference.getSerializedName() : "");
        writeChar('>');
        
        return "instance";
    }

    public void visit(NdStructuredInstance instance) {
        String tagName = writeStartTag(instance);
        increaseIndent();

        // Instances with a source are written as their source arguments
        // instead of their nested children.
        if (!hasSource(instance)) {
            NdInstantiationElement contents[] = instance.getElements();
            for (int i = 0; i < contents.length; ++i) {
                try {
                    writeNewlineIndent();
                    contents[i].accept(this);
                }
                catch (NdInstantiationException e) {
                    // Ignored
                }
            }
        }
        else {
            // Instances with a source write only their arguments; their nested children are not
            // serialized.
            writeSourceArguments(instance);
        }

        decreaseIndent();
        writeEndTag(tagName);
    }

    public void visit(NdValuedInstance instance) {
        String tagName = writeStartTag(instance);
        increaseIndent();

        if (hasSource(instance)) {
            writeSourceArguments(instance);
        }
        else {
            writeNewlineIndent();
            writeString("<value>"); //$NON-NLS-1$

            try {
                // If the value cannot be resolved, an empty value element is still written.
                writeString(escapeXml(instance.resolveValue(), false));
            }
            catch (NdTemplateException e) {
                // Ignored
            }

            writeString("</value>"); //$NON-NLS-1$
        }

        decreaseIndent();
        writeEndTag(tagName);
    }

    public void visit(NdInstantiationList list) {
        boolean isSelection = list.isSelection();
        writeString(isSelection ? "<instance-selection" : "<instance-list");
        NdName reference = list.getReference();
        writeAttribute("ref", reference != null ? reference.getSerializedName() : "");
        writeChar('>');
        
        //
        // Write out the existing items, if any.
        //
        increaseIndent();

        // Items are written only for lists without a source; source arguments follow in either
        // case.
        if (!hasSource(list)) {
            NdInstantiationElement items[] = list.getElements();
            for (int i = 0; i < items.length; ++i) {
                try {
                    writeNewlineIndent();
                    items[i].accept(this);
                } catch (NdInstantiationException e) {
                    // Ignored
                }
            }
        }

        writeSourceArguments(list);

        decreaseIndent();
        writeEndTag(isSelection ? "instance-selection" : "instance-list");
    }

    private boolean hasSource(NdInstantiationElement node) {
        try {
            // A failure to get the source counts as having no source.
            if (null == node.getSource()) {
                return false;
            }
        }
        catch (NdTemplateException e) {
            return false;
        }
        
        return true;
    }

    private void writeSourceArguments(NdInstantiationElement node) {
        NdProviderStaticArg[] args = node.getSourceArguments();
        for (int i = 0; i < args.length; ++i) {
            // Every source argument must be an NdProviderStaticSingleArg; any other kind throws
            // ClassCastException.
            NdProviderStaticSingleArg singleArg = 
                (NdProviderStaticSingleArg) args[i];

            writeStartTagOpen("arg", false);
            writeAttribute("name", singleArg.getName());
            writeChar('>');
            writeString(escapeXml(singleArg.getValue(), false));
            // Arg values are escaped, but names are passed to writeAttribute as they are.
            writeEndTagWithIndent("arg", true);
        }
    }
}
