/*
 * Serializes template objects to XML text by acting as a visitor over the template tree. getText
 * and renderTemplate attach a sink with setWriter, writeTemplate resets the indent and optionally
 * writes the XML prolog, and accept dispatches back into one of the visit overloads. Those
 * overloads write tags and recurse into parameters, argument lists and contained templates; the
 * sink is detached in a finally block afterwards. The indentation level and the namespace stack
 * are shared state, so every indent needs a matching outdent and every push a matching pop.
 * Content sections and business-template expression models are rendered by separate element
 * writers, and their text is spliced into the output.
 */
package com.quarilix.template.engine;

import com.quarilix.engines.rules.LicenseRequiredException;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.util.FeatureFlags;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * <code>NdTemplateWriter</code> uses an <code>NdTemplateVisitor</code> to
 * produce XML representations of <code>NdTemplate</code>s.
 *
 * <h4>Namespace Support</h4>
 *
 * To generate namespace-qualified templates, invoke
 * <code>{@link #setUseNamespace(boolean) setUseNamespace}(true)</code>
 * before writing; supply <code>false</code> to generate templates
 * without namespace support.
 *
 * @see NdInstantiationWriter
 */
public class NdTemplateWriter extends NdWriter
        implements NdTemplateVisitor, NdInnovatorConstants {
    /**
     * Used as the type attribute when a parameter has no template reference, and as the namespace
     * URI pushed for a content section with no known namespace.
     */
    private static final String EMPTY = "";
    private static final String TRUE_TEXT = "true";
    private static final String FALSE_TEXT = "false";
    /**
     * Starting indentation depth, applied by writeTemplate on every call so that repeated renders
     * from the same instance start at the same depth.
     */
    private int indentLevel;


    /**
     * Constructs a NdTemplateWriter.
     */
    public NdTemplateWriter() {
        this(0);
    }


    /**
     * Package-level constructor that sets the starting indent; the public constructor passes 0.
     */
    NdTemplateWriter(int level) {
        indentLevel = level;
    }


    /**
     * The flag is read while writing, by the visit methods, writeContentSection and
     * createElementWriter, and is copied into each nested instantiation writer, so it must be set
     * before any write or getText call.
     */
    public void setUseNamespace(boolean useNamespace) {
        super.setUseNamespace(useNamespace);
    }


    /**
     * Writes the supplied <code>NdTemplate</code>, preceded by an XML
     * declaration, to the specified output stream.&#160; The stream is
     * flushed but not closed.
     *
     * @param template the <code>NdTemplate</code> to be written.
     * @param stream the destination stream.
     * @throws NdTemplateException if the template cannot be written.
     * @throws IOException if a problem occurs with the specified output stream.
     */
    public void write(NdTemplate template, OutputStream stream)
            throws NdTemplateException, IOException {
        // The encoding given here matches the encoding named in the prolog that getText adds when
        // its second argument is true.
        Writer writer = new BufferedWriter(new OutputStreamWriter(stream, "UTF-8"));
        // The full document is built in memory before anything reaches the stream, so a failure
        // while building leaves the stream untouched.
        String documentString = getText(template, true);
        writer.write(documentString);
        // Flushing is required because the BufferedWriter is never closed; without it the text
        // could stay in the buffer. Leaving the stream open lets the caller keep using it.
        writer.flush();
    }


    /**
     * Writes the XML representation of the supplied
     * <code>NdContentElement</code> to the specified output stream, using
     * the supplied tag name.
     *
     * @param contentElement the <code>NdContentElement</code> whose XML
     *      representation is to be written.
     * @param tagName the tag name to use for the element.
     * @param stream the destination stream.
     * @throws NdTemplateException if the element cannot be written.
     * @throws IOException if a problem occurs with the specified output stream.
     */
    public void write(NdContentElement contentElement, String tagName,
            OutputStream stream)
            throws NdTemplateException, IOException {
        // The element writer starts at indent 0, independent of this writer's indentLevel field.
        AbstractTemplateWriter templateWriter = createElementWriter(0);
        templateWriter.writeElement(contentElement, tagName, stream);
    }


    /**
     * Returns an XML representation of the supplied <code>NdNamedContent</code>,
     * using the supplied tag name.
     *
     * @param content the content to be written.
     * @param tagName the tag name to use for the content.
     * @return the XML representation of the supplied
     *      <code>NdNamedContent</code>.
     * @throws NdTemplateException if the content cannot be written.
     */
    public String getXMLText(NdNamedContent content, String tagName)
            throws NdTemplateException {
        // As in write, rendering starts at indent 0 and goes through the writer type that matches
        // the namespace setting.
        AbstractTemplateWriter writer = createElementWriter(0);
        return writer.renderElement(content, tagName);
    }


    /**
     * Returns the <code>NdTemplate</code> as an XML String.
     *
     * @param template the <code>NdTemplate</code> to translate into XML.
     * @param didYou whether the text starts with an XML declaration.
     * @return an XML representation of the <code>NdTemplate</code>.
     * @throws NdTemplateException if the template cannot be written.
     * @see NdInstantiationWriter
     */
    public String getText(NdTemplate template, boolean didYou)
            throws NdTemplateException {
        // Stays true unless enabling the first feature flag throws.
        boolean readWriteSupported = true;
        int flag1 = 11;
        int flag2 = 12;

        // Check to see if user has .NET Support
        if (NdDotNETLib.isDotNETSupportEnabled()) {
            flag1 = 14;
            flag2 = 15;
        }

        try {
            // A failure to enable the flag is recorded in readWriteSupported rather than passed to
            // the caller.
            FeatureFlags.enable(flag1);
        } catch (Exception exp) {
            readWriteSupported = false;
        }

        if (FeatureFlags.isEnabled(flag1)
                && FeatureFlags.isEnabled(flag2)
                && !FeatureFlags.isEnabled(flag2)
                && !readWriteSupported) {
            throw new LicenseRequiredException();
        }

        try {
            // A fresh accumulator per call, so text from earlier calls never leaks into this
            // result.
            StringAccumulator textSink = new StringAccumulator();
            setWriter(textSink);
            writeTemplate(template, didYou);
            // The text is read from the sink before the finally block detaches it.
            return getWriter().toString();
        } finally {
            // Detaching the sink leaves no writer attached between calls; each entry point
            // installs its own before writing.
            setWriter(null);
        }
    }


    /**
     * Same flow as getText, but it returns the byte-oriented sink itself, which stays usable after
     * being detached from this writer.
     */
    Utf8ByteWriter renderTemplate(NdTemplate ndTemplate, boolean addProlog)
            throws NdTemplateException {
        try {
            Utf8ByteWriter writer = new Utf8ByteWriter();
            setWriter(writer);
            writeTemplate(ndTemplate, addProlog);
            return writer;
        } finally {
            setWriter(null);
        }
    }


    /**
     * The parameter deliberately hides the field. Callers pass getIndent() so that nested
     * fragments line up with the surrounding output.
     */
    private AbstractTemplateWriter createElementWriter(int indentLevel) {
        // Picks the element writer by namespace mode. Only the namespace-aware variant receives a
        // reference to this writer.
        return (useNamespace()
                ? new NamespaceTemplateWriter(this, indentLevel)
                : new NamedSectionWriter(indentLevel));
    }


    private void writeTemplate(NdTemplate ndTemplate, boolean addProlog)
            throws NdTemplateException {
        // Resetting here means nested output written through indent and outdent is measured from
        // indentLevel, whatever state an earlier call left.
        setIndent(indentLevel);

        if (addProlog) {
            // The prolog names UTF-8, which matches the encoding used by write and by the byte
            // sink in renderTemplate.
            writeText("<?xml version='1.0' encoding='UTF-8'?>\n");
        }
        // Double dispatch: the template calls back into the visit overload for its concrete type.
        ndTemplate.accept(this);
    }


    /**
     * Opens a tag named by the element's key name, leaving it open so attributes can follow;
     * callers close it with writeChar('>').
     */
    private void writeElementStartTag(NdTemplateElement element) {
        writeOpenStartTag(element.getKeyName());
    }


    private void writeCloseTag(NdTemplateElement element, boolean inline) {
        writeClosingTag(element.getKeyName(), inline);
    }


    private void writeOpenStartTag(String tagName) {
        writeChar('<');
        writeText(tagName);
    }


    /**
     * With inline true the closing tag follows the content directly. Otherwise it starts on a new
     * line at the current indent, so callers must outdent first for it to line up with its start
     * tag.
     */
    private void writeClosingTag(String tagName, boolean inline) {
        if (!inline) {
            writeNewlineAndIndent();
        }
        writeText("</");
        writeText(tagName);
        writeChar('>');
    }


    /**
     * {@inheritDoc}
     *
     * @throws NdTemplateException if the <code>NdTemplate</code> is invalid.
     */
    public void visit(NdStructuredTemplate template) throws NdTemplateException {
        // Child order is fixed: comment, ide-name, display-name, imports, default-instantiation,
        // sub-instantiations, parameters, family, btt, content sections, then contained templates.
        writeElementStartTag(template);
        boolean pushedNamespace = false;

        // Special case:  do not push Template Namespace if we are generating
        //                code for a containing template (we'll just let that
        //                one do the job and use the same namespace for all
        //                the descendent templates).
        if (useNamespace() && (template.getContainingTemplate() == null)) {
            // Only the outermost template pushes this namespace, so nested templates reuse it
            // instead of pushing it again at each level.
            pushNamespace("http://www.templates.example/template");
            pushedNamespace = true;
        }
        writeAttribute("name", template.getStorageName());
        if (template.isNameLocalized()) {
            writeAttribute("name-localized", TRUE_TEXT);
        }
        if (template.isCommentLocalized()) {
            writeAttribute("comment-localized", TRUE_TEXT);
        }
        String resourceBundleName = template.getResourceBundleName();
        // An empty bundle name is treated like null and no attribute is written.
        if (resourceBundleName != null && resourceBundleName.length() > 0) {
            writeAttribute("resource-bundle", resourceBundleName);
        }
        writeChar('>');

        // Child content is indented one level; the outdent just before the closing tag balances
        // it.
        indent();

        String comment = template.getComment();
        if (comment != null) {
            writeStartTag("comment");
            writeText(escapeText(comment));
            writeEndTagWithBreak("comment", true);
        }
        String ideName = template.getIdeName();
        if (ideName != null) {
            writeStartTag("ide-name");
            writeText(escapeText(ideName));
            writeEndTagWithBreak("ide-name", true);
        }
        String displayName = template.getDisplayName();
        if (displayName != null) {
            writeStartTag("display-name");
            writeText(escapeText(displayName));
            writeEndTagWithBreak("display-name", true);
        }
        NdRepositoryItemReference[] imports = template.getImports();
        // The imports array is iterated without a null check, so getImports must return an array,
        // possibly empty.
        for (int importCount = 0; importCount < imports.length; importCount++) {
            writeStartTag("import");
            writeText(escapeText(imports[importCount].toString()));
            writeEndTagWithBreak("import", true);
        }
        NdLocation defaultInstantiationName = template.getDefaultInstantiationName();
        if (defaultInstantiationName != null) {
            writeStartTag("default-instantiation");
            writeText(escapeText(defaultInstantiationName.getSerializedLocation()));
            writeEndTagWithBreak("default-instantiation", true);
        }
        NdInstantiation[] subInstantiations = template.getSubInstantiations();
        if (!(subInstantiations.length == 0)) {
            // One instantiation writer serves every sub-instantiation. It starts at the current
            // indent so its text lines up with the surrounding output, and it copies the namespace
            // mode.
            NdInstantiationWriter instWriter = new NdInstantiationWriter(getIndent());
            instWriter.setUseNamespace(useNamespace());
            for (int instCount = 0; instCount < subInstantiations.length; instCount++) {
                writeNewlineAndIndent();
                // Reset for each sub-instantiation so that text from the previous one is never
                // reused.
                String instantiationStringText = EMPTY;
                try {
                    instantiationStringText = instWriter.getText(
                            subInstantiations[instCount], false);
                } catch (NdTemplateManagerDisposedException athErrorOcc) {
                    // When the template manager has been disposed, this one instantiation is
                    // migrated through a ReferenceMigrator and then written again. A second
                    // failure propagates to the caller.
                    ReferenceMigrator migrator = new ReferenceMigrator(template.getManager(), false);
                    migrator.migrate(null, new NdInstantiation[]{subInstantiations[instCount]});

                    // A fresh writer is made for the retry, so nothing is carried over from the
                    // attempt that failed.
                    instWriter = new NdInstantiationWriter(getIndent());
                    instWriter.setUseNamespace(useNamespace());
                    instantiationStringText = instWriter.getText(
                            subInstantiations[instCount], false);
                }
                writeText(instantiationStringText);
            }
        }

        NdAbstractParameter[] templateParameters = template.getParameters();
        // Unlike the other arrays, the parameters array may be null; both null and empty mean the
        // parameters element is omitted.
        if ((templateParameters != null) && (templateParameters.length != 0)) {
            writeStartTag("parameters");
            indent();

            for (int parameterCount = 0; parameterCount < templateParameters.length;
                    parameterCount++) {
                writeNewlineAndIndent();
                NdAbstractParameter parameter = templateParameters[parameterCount];
                // Dispatches to visit(NdTemplateParameter), visit(NdNonInstantiableParameter) or
                // visit(NdTemplateParameterList), depending on the parameter's concrete type.
                parameter.accept(this);
            }
            outdent();
            writeEndTag("parameters");
        }
        String family = template.getFamily();
        if (family != null) {
            writeStartTag("family");
            writeText(escapeText(family));
            writeEndTagWithBreak("family", true);
        }
        // Writes nothing when the template has no business-template info.
        writeBusinessTemplateInfo(template);
        NdContentSection[] contentSections = template.getContentSections();
        for (int contentSectionCount = 0;
                contentSectionCount < contentSections.length;
                contentSectionCount++) {
            // Each section is closed inline, so no newline comes before its closing tag.
            writeContentSection(contentSections[contentSectionCount]);
        }
        NdTemplate[] containedTemplate = template.getTemplates();
        for (int containedTemplateCount = 0;
                containedTemplateCount < containedTemplate.length;
                containedTemplateCount++) {
            writeNewlineAndIndent();
            NdTemplate subTemplate = containedTemplate[containedTemplateCount];
            // Recursion into a contained template. Because a contained template has a containing
            // template, it does not push the namespace again.
            subTemplate.accept(this);
        }
        outdent();
        writeCloseTag(template, false);
        if (pushedNamespace) {
            // The pop comes after the closing tag so the closing tag is still written inside the
            // template namespace scope.
            popNamespace();
        }
    }


    /**
     * Writes the btt element: a category, which for the "expression" type adds an assignable flag
     * and an embedded srl model, then an association naming a class plus an optional property or
     * method. The indent and outdent calls here balance to zero.
     */
    private void writeBusinessTemplateInfo(NdStructuredTemplate template)
            throws NdTemplateException {
        NdBusinessTemplateInfo bttInfo = template.getBusinessTemplateInfo();
        if (bttInfo != null) {
            writeStartTag("btt");
            NdBusinessTemplateCategory category = bttInfo.getCategory();
            indent();
            writeOpenTag("btt-category", true, false);
            String categoryType = category.getCategoryType();
            // categoryType must be non-null because equals is called on it. Only the "expression"
            // type takes the cast below, so other category types are never cast.
            boolean isExpression = categoryType.equals("expression");
            NdBusinessTemplateExpressionCategory expressionCategory =
                    (isExpression ? (NdBusinessTemplateExpressionCategory) category : null);
            writeAttribute("type", categoryType);
            if (isExpression) {
                writeBooleanAttribute("assignable",
                        expressionCategory.isAssignable());
            }
            writeChar('>');
            indent();
            String extensionData = category.getExtensionData();
            if (extensionData != null) {
                writeStartTag("btt-extension-data");
                writeText(escapeText(extensionData));
                writeEndTagWithBreak("btt-extension-data", true);
            }
            if (isExpression) {
                writeNewlineAndIndent();
                // The srl model is rendered by a separate element writer started at the current
                // indent, and its text is inserted as it is.
                AbstractTemplateWriter elementWriter = createElementWriter(getIndent());
                String xml = elementWriter.renderElement(
                        expressionCategory.getSrlTypeModel(), "srl");
                writeText(xml);
            }
            outdent();
            writeEndTag("btt-category");
            writeStartTag("btt-association");
            indent();
            NdBusinessTemplateAssociation association = bttInfo.getAssociation();
            String associationExtensionData = association.getExtensionData();
            if (associationExtensionData != null) {
                writeStartTag("btt-extension-data");
                writeText(escapeText(associationExtensionData));
                writeEndTagWithBreak("btt-extension-data", true);
            }
            writeStartTag("btt-class");
            writeText(escapeText(association.getClassName()));
            writeEndTagWithBreak("btt-class", true);
            String associationType = association.getAssociationType();
            // Only the "property" and "method" association types add an element; any other type
            // writes just btt-class.
            if (associationType.equals("property")) {
                writeStartTag("btt-property");
                writeText(escapeText(((NdBusinessTemplatePropertyAssociation) association)
                        .getProperty()));
                writeEndTagWithBreak("btt-property", true);
            } else if (associationType.equals("method")) {
                writeStartTag("btt-method");
                writeText(escapeText(((NdBusinessTemplateMethodAssociation) association)
                        .getMethod()));
                writeEndTagWithBreak("btt-method", true);
            }
            outdent();
            writeEndTag("btt-association");
            outdent();
            writeEndTag("btt");
        }
    }


    /**
     * In namespace mode the section tag gets the "template:" prefix and declares that prefix on
     * the element itself, so the section is well-formed even when written outside a template
     * element. The section's own namespace URI is pushed for its content and popped after the
     * closing tag.
     */
    private void writeContentSection(NdContentSection contentSection)
            throws NdTemplateException {
        String sectionTagName = contentSection.getTagName();
        String sectionSectionName = contentSection.getSectionName();
        if (useNamespace()) {
            writeOpenTag("template:" + sectionTagName,
                    true, false);
            // Generate the Template Namespace declaration (so that the standard
            // prefix can be used).
            writeAttribute("xmlns:template",
                    "http://www.templates.example/template");
            String sectionNamespace = NdContentSection.getSectionNamespaceUri(
                    sectionSectionName);
            // A section name with no known namespace URI gets the empty namespace, so the push and
            // the pop below still pair up.
            if (sectionNamespace == null) {
                sectionNamespace = EMPTY;
            }
            pushNamespace(sectionNamespace);
        } else {
            writeOpenTag(sectionTagName, true, false);
        }
        writeAttribute("section", sectionSectionName);
        // preserve="false" is written only when whitespace is not preserved; otherwise the
        // attribute is left out.
        if (!contentSection.isWhitespacePreserved()) {
            writeAttribute("preserve", FALSE_TEXT);
        }
        writeChar('>');
        indent();
        // The section body is rendered by an element writer at the current indent, and the section
        // name serves as the tag name for that rendering.
        AbstractTemplateWriter writer = createElementWriter(getIndent());
        writeText(writer.renderElement(contentSection, sectionSectionName));
        outdent();
        if (useNamespace()) {
            writeClosingTag("template:" + sectionTagName, true);
            popNamespace();
        } else {
            writeClosingTag(sectionTagName, true);
        }
    }


    /**
     * {@inheritDoc}
     *
     * @throws NdTemplateException if the parameter is invalid.
     */
    public void visit(NdTemplateParameter parameter) throws NdTemplateException {
        writeParameter(parameter);
    }


    /**
     * {@inheritDoc}
     *
     * @throws NdTemplateException if the parameter is invalid.
     */
    public void visit(NdNonInstantiableParameter parameter) throws NdTemplateException {
        writeParameter(parameter);
    }


    /**
     * Writes one parameter element: identity attributes, then child elements for comment, source
     * (instantiable parameters only), attributes and override arguments, in that order.
     */
    void writeParameter(NdAbstractParameter parameter) {
        writeElementStartTag(parameter);
        writeAttribute("name", parameter.getReference().toString());
        NdRepositoryItemReference templateReference =
                parameter.getTemplateReference();
        // A parameter with no template reference still gets a type attribute, with an empty value.
        writeAttribute("type",
                templateReference != null ? templateReference.toString() : EMPTY);
        // Non-instantiable parameters record their kind name as mechanism. Only the "argument"
        // kind is cast to NdStructuredTemplateArgument to add repeatable.
        if (!parameter.isInstantiable()) {
            String parameterType =
                    ((NdNonInstantiableParameter) parameter).getKindName();
            writeAttribute("mechanism", parameterType);
            if (parameterType.equals("argument")) {
                writeBooleanAttribute("repeatable",
                        ((NdStructuredTemplateArgument) parameter).isRepeatable());
            }
        }
        if (parameter.getIdeName() != null) {
            writeAttribute("ideName", parameter.getIdeName());
        }
        if (parameter.getDisplayName() != null) {
            writeAttribute("displayName", parameter.getDisplayName());
        }
        if (parameter.isNameLocalized()) {
            writeAttribute("name-localized", TRUE_TEXT);
        }
        if (parameter.isForMetaphorSupport()) {
            writeAttribute("metaphor-support", TRUE_TEXT);
        }
        writeChar('>');
        indent();
        String comment = parameter.getComment();
        if (comment != null) {
            writeStartTag("comment");
            writeText(escapeText(comment));
            writeEndTagWithBreak("comment", true);
        }
        // The cast is safe only because isInstantiable is true here; source details exist only on
        // NdTemplateParameter.
        if (parameter.isInstantiable()) {
            NdTemplateParameter instantiableParameter = (NdTemplateParameter) parameter;
            String sourceName = instantiableParameter.getSourceName();
            if (sourceName != null) {
                writeOpenTag("source", true, false);
                writeAttribute("implementation", sourceName);
                writeChar('>');
                indent();
                NdProviderStaticArg[] sourceArguments =
                        instantiableParameter.getSourceArguments();
                for (int argCount = 0; argCount < sourceArguments.length; argCount++) {
                    NdProviderStaticArg staticArgument = sourceArguments[argCount];
                    // A multi-value static argument becomes a nested multi-arg element, and any
                    // other argument becomes a single arg element.
                    if (staticArgument.isMultiValue()) {
                        NdProviderStaticMultiArg multiStaticArgument =
                                (NdProviderStaticMultiArg) staticArgument;
                        writeMultiArg(multiStaticArgument);
                    } else {
                        writeArg(staticArgument);
                    }
                }
                outdent();
                writeEndTag("source");
            }
        }
        // Reads the parameter's own attributes through getAttributesDirect; a null array writes
        // nothing.
        NdAttribute[] attributes = parameter.getAttributesDirect();
        if (attributes != null) {
            writeAttributes(attributes);
        }

        NdProviderArg[] overrideArgumentArray = parameter.getOverrideArguments();
        for (int argumentCount = 0;
                argumentCount < overrideArgumentArray.length;
                argumentCount++) {
            NdProviderArg argument = overrideArgumentArray[argumentCount];
            // Override arguments fall into four cases: dynamic multi-value, dynamic single, static
            // multi-value, and static single. Dynamic arguments carry a reference rather than a
            // value.
            if (argument.isDynamic()) {
                if (argument.isMultiValue()) {
                    writeDynamicMultiArg(argument);
                } else {
                    writeDynamicArg(argument);
                }
            } else if (argument.isMultiValue()) {
                NdProviderStaticMultiArg multiArgument =
                        (NdProviderStaticMultiArg) argument;
                writeMultiArg(multiArgument);
            } else {
                writeArg(argument);
            }
        }
        // Balances the indent after the start tag, so the closing tag lines up with its start tag.
        outdent();
        writeCloseTag(parameter, false);
    }


    /**
     * Each attribute becomes <attribute name="...">value</attribute>; the value is escaped as
     * text, while the name goes through writeAttribute.
     */
    private void writeAttributes(NdAttribute[] attributes) {
        for (int attributeCount = 0; attributeCount < attributes.length;
                attributeCount++) {
            writeOpenTag("attribute", true, false);
            writeAttribute("name", attributes[attributeCount].getName());
            writeChar('>');
            writeText(escapeText(attributes[attributeCount].getValue()));
            writeEndTagWithBreak("attribute", true);
        }
    }


    private void writeArg(NdProviderArg argument) {
        writeOpenTag("arg", true, false);
        writeAttribute("name", argument.getFullName());
        writeChar('>');
        writeText(escapeText(argument.getValue()));
        writeEndTagWithBreak("arg", true);
    }


    /**
     * Recurses for nested multi-value entries, so a multi-arg holding another multi-arg gives
     * nested multi-arg elements at growing indent.
     */
    private void writeMultiArg(NdProviderStaticMultiArg multiArgument) {
        writeOpenTag("multi-arg", true, false);
        writeAttribute("name", multiArgument.getFullName());
        writeChar('>');
        indent();
        NdProviderStaticArg[] arguments = multiArgument.getMultiValueArray();
        for (int argCount = 0; argCount < arguments.length; argCount++) {
            if (arguments[argCount].isMultiValue()) {
                writeMultiArg((NdProviderStaticMultiArg) arguments[argCount]);
            } else {
                writeArg(arguments[argCount]);
            }
        }
        outdent();
        writeEndTag("multi-arg");
    }


    /**
     * Written as a self-closing element. relative is always written, as "true" or "false".
     */
    private void writeDynamicArg(NdProviderArg argument) {
        NdProviderDynamicArg dynArgument = (NdProviderDynamicArg) argument;
        writeOpenTag("dynamic-arg", true, false);
        writeAttribute("name", dynArgument.getFullName());
        writeAttribute("ref", dynArgument.getReference());
        writeAttribute("relative", dynArgument.isRelative() ? TRUE_TEXT : FALSE_TEXT);
        writeText("/>");
    }


    /**
     * Holds one self-closing mapping element per parameter mapping, each linking an argument name
     * to a parameter name; an empty mapping array gives an empty element.
     */
    private void writeDynamicMultiArg(NdProviderArg argument) {
        NdProviderDynamicMultiArg dynMultiArgument =
                (NdProviderDynamicMultiArg) argument;
        writeOpenTag("dynamic-multi-arg", true, false);
        writeAttribute("name", dynMultiArgument.getFullName());
        writeAttribute("ref", dynMultiArgument.getReference());
        writeAttribute("relative", dynMultiArgument.isRelative() ? TRUE_TEXT : FALSE_TEXT);
        writeChar('>');
        NdParameterMapping[] parameterMappings = dynMultiArgument.getMappings();
        indent();
        for (int parameterMappingCount = 0;
                parameterMappingCount < parameterMappings.length;
                parameterMappingCount++) {
            writeOpenTag("mapping", true, false);
            writeAttribute("name", parameterMappings[parameterMappingCount].getArgName());
            writeAttribute("parameter",
                    parameterMappings[parameterMappingCount].getParameterName());
            writeText("/>");
        }
        outdent();
        writeEndTag("dynamic-multi-arg");
    }


    /**
     * {@inheritDoc}
     *
     * @throws NdTemplateException if the parameter list is invalid.
     */
    public void visit(NdTemplateParameterList parameterList) throws NdTemplateException {
        // Follows the same layout as writeParameter, with min and max attributes added and no
        // mechanism, metaphor-support or instantiable checks.
        writeElementStartTag(parameterList);
        writeAttribute("name", parameterList.getReference().toString());
        NdRepositoryItemReference templateReference =
                parameterList.getTemplateReference();
        writeAttribute("type", (templateReference != null) ? templateReference.toString() : EMPTY);
        if (parameterList.getIdeName() != null) {
            writeAttribute("ideName", parameterList.getIdeName());
        }
        if (parameterList.getDisplayName() != null) {
            writeAttribute("displayName", parameterList.getDisplayName());
        }
        if (parameterList.isNameLocalized()) {
            writeAttribute("name-localized", TRUE_TEXT);
        }
        // min is always written. max is left out when the maximum is unlimited; for example,
        // minimum 1 with no upper bound gives min="1" and no max attribute.
        writeAttribute("min", String.valueOf(parameterList.getMinimum()));
        if (!parameterList.hasUnlimitedMaximum()) {
            writeAttribute("max", String.valueOf(parameterList.getMaximum()));
        }
        writeChar('>');
        indent();
        String comment = parameterList.getComment();
        if (comment != null) {
            writeStartTag("comment");
            writeText(escapeText(comment));
            writeEndTagWithBreak("comment", true);
        }

        // A parameter list writes its source block whenever a source name is set, with no
        // instantiable check.
        String sourceName = parameterList.getSourceName();
        if (sourceName != null) {
            writeOpenTag("source", true, false);
            writeAttribute("implementation", sourceName);
            writeChar('>');
            indent();
            NdProviderStaticArg[] sourceArguments = parameterList.getSourceArguments();
            for (int argCount = 0; argCount < sourceArguments.length; argCount++) {
                NdProviderStaticArg staticArgument = sourceArguments[argCount];
                if (staticArgument.isMultiValue()) {
                    NdProviderStaticMultiArg multiStaticArgument =
                            (NdProviderStaticMultiArg) staticArgument;
                    writeMultiArg(multiStaticArgument);
                } else {
                    writeArg(staticArgument);
                }
            }
            outdent();
            writeEndTag("source");
        }
        NdAttribute[] attributes = parameterList.getAttributesDirect();
        if (attributes != null) {
            writeAttributes(attributes);
        }

        NdProviderArg[] overrideArgumentArray = parameterList.getOverrideArguments();
        for (int argumentCount = 0;
                argumentCount < overrideArgumentArray.length;
                argumentCount++) {
            NdProviderArg argument = overrideArgumentArray[argumentCount];
            if (argument.isDynamic()) {
                if (argument.isMultiValue()) {
                    writeDynamicMultiArg(argument);
                } else {
                    writeDynamicArg(argument);
                }
            } else if (argument.isMultiValue()) {
                writeMultiArg((NdProviderStaticMultiArg) argument);
            } else {
                writeArg(argument);
            }
        }
        outdent();


        writeCloseTag(parameterList, false);
    }


    /**
     * {@inheritDoc}
     *
     * @param template the <code>NdValuedTemplate</code> to be written.
     * @throws NdTemplateException if the template is invalid.
     */
    public void visit(NdValuedTemplate template) throws NdTemplateException {
        // Shares the header and metadata layout of visit(NdStructuredTemplate), then writes a
        // value element holding provider, optional default-value and static arguments instead of
        // parameters, sections and contained templates.
        writeElementStartTag(template);

        boolean pushedNamespace = false;

        // Special case:  do not push Template Namespace if we are generating
        //                code for a containing template (we'll just let that
        //                one do the job and use the same namespace for all
        //                the descendent templates).
        if (useNamespace() && (template.getContainingTemplate() == null)) {
            pushNamespace("http://www.templates.example/template");
            pushedNamespace = true;
        }

        writeAttribute("name", template.getStorageName());

        if (template.isNameLocalized()) {
            writeAttribute("name-localized", TRUE_TEXT);
        }
        if (template.isCommentLocalized()) {
            writeAttribute("comment-localized", TRUE_TEXT);
        }
        String resourceBundleName = template.getResourceBundleName();
        if (resourceBundleName != null && resourceBundleName.length() > 0) {
            writeAttribute("resource-bundle", resourceBundleName);
        }
        writeChar('>');

        indent();

        String comment = template.getComment();
        if (comment != null) {
            writeStartTag("comment");
            writeText(escapeText(comment));
            writeEndTagWithBreak("comment", true);
        }
        String ideName = template.getIdeName();
        if (ideName != null) {
            writeStartTag("ide-name");
            writeText(escapeText(ideName));
            writeEndTagWithBreak("ide-name", true);
        }
        String displayName = template.getDisplayName();
        if (displayName != null) {
            writeStartTag("display-name");
            writeText(escapeText(displayName));
            writeEndTagWithBreak("display-name", true);
        }
        NdRepositoryItemReference[] imports = template.getImports();
        for (int importCount = 0; importCount < imports.length; importCount++) {
            writeStartTag("import");
            writeText(escapeText(imports[importCount].toString()));
            writeEndTagWithBreak("import", true);
        }
        NdLocation defaultInstantiationName = template.getDefaultInstantiationName();
        if (defaultInstantiationName != null) {
            writeStartTag("default-instantiation");
            writeText(escapeText(defaultInstantiationName.getSerializedLocation()));
            writeEndTagWithBreak("default-instantiation", true);
        }
        NdInstantiation[] subInstantiations = template.getSubInstantiations();
        if (!(subInstantiations.length == 0)) {
            // Unlike visit(NdStructuredTemplate), there is no retry here when the template manager
            // is disposed, so that exception reaches the caller.
            NdInstantiationWriter instWriter = new NdInstantiationWriter(getIndent());
            instWriter.setUseNamespace(useNamespace());
            for (int instCount = 0; instCount < subInstantiations.length; instCount++) {
                writeNewlineAndIndent();
                String instantiationStringText = instWriter.getText(subInstantiations[instCount], false);
                writeText(instantiationStringText);
            }
        }

        // The value block is indented one level deeper than the other template children; the
        // outdent before writeEndTag("value") closes that level.
        writeStartTag("value");
        indent();
        writeStartTag("provider");
        // The provider name is written unconditionally.
        writeText(escapeText(template.getProviderName()));
        writeEndTagWithBreak("provider", true);
        String defaultValue = template.getDefaultValue();
        if (defaultValue != null) {
            writeStartTag("default-value");
            writeText(escapeText(defaultValue));
            writeEndTagWithBreak("default-value", true);
        }
        NdProviderStaticArg[] arguments = template.getArguments();
        for (int argCount = 0; argCount < arguments.length; argCount++) {
            if (arguments[argCount].isMultiValue()) {
                writeMultiArg((NdProviderStaticMultiArg) arguments[argCount]);
            } else {
                writeArg(arguments[argCount]);
            }
        }
        outdent();
        writeEndTag("value");
        outdent();
        writeCloseTag(template, false);
        // Balances the push made only for an outermost template.
        if (pushedNamespace) {
            popNamespace();
        }
    }
}
