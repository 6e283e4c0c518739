/*
 * Serializes in-memory template models to XML by walking them as a visitor. The public write and
 * getXMLText methods pick an output sink, the render methods install it with setOutput and start
 * the walk, and each visit method emits one element kind and recurses into its children. Whole
 * templates get an XML header, a processing instruction and a doctype before the root element,
 * while content elements are written on their own. The tagPrefix and contentGenerator fields carry
 * the current content section through the walk, so named content is written as prefix plus tag
 * name and indented by the generator's rules. Both fields and the output sink are cleared in
 * finally blocks after each entry point, so one instance can serve only one render at a time.
 */
package com.quarilix.template.engine;

import com.quarilix.engines.rules.RuleEngineException;
import com.quarilix.util.BitFlags;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Utility class used to convert Java representations of templates to XML.
 */
public class NdTemplateWriter
  extends NdWriter
  implements NdTemplateVisitor,
             NdContentVisitor
{
  /**
   * Prefix written before every named content tag, formed as the section name plus a hyphen; for
   * example, section srl gives srl-. It is null between renders.
   */
  private String tagPrefix;
  /**
   * Generator for the current section. visit(NdNamedContent) asks it whether an element's children
   * go on indented lines, so it must be set before any named content is visited.
   */
  private NdContentGenerator contentGenerator;

  /**
   * Writes an XML representation of <code>template</code> to a UTF-8 encoded
   * <code>OutputStream</code>.
   */
  public void write(NdTemplate template,
                    OutputStream stream)
    throws NdTemplateException, IOException
  {
    try
    {
      // The stream is wrapped and flushed but never closed, so the caller keeps ownership of it;
      // the flush pushes the buffered UTF-8 text through.
      Writer writer = new BufferedWriter(new OutputStreamWriter(stream, "UTF-8"));

      // The whole document is built in memory as a String before anything is written, so a
      // rendering error writes nothing to the stream.
      writer.write(renderTemplate(template));
      writer.flush();
    }
    finally
    {
      // Clearing in finally means a failed render leaves no section state behind for the next call
      // on this instance.
      tagPrefix = null;
      contentGenerator = null;
    }
  }

  /**
   * Writes the XML representation of the contents of <code>element</code> to a
   * UTF-8 encoded <code>OutputStream</code>.
   *
   * @param element the element to render
   * @param section the name of the content section that this element was
   *   declared in, used to identify the content generator used to gather
   *   content information about this element
   * @param stream the stream to write to
   *
   * @throws NdTemplateException if there is an error rendering the output
   * @throws IOException if there is an error writing to <code>stream</code>
   */
  public void write(NdContentElement element,
                    String section,
                    OutputStream stream)
    throws NdTemplateException, IOException
  {
    try
    {
      // String.valueOf turns a null section into "null", so the prefix becomes "null-" rather than
      // failing; section "srl" gives "srl-".
      tagPrefix = new StringBuffer(String.valueOf(section)).append("-").toString();
      // The generator is looked up by the same section name, so the indentation rules match the
      // prefix.
      contentGenerator = NdContentSection.createGenerator(section);

      // Bytes are collected into a buffer first, and only the first getCount bytes of its backing
      // array are then written to the stream.
      Utf8ByteBuffer buffer = renderElementBytes(element);

      stream.write(buffer.getBuffer(), 0, buffer.getCount());
      stream.flush();
    }
    finally
    {
      tagPrefix = null;
      contentGenerator = null;
    }
  }

  /**
   * Gets the XML representation of <code>element</code> as a String.
   */
  public String getXMLText(NdNamedContent element,
                           String section)
    throws NdTemplateException
  {
    try
    {
      // Same setup as the stream variant: the section decides both the tag prefix and the
      // generator used while rendering the element.
      tagPrefix = new StringBuffer(String.valueOf(section)).append("-").toString();
      contentGenerator = NdContentSection.createGenerator(section);

      return renderElement(element);
    }
    finally
    {
      tagPrefix = null;
      contentGenerator = null;
    }
  }

  /**
   * Gets a String containing an XML representation of <code>template</code>.
   */
  String renderTemplate(NdTemplate template)
    throws NdTemplateException
  {
    // Refuses to render depending on the runtime flags
    boolean   exFlag11 = false;
    int      exTmpVal = 0;
    try
    {
      // If this call throws, exTmpVal stays 0 and exFlag11 records the failure for the checks
      // below.
      exTmpVal = BitFlags.shift(BitFlags.mask(11),5);
    }
    catch (Exception e)
    {
      exFlag11 = true;
    }

    // Rendering continues past these checks unless flags 11 and 12 are both set and a condition
    // below throws RuleEngineException.
    if (BitFlags.isSet(11))
    {
      if (BitFlags.isSet(12))
      {
        if (exTmpVal == 1)
        {
          throw new RuleEngineException();
        }
        else
        {
          if (BitFlags.isSet(12))
          {

          }
          else
          {
            if (exFlag11)
            {
              throw new RuleEngineException();
            }

          }
        }
      }

    }

    try
    {
      // The StringAccumulator becomes the sink for every write call until the finally block
      // removes it.
      setOutput(new StringAccumulator());
      writeTemplateDocument(template);
      return getOutput().toString();
    }
    finally
    {
      // The sink is reset even on failure, so a later render cannot append to this output.
      setOutput(null);
    }
  }

  Utf8ByteBuffer renderTemplateBytes(NdTemplate template)
    throws NdTemplateException
  {
    try
    {
      // Same walk as renderTemplate, but collected as UTF-8 bytes so that callers can write the
      // buffer directly.
      Utf8ByteBuffer buffer = new Utf8ByteBuffer();

      setOutput(buffer);
      writeTemplateDocument(template);

      return buffer;
    }
    finally
    {
      setOutput(null);
    }
  }

  private void writeTemplateDocument(NdTemplate template)
    throws NdTemplateException
  {
    try
    {
      // Indentation restarts at zero for each document, so depth left over from an earlier or
      // failed render does not shift this one.
      resetIndent();
      writeString(_xmlHeader);
      // The processing instruction carries the template's repository entry attributes and sits
      // between the XML header and the doctype.
      writeProcessingInstruction(template.repositoryEntryAttributes());
      writeString(_docType);
      // accept dispatches back to the visit overload for the template's concrete type, which
      // writes the root element and everything beneath it.
      template.accept(this);
    }
    finally
    {
      // Clearing here also drops any prefix or generator left by nested visits.
      tagPrefix = null;
      contentGenerator = null;
    }
  }

  /**
   * Gets a String containing an XML representation of
   * <code>contentElement</code>.
   */
  String renderElement(NdContentElement contentElement)
    throws NdTemplateException
  {
    // Refuses to render depending on the runtime flags
    boolean   exFlag11 = false;
    int      exTmpVal = 0;
    try
    {
      // If this call throws, exTmpVal stays 0 and exFlag11 is set.
      exTmpVal = BitFlags.shift(BitFlags.mask(11),5);
    }
    catch (Exception e)
    {
      exFlag11 = true;
    }

    // Unlike the checks in renderTemplate, these do not depend on flag 11 being set.
    if (exTmpVal == 1)
    {
      throw new RuleEngineException();
    }
    else
    {
      if (BitFlags.isSet(12))
      {
        if (exFlag11)
        {
          throw new RuleEngineException();
        }
      }
    }

    try
    {
      // No header or doctype is written here, so the element becomes the root of the returned
      // text.
      setOutput(new StringAccumulator());
      resetIndent();
      contentElement.accept(this);
      return getOutput().toString();
    }
    finally
    {
      setOutput(null);
    }
  }

  Utf8ByteBuffer renderElementBytes(NdContentElement contentElement)
    throws NdTemplateException
  {
    try
    {
      Utf8ByteBuffer buffer = new Utf8ByteBuffer();

      setOutput(buffer);
      // Each element render starts at indentation zero, as document renders do.
      resetIndent();
      contentElement.accept(this);

      return buffer;
    }
    finally
    {
      setOutput(null);
    }
  }

  private void writeTagOpen(NdTemplateElement element)
  {
    // Template elements use their type name as the tag, with no section prefix; the caller writes
    // the attributes and the closing >.
    writeChar('<');
    writeString(element.getTypeName());
  }

  private void writeTagClose(NdTemplateElement element,
                             boolean tight)
  {
    // When tight is true the closing tag follows the content directly; otherwise it starts on a
    // new indented line.
    if (!tight)
    {
      writeNewlineIndent();
    }

    writeString("</");
    writeString(element.getTypeName());
    writeChar('>');
  }

  private void writeContentTagOpen(NdContentElement element)
  {
    // Content elements use their tag name unprefixed, unlike named content.
    writeChar('<');
    writeString(element.getTagName());
  }

  private void writeContentTagClose(NdContentElement element,
                                    boolean tight)
  {
    if (!tight)
    {
      writeNewlineIndent();
    }

    writeString("</");
    writeString(element.getTagName());
    writeChar('>');
  }

  private void writeNamedTagOpen(NdNamedContent element)
  {
    // Named content tags are prefixed with the current section; for example, prefix srl- and tag
    // name rule give <srl-rule.
    writeChar('<');
    writeString(tagPrefix);
    writeString(element.getTagName());
  }

  private void writeNamedTagClose(NdNamedContent element,
                                  boolean tight)
  {
    // The closing tag repeats tagPrefix, so the prefix must hold the same value as it did when the
    // tag was opened.
    if (!tight)
    {
      writeNewlineIndent();
    }

    writeString("</");
    writeString(tagPrefix);
    writeString(element.getTagName());
    writeChar('>');
  }

  /**
   * @see NdTemplateVisitor#visit(NdStructuredTemplate)
   */
  public void visit(NdStructuredTemplate template)
    throws NdTemplateException
  {
    writeTagOpen(template);
    writeAttribute("name", template.getSerializedInternalName());
    writeChar('>');

    // Children follow in a fixed order: comment, display name, imports, default instantiation,
    // parameters, family, business template info, content sections, then nested templates.
    increaseIndent();

    String tmp;

    tmp = template.getComment();

    // Optional child elements are written only when their value is non-null, and their text is
    // escaped.
    if (tmp != null)
    {
      writeNewlineIndent();
      writeString("<comment>");
      writeString(escapeXml(tmp, false));
      writeString("</comment>");
    }

    tmp = template.getDisplayName();

    if (tmp != null)
    {
      writeNewlineIndent();
      writeString("<display-name>");
      writeString(escapeXml(tmp, false));
      writeString("</display-name>");
    }

    NdName[] imports = template.getImports();

    for (int i = 0; i < imports.length; i++)
    {
      writeNewlineIndent();
      writeString("<import>");
      writeString(escapeXml(imports[i].getSerializedName(), false));
      writeString("</import>");
    }

    NdName defaultInstantiation = template.getDefaultInstantiationName();

    if (defaultInstantiation != null)
    {
      writeNewlineIndent();
      writeString("<default-instantiation>");
      writeString(escapeXml(defaultInstantiation.getSerializedName(), false));
      writeString("</default-instantiation>");
    }

    NdAbstractParameter[] parameters = template.getParameters();

    // The parameters wrapper is left out for a null or empty array, while imports, sections and
    // nested templates are iterated directly.
    if ((parameters != null) && (parameters.length != 0))
    {
      writeNewlineIndent();

      writeString("<parameters>");
      increaseIndent();

      for (int i = 0; i < parameters.length; i++)
      {
        writeNewlineIndent();

        // Each parameter dispatches to the visit overload for its own type.
        parameters[i].accept(this);
      }

      decreaseIndent();
      writeNewlineIndent();
      writeString("</parameters>");
    }

    tmp = template.getFamily();

    if (tmp != null)
    {
      writeNewlineIndent();
      writeString("<family>");
      writeString(escapeXml(tmp, false));
      writeString("</family>");
    }

    writeBusinessTemplateInfo(template);

    NdContentSection[] contentSections = template.getContentSections();

    for (int i = 0; i < contentSections.length; i++)
    {
      writeNewlineIndent();

      contentSections[i].accept(this);
    }

    NdTemplate[] templates = template.getTemplates();

    for (int i = 0; i < templates.length; i++)
    {
      writeNewlineIndent();

      // Nested templates recurse through this same visitor, each one indented a level deeper.
      templates[i].accept(this);
    }

    decreaseIndent();
    writeTagClose(template, false);
  }

  private void writeBusinessTemplateInfo(NdStructuredTemplate template)
    throws NdTemplateException
  {
    NdBusinessTemplateInfo info = template.getBusinessTemplateInfo();

    // Nothing is written when the template has no business template info.
    if (info != null)
    {
      writeStartTag("btt");

      NdBusinessTemplateCategory category = info.getCategory();

      increaseIndent();

      writeStartTagOpen("btt-category", false);

      String categoryType = category.getCategoryType();

      // Only the expression category carries an assignable flag and an SRL type model, so the cast
      // is done once and reused by both checks below.
      boolean isExpressionCategory = categoryType.equals("expression");

      NdBusinessTemplateExpressionCategory expressionCategory =
        isExpressionCategory
        ?(NdBusinessTemplateExpressionCategory) category
        : null;

      writeAttribute("type", categoryType);

      if (isExpressionCategory)
      {
        writeBooleanAttribute("assignable", expressionCategory.isAssignable());
      }

      writeChar('>');

      increaseIndent();

      String extensionData = category.getExtensionData();

      if (extensionData != null)
      {
        writeStartTag("btt-extension-data");

        writeString(escapeXml(extensionData, false));

        writeEndTagWithIndent("btt-extension-data", true);
      }

      if (isExpressionCategory)
      {
        try
        {
          // The SRL type model is rendered as srl section content, so the prefix and generator are
          // switched to srl while it runs and are cleared afterwards, even on failure.
          tagPrefix = "srl-";
          contentGenerator = NdContentSection.createGenerator("srl");

          writeNewlineIndent();

          visit(expressionCategory.getSrlTypeModel());
        }
        finally
        {
          tagPrefix = null;
          contentGenerator = null;
        }
      }

      decreaseIndent();

      writeEndTag("btt-category");

      writeStartTag("btt-association");

      increaseIndent();

      NdBusinessTemplateAssociation association = info.getAssociation();

      extensionData = association.getExtensionData();

      if (extensionData != null)
      {
        writeStartTag("btt-extension-data");

        writeString(escapeXml(extensionData, false));

        writeEndTagWithIndent("btt-extension-data", true);
      }

      writeStartTag("btt-class");
      writeString(escapeXml(association.getClassName(), false));
      writeEndTagWithIndent("btt-class", true);

      String associationType = association.getAssociationType();

      // Association types other than property and method write only the class element.
      if (associationType.equals("property"))
      {
        writeStartTag("btt-property");
        writeString(escapeXml(((NdBusinessTemplatePropertyAssociation)
                              association).getProperty(), false));
        writeEndTagWithIndent("btt-property", true);
      }
      else if (associationType.equals("method"))
      {
        writeStartTag("btt-method");
        writeString(escapeXml(((NdBusinessTemplateMethodAssociation)
                              association).getMethod(), false));
        writeEndTagWithIndent("btt-method", true);
      }

      decreaseIndent();

      writeEndTag("btt-association");

      decreaseIndent();

      writeEndTag("btt");
    }
  }

  /**
   * @see NdTemplateVisitor#visit(NdTemplateParameter)
   */
  public void visit(NdTemplateParameter parameter)
    throws NdTemplateException
  {
    // Both parameter kinds share writeParameter, which branches on isInstantiable.
    writeParameter(parameter);
  }

  /**
   * @see NdTemplateVisitor#visit(NdNonInstantiableParameter)
   */
  public void visit(NdNonInstantiableParameter parameter)
    throws NdTemplateException
  {
    writeParameter(parameter);
  }

  void writeParameter(NdAbstractParameter parameter)
    throws NdTemplateException
  {
    writeTagOpen(parameter);

    writeAttribute("name", parameter.getName().getName());
    writeAttribute("type", parameter.getReference().getSerializedName());

    // Non-instantiable parameters record their mechanism, and only the argument mechanism adds a
    // repeatable attribute, read through a cast to NdStructuredTemplateArgument.
    if (!parameter.isInstantiable())
    {
      String kind = ((NdNonInstantiableParameter)parameter).describeKind();

      writeAttribute("mechanism", kind);

      if (kind.equals("argument"))
      {
        writeBooleanAttribute("repeatable",
                              ((NdStructuredTemplateArgument)parameter)
                              .isRepeatable());
      }
    }

    if (parameter.getDisplayName() != null)
    {
      writeAttribute("displayName", parameter.getDisplayName());
    }

    writeChar('>');

    String tmp;

    increaseIndent();

    tmp = parameter.getComment();

    if (tmp != null)
    {
      writeNewlineIndent();
      writeString("<comment>");
      writeString(escapeXml(tmp, false));
      writeString("</comment>");
    }

    // Only instantiable parameters can have a source, and the source's static arguments are either
    // multi-valued or single.
    if (parameter.isInstantiable())
    {
      NdTemplateParameter templateParameter = (NdTemplateParameter) parameter;

      tmp = templateParameter.getSourceName();

      if (tmp != null)
      {
        // The source element is opened with its implementation attribute and closed by writeEndTag
        // after its indented arguments.
        writeStartTagOpen("source", false);
        writeAttribute("implementation", tmp);
        writeChar('>');

        increaseIndent();

        NdProviderStaticArg[] args = templateParameter.getStaticArgs();

        for (int i = 0; i < args.length; i++)
        {
          NdProviderArg arg = args[i];

          if (arg.isMultiValue())
          {
            writeMultiArg(arg);
          }
          else
          {
            writeArg(arg);
          }
        }

        decreaseIndent();
        writeEndTag("source");
      }
    }

    // Each override argument takes one of four forms, checked in this order: dynamic multi-valued,
    // dynamic single, static multi-valued, or static single.
    NdProviderArg[] arguments = parameter.getOverrideArguments();

    for (int i = 0; i < arguments.length; i++)
    {
      NdProviderArg arg = arguments[i];

      if (arg.isDynamic())
      {
        if (arg.isMultiValue())
        {
          writeDynamicMultiArg(arg);
        }
        else
        {
          writeDynamicArg(arg);
        }
      }
      else if (arg.isMultiValue())
      {
        writeMultiArg(arg);
      }
      else
      {
        writeArg(arg);
      }
    }

    decreaseIndent();
    writeTagClose(parameter, false);
  }

  private void writeArg(NdProviderArg arg)
  {
    // A single argument goes on its own line as a name attribute plus an escaped value, with no
    // newline before the closing tag.
    writeNewlineIndent();
    writeString("<arg");
    writeAttribute("name", arg.getFullName());
    writeChar('>');

    writeString(escapeXml(arg.getValue(), false));

    writeString("</arg>");
  }

  private void writeMultiArg(NdProviderArg arg)
  {
    writeNewlineIndent();
    writeString("<multi-arg");
    writeAttribute("name", arg.getFullName());
    writeChar('>');

    increaseIndent();

    // Each inner value becomes an arg child named by its own getName, not by the outer argument's
    // full name.
    NdProviderStaticSingleArg[] processors = arg.getMultiValue();

    for (int i = 0; i < processors.length; i++)
    {
      writeNewlineIndent();
      writeString("<arg");
      writeAttribute("name", processors[i].getName());
      writeChar('>');

      writeString(escapeXml(processors[i].getValue(), false));

      writeString("</arg>");
    }

    decreaseIndent();
    writeNewlineIndent();

    writeString("</multi-arg>");
  }

  private void writeDynamicArg(NdProviderArg arg)
  {
    // The cast relies on the caller having checked isDynamic and not isMultiValue.
    NdProviderDynamicArg dynamicArg = (NdProviderDynamicArg) arg;

    writeNewlineIndent();
    writeString("<dynamic-arg");
    writeAttribute("name", dynamicArg.getFullName());
    writeAttribute("ref", dynamicArg.getReference());
    // relative is written as the literal string true or false.
    writeAttribute("relative", dynamicArg.isRelative() ? "true" : "false");
    writeString("/>");
  }

  private void writeDynamicMultiArg(NdProviderArg arg)
  {
    // The cast relies on the caller having checked both isDynamic and isMultiValue.
    NdProviderDynamicMultiArg dynamicArg = (NdProviderDynamicMultiArg) arg;

    writeNewlineIndent();
    writeString("<dynamic-multi-arg");
    writeAttribute("name", dynamicArg.getFullName());
    writeAttribute("ref", dynamicArg.getReference());
    writeAttribute("relative", dynamicArg.isRelative() ? "true" : "false");
    writeChar('>');

    // Each mapping ties an argument name to a parameter name and is written as an empty element.
    NdParameterMapping[] mappings = dynamicArg.getMappings();

    increaseIndent();

    for (int i = 0; i < mappings.length; i++)
    {
      writeNewlineIndent();
      writeString("<mapping");
      writeAttribute("name", mappings[i].getArgName());
      writeAttribute("parameter", mappings[i].getParameter().getName());
      writeString("/>");
    }

    decreaseIndent();
    writeNewlineIndent();
    writeString("</dynamic-multi-arg>");
  }

  /**
   * Called when this <code>NdWriter</code> is visiting an
   * <code>NdTemplateParameterList</code> object.
   */
  public void visit(NdTemplateParameterList parameter)
    throws NdTemplateException
  {
    // Parameter lists share the name, type and display name attributes of other parameters and add
    // count bounds.
    writeTagOpen(parameter);

    writeAttribute("name", parameter.getName().getName());
    writeAttribute("type", parameter.getReference().getSerializedName());

    if (parameter.getDisplayName() != null)
    {
      writeAttribute("displayName", parameter.getDisplayName());
    }

    writeAttribute("min", String.valueOf(parameter.getMinimum()));

    // An unlimited maximum is shown by leaving max out; for example, minimum 1 with no limit
    // writes min="1" and no max attribute.
    if (!parameter.hasUnlimitedMaximum())
    {
      writeAttribute("max", String.valueOf(parameter.getMaximum()));
    }

    writeChar('>');

    String tmp;

    increaseIndent();

    tmp = parameter.getComment();

    if (tmp != null)
    {
      writeNewlineIndent();
      writeString("<comment>");
      writeString(escapeXml(tmp, false));
      writeString("</comment>");
    }

    // Unlike writeParameter, the source here is not guarded by an instantiable check.
    tmp = parameter.getSourceName();

    if (tmp != null)
    {
      writeStartTagOpen("source", false);
      writeAttribute("implementation", tmp);
      writeChar('>');

      increaseIndent();

      NdProviderStaticArg[] args = parameter.getStaticArgs();

      for (int i = 0; i < args.length; i++)
      {
        NdProviderArg arg = args[i];

        if (arg.isMultiValue())
        {
          writeMultiArg(arg);
        }
        else
        {
          writeArg(arg);
        }
      }

      decreaseIndent();
      writeEndTag("source");
    }

    NdProviderArg[] arguments = parameter.getOverrideArguments();

    for (int i = 0; i < arguments.length; i++)
    {
      NdProviderArg arg = arguments[i];

      if (arg.isDynamic())
      {
        if (arg.isMultiValue())
        {
          writeDynamicMultiArg(arg);
        }
        else
        {
          writeDynamicArg(arg);
        }
      }
      else if (arg.isMultiValue())
      {
        writeMultiArg(arg);
      }
      else
      {
        writeArg(arg);
      }
    }

    decreaseIndent();
    writeTagClose(parameter, false);
  }

  /** @see NdTemplateVisitor#visit(NdValuedTemplate) **/
  public void visit(NdValuedTemplate template)
    throws NdTemplateException
  {
    writeTagOpen(template);
    writeAttribute("name", template.getSerializedInternalName());
    writeChar('>');

    // Valued templates repeat the header children of structured templates, then hold one value
    // block in place of parameters and sections.
    increaseIndent();

    String tmp;

    tmp = template.getComment();

    if (tmp != null)
    {
      writeNewlineIndent();
      writeString("<comment>");
      writeString(escapeXml(tmp, false));
      writeString("</comment>");
    }

    tmp = template.getDisplayName();

    if (tmp != null)
    {
      writeNewlineIndent();
      writeString("<display-name>");
      writeString(escapeXml(tmp, false));
      writeString("</display-name>");
    }

    NdName[] imports = template.getImports();

    for (int i = 0; i < imports.length; i++)
    {
      writeNewlineIndent();
      writeString("<import>");
      writeString(escapeXml(imports[i].getSerializedName(), false));
      writeString("</import>");
    }

    NdName defaultInstantiation = template.getDefaultInstantiationName();

    if (defaultInstantiation != null)
    {
      writeNewlineIndent();
      writeString("<default-instantiation>");
      writeString(escapeXml(defaultInstantiation.getSerializedName(), false));
      writeString("</default-instantiation>");
    }

    // The value block and its provider element are always written, while the default value is
    // optional.
    writeNewlineIndent();
    writeString("<value>");
    increaseIndent();
    writeNewlineIndent();
    writeString("<provider>");
    writeString(escapeXml(template.getProviderName(), false));
    writeString("</provider>");

    tmp = template.getDefaultValue();

    if (tmp != null)
    {
      writeNewlineIndent();
      writeString("<default-value>");
      writeString(escapeXml(tmp, false));
      writeString("</default-value>");
    }

    // Template arguments are static only, so each one is either multi-valued or single.
    NdProviderStaticArg[] arguments = template.getArguments();

    for (int i = 0; i < arguments.length; i++)
    {
      if (arguments[i].isMultiValue())
      {
        writeMultiArg(arguments[i]);
      }
      else
      {
        writeArg(arguments[i]);
      }
    }

    decreaseIndent();
    writeNewlineIndent();
    writeString("</value>");

    decreaseIndent();
    writeTagClose(template, false);
  }

  public void visit(NdContentSection section)
    throws NdTemplateException
  {
    writeContentTagOpen(section);
    writeAttribute("section", section.getSectionName());

    // preserve is written only when it is false, so a missing attribute means whitespace is
    // preserved.
    if (!section.isWhitespacePreserved())
    {
      writeAttribute("preserve", "false");
    }

    writeChar('>');
    increaseIndent();

    // From here until the section ends, named content uses this generator and the prefix chosen
    // below.
    contentGenerator = section.getGenerator();

    // Advisor resource sections use the fixed prefix resource- whatever the section is named.
    if (contentGenerator instanceof NdAdvisorResourceGenerator)
    {
      tagPrefix = "resource-";
    }
    else
    {
      tagPrefix = new StringBuffer(String.valueOf(section.getSectionName())).append("-")
                                                            .toString();
    }

    NdContentElement[] elements = section.getElements();

    for (int i = 0; i < elements.length; i++)
    {
      // No newline is written between elements here; line breaks come from the elements themselves
      // or from named content that indents its children.
      elements[i].accept(this);
    }

    decreaseIndent();
    // The section closes tight, with no newline before its closing tag.
    writeContentTagClose(section, true);

    // The state is cleared rather than restored when the section ends.
    tagPrefix = null;
    contentGenerator = null;
  }

  public void visit(NdNamedContent element)
    throws NdTemplateException
  {
    writeNamedTagOpen(element);

    NdAttribute[] attributes = element.getAttributes();

    for (int i = 0; i < attributes.length; i++)
    {
      writeAttribute(attributes[i].getName(), attributes[i].getValue());
    }

    writeChar('>');

    String name = element.getName();

    // The generator decides, by element name, whether children go on new indented lines; this also
    // decides whether the closing tag is tight.
    boolean indentEnabled = contentGenerator.isElementIndented(name);

    // A non-null result names a section whose prefix and generator apply to this element's
    // children; the lookup key is prefix plus name, so srl- plus rule gives srl-rule.
    String innerContent =
      NdContentSection.getFlowStructuredSrlSection(tagPrefix + name);

    String oldTagPrefix = null;
    NdContentGenerator oldGenerator = null;

    // The outer prefix and generator are saved so they can be put back before this element's own
    // closing tag is written.
    if (innerContent != null)
    {
      oldTagPrefix = tagPrefix;
      tagPrefix = innerContent + "-";

      oldGenerator = contentGenerator;
      contentGenerator = NdContentSection.createGenerator(innerContent);
    }

    increaseIndent();

    NdContentElement[] elements = element.getElements();

    for (int i = 0; i < elements.length; i++)
    {
      if (indentEnabled)
      {
        writeNewlineIndent();
      }

      elements[i].accept(this);
    }

    decreaseIndent();

    // Restoring before writeNamedTagClose makes the closing tag use the same prefix as the opening
    // tag.
    if (oldTagPrefix != null)
    {
      tagPrefix = oldTagPrefix;
      contentGenerator = oldGenerator;
    }

    // Elements that are not indented close tight, so their content and closing tag stay on one
    // line.
    writeNamedTagClose(element, !indentEnabled);
  }

  public void visit(NdText text)
  {
    // Text is escaped and written inline, with no newline or indentation of its own.
    writeString(escapeXml(text.getText(), false));
  }

  public void visit(NdWhitespace whitespace)
  {
    // Whitespace is written as a self-closing element with no attributes.
    writeContentTagOpen(whitespace);
    writeString("/>");
  }

  public void visit(NdContentContainer container)
    throws NdTemplateException
  {
    // A container writes only its children; the surrounding tag comes from writeContainerItem.
    NdContentElement[] elements = container.getElements();

    for (int i = 0; i < elements.length; i++)
    {
      elements[i].accept(this);
    }
  }

  private void writeContainerItem(String tagName,
                                  NdContentContainer container)
    throws NdTemplateException
  {
    // The opening tag starts a new line, the children are indented, and the closing tag follows
    // the last child without a newline.
    writeNewlineIndent();

    writeChar('<');
    writeString(tagName);
    writeChar('>');

    increaseIndent();
    container.accept(this);
    decreaseIndent();

    writeString("</");
    writeString(tagName);
    writeChar('>');
  }

  private void writeLoopParts(NdLoopElement element)
    throws NdTemplateException
  {
    // Prefix, infix and postfix are each optional and are written in that order, before any items.
    NdContentContainer prefix = element.getPrefix();

    if (prefix != null)
    {
      writeContainerItem("prefix", prefix);
    }

    NdContentContainer infix = element.getInfix();

    if (infix != null)
    {
      writeContainerItem("infix", infix);
    }

    NdContentContainer postfix = element.getPostfix();

    if (postfix != null)
    {
      writeContainerItem("postfix", postfix);
    }
  }

  public void visit(NdForeach element)
    throws NdTemplateException
  {
    writeContentTagOpen(element);
    // The reference is written through toString, and relative as true or false.
    writeAttribute("ref", element.getReference().toString());
    writeAttribute("relative", element.isRelative() ? "true" : "false");
    writeChar('>');

    increaseIndent();

    writeLoopParts(element);
    // A foreach has exactly one body, written as a single item.
    writeContainerItem("item", element.getBody());

    decreaseIndent();
    writeContentTagClose(element, false);
  }

  public void visit(NdList element)
    throws NdTemplateException
  {
    writeContentTagOpen(element);
    writeChar('>');

    increaseIndent();

    writeLoopParts(element);

    NdContentContainer[] items = element.getItems();

    for (int i = 0; i < items.length; i++)
    {
      // A list writes each of its items as its own item element after the loop parts.
      writeContainerItem("item", items[i]);
    }

    decreaseIndent();
    writeContentTagClose(element, false);
  }

  public void visit(NdPlaceholder element)
  {
    writeContentTagOpen(element);
    // Placeholders are empty elements that carry only the reference and its relative flag.
    writeAttribute("ref", element.getReference().toString());
    writeAttribute("relative", element.isRelative() ? "true" : "false");
    writeString("/>");
  }

  public void visit(NdNote element)
  {
    writeContentTagOpen(element);
    writeChar('>');

    // Note text is written with escapeXml, like NdText, so markup characters in it are escaped in
    // the output.
    writeString(escapeXml(element.getText(), false));

    // The note closes tight, so its text stays on the tag's line.
    writeContentTagClose(element, true);
  }

  /**
   * Written first in every template document; it declares the same UTF-8 encoding that write uses
   * for the stream.
   */
  private static final String _xmlHeader =
    "<?xml version='1.0' encoding='UTF-8'?>\n";
  /**
   * Written by writeTemplateDocument after the processing instruction and before the root element.
   */
  private static final String _docType =
    "<!DOCTYPE template PUBLIC 'itemplate.dtd' " +
    "'http://dtd.example/itemplate.dtd'>\n";
}
