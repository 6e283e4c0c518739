/*
 * Turns the content of a chosen XML template into one escaped line of text for use as a provider
 * value. createArgManager registers the single "xml-template" argument, limited to the "XML
 * Template" family. The instantiation and display values are that argument's value.
 * convertToContentValue loads the template, generates its XML content section with unresolved
 * content ignored, and hands the text to the overridable prepareXml, which by default escapes
 * backslashes and quotes and turns line breaks into spaces.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLogicalValueProvider;
import com.quarilix.template.engine.NdUnresolvedContentHandler;
import com.quarilix.template.engine.provider.NdDefaultManagedTemplateValueProvider;
import com.quarilix.template.engine.provider.NdProviderArgManager;
import com.quarilix.template.engine.provider.NdProviderTemplateArgDefinition;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.objects.xml.NdPromXmlEntity;

public class NdPromXmlTemplateContentProvider extends NdDefaultManagedTemplateValueProvider implements NdTemplateLogicalValueProvider {

    /**
     * Assigned only in createArgManager and read afterwards by getInstantiationValue and
     * convertToContentValue.
     */
    private NdProviderTemplateArgDefinition templateArgDefinition;

    protected NdProviderArgManager createArgManager() {
        NdProviderArgManager manager = new NdProviderArgManager(this);
        templateArgDefinition = new NdProviderTemplateArgDefinition("xml-template", NdStrings.getString("XmlTemplateArg"),
                NdStrings.getString("XmlTemplateArgDescription"), true);
        templateArgDefinition.setAllowedFamilies(new String[] { "XML Template" });

        manager.addArgDefinition(templateArgDefinition);

        return manager;
    }

    public String getDescription(NdProviderContext context) throws NdTemplateException {
        return null;
    }

    public String getDisplayKey(final NdProviderContext context) throws NdTemplateException {
        return "CustomProvider";
    }

    public String getDisplayName(final NdProviderContext context) throws NdTemplateException {
        return NdStrings.getString("XmlTemplateContentProvider");
    }

    public Object getDisplayValue(NdProviderContext context) throws NdTemplateException {
        return getInstantiationValue(context);
    }

    public String getInstantiationValue(NdProviderContext context) throws NdTemplateException {
        // The argument values are checked before the template argument is read.
        getArgManager().checkArgumentsHaveValues(context);
        return templateArgDefinition.getArgValue();
    }

    public String convertToContentValue(NdProviderContext context, String value) throws NdTemplateException {
        getArgManager().checkArgumentsHaveValues(context);
        NdPromTemplate template = (NdPromTemplate) templateArgDefinition.getTemplate(context);
        // With no template, the content is the empty string.
        if (template == null) {
            return "";
        }
        // The template's entity content is assumed to be an XML entity; any other type would throw
        // ClassCastException.
        NdPromXmlEntity xmlEntity = (NdPromXmlEntity) template.getEntityContent();
        String xml = xmlEntity.getXmlContentSection().generate(NdUnresolvedContentHandler.IGNORE);
        return prepareXml(context, xml);
    }

    protected String prepareXml(NdProviderContext context, String xml) throws NdTemplateException {
        return escapeXmlString(xml);
    }

    private static String escapeXmlString(String value) {
        // Backslashes are escaped before quotes so that the backslashes added for quotes are not
        // doubled again: a"b becomes a\"b, whereas the reverse order would give a\\"b.
        value = replaceAllOccurrences(value, "\\", "\\\\");
        value = replaceAllOccurrences(value, "\"", "\\\"");
        // Newlines and carriage returns become spaces
        value = value.replace('\n', ' ');
        // A Windows line ending turns into two spaces, so "x\r\ny" becomes "x  y".
        value = value.replace('\r', ' ');
        return value;
    }

    /**
     * Searches literally rather than by regex and resumes after each match, so inserted text is
     * never scanned again; for example, a\b with pattern \ and replacement \\ gives a\\b.
     */
    private static String replaceAllOccurrences(String string, String pattern, String replacement) {
        StringBuffer sb = new StringBuffer();
        int prevIndex = 0;
        int nextIndex = 0;
        while ((nextIndex = string.indexOf(pattern, prevIndex)) >= 0) {
            sb.append(string.substring(prevIndex, nextIndex));
            sb.append(replacement);
            prevIndex = nextIndex + pattern.length();
        }
        sb.append(string.substring(prevIndex));
        return sb.toString();
    }
}
