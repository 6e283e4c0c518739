/*
 * Rewrites ROM template items whose content element is not written with the qualified name
 * template:content, by parsing each item as a template and writing it back through the template
 * manager's writer. fixTemplateXml opens the workspace, and fixTemplateWorkspace attaches a fresh
 * template manager and starts the recursive fixTemplateDirectory walk. That walk lets the
 * SAX-based TemplateContentDetector decide for each item and hands the items that need it to
 * updateTemplateItem. Shared fields carry the run state: locations and updated record what
 * changed, while versioned decides whether items are checked out and the workspace checked in once
 * at the end. The rewritten locations reach the admin context only after the walk finished and the
 * connection has closed.
 */
package com.quarilix.template.repository.admin.extensions;

import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.tools.NdEntryUpdateInfo;
import com.quarilix.template.engine.Nd6xReferenceFactory;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.TemplateXmlParser;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.util.NdLocalizedConstants;
import com.quarilix.util.xml.NdXMLParserFactory;

import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 *  Instances of this class rewrite template items whose content
 *  element is not written as <code>template:content</code>.
 */
public class NdTemplateXMLFixer implements NdRomAdminAutoFixer {
    /**
     * Locations of rewritten templates, filled by updateTemplateItem and turned into update infos
     * after the workspace closes; null outside fixTemplateXml.
     */
    private Vector locations;

    /**
     * Marks the item as rewritten and checks it out when the workspace is versioned. It then
     * replaces the item's content with the writer's text for the already parsed template, together
     * with the template's type info.
     */
    private void updateTemplateItem(NdWorkspaceDirectory directory,
            NdWorkspaceItem item, NdTemplate template) throws NdRomException {
        try {
            // The location is added before the repository calls, but any failure aborts the run
            // and the whole list is discarded in fixTemplateXml's finally, so nothing partial is
            // reported.
            locations.addElement(item.getLocation());
            updated = true;
            if (versioned) {
                directory.checkOut(new NdWorkspaceEntry[] { item }, false, false);
            }
            String newContent = templateManager.getTemplateWriter().getText(template, true);
            item.setContent(new NdRepositoryItemContent(template.getTemplateTypeInfo(), newContent));
        } catch (NdRepositoryException e) {
            throw new NdRomException(NdStrings
                    .lookup("ErrorUpdatingTemplateXML"), e);
        } catch (NdTemplateException e) {
            throw new NdRomException(NdStrings
                    .lookup("ErrorUpdatingTemplateXML"), e);
        }
    }

    /**
     * Depth-first walk that skips the subtree at exactly /system and considers items whose
     * contentType is Template or Fixed.
     */
    private void fixTemplateDirectory(NdWorkspaceDirectory directory)
            throws NdRomException {
        try {
            NdRepositoryEntry[] entries = directory.getRepositoryEntries();
            for (int i = 0; i < entries.length; i++) {
                if (entries[i] instanceof NdWorkspaceDirectory) {
                    NdWorkspaceDirectory subDirectory = (NdWorkspaceDirectory) entries[i];
                    if (!subDirectory.getLocation().toString().equals(
                            "/system")) {
                        fixTemplateDirectory(subDirectory);
                    }
                } else {
                    boolean validEntry = false;
                    NdWorkspaceItem item = (NdWorkspaceItem) entries[i];
                    String contentType = NdRepositorySupport
                            .getRepositoryEntryAttributeValue(item,
                                    "contentType");
                    if (contentType != null
                            && (contentType
                                    .equals("Template") || contentType
                                    .equals("Fixed"))) {
                        validEntry = true;
                    }
                    // A type of Project overrides the content-type test, so project items are
                    // never rewritten even when their contentType matches.
                    String entryType = NdRepositorySupport
                            .getRepositoryEntryAttributeValue(item,
                                    "type");
                    if (entryType != null
                            && entryType
                                    .equals("Project")) {
                        validEntry = false;
                    }
                    if (validEntry) {
                        String content = item.getContent().getData();
                        // A new parser per item, bound to the current template manager. The
                        // template is parsed before the content check, so every candidate must
                        // parse, and a parse failure ends the walk.
                        TemplateXmlParser templateReader = new TemplateXmlParser(
                                templateManager);
                        NdTemplate template = templateReader
                                .parseTemplate(content);
                        // The raw content text is scanned separately; the parsed template is used
                        // only when that scan finds the content element is not qualified as
                        // template:content.
                        if (!contentDetector.isTemplateContent(content)) {
                            updateTemplateItem(directory, item, template);
                        }
                    }
                }
            }
        } catch (NdRomException e) {
            // Already-wrapped errors pass through unchanged; everything else is wrapped with the
            // traversal message.
            throw e;
        } catch (Exception e) {
            throw new NdRomException(NdStrings
                    .lookup("ErrorTraversingTemplates"), e);
        }
    }

    private void fixTemplateWorkspace(NdWorkspace workspace)
            throws NdRomException {
        boolean connected = false;
        // Reset per workspace so that the final check-in happens only when this walk rewrote
        // something.
        updated = false;
        templateManager = new NdTemplateManager();
        try {
            templateManager.setReferenceFactory(new Nd6xReferenceFactory(
                    templateManager));
            templateManager.connectToWorkspace(workspace);
            // Set only after connectToWorkspace succeeds, so the finally disconnects only a
            // connected manager.
            connected = true;
            fixTemplateDirectory(workspace);
            // A single check-in covers every item checked out during the walk.
            if (versioned && updated) {
                workspace.checkIn(NdStrings
                        .lookup("UpdatedTemplateContentXml"), true);
            }
        } catch (NdRepositoryException e) {
            throw new NdRomException(NdStrings
                    .lookup("ErrorConvertingWorkspace"), e);
        } catch (NdTemplateException e) {
            throw new NdRomException(NdStrings
                    .lookup("ErrorConvertingWorkspace"), e);
        } finally {
            if (connected) {
                templateManager.disconnectFromWorkspace();
            }
            // Cleared so the manager is reachable only while a walk is running.
            templateManager = null;
        }
    }

    /**
     * Shared run state: updated and versioned steer the final check-in, templateManager exists
     * only during fixTemplateWorkspace, and contentDetector exists only during fixTemplateXml.
     */
    private boolean updated;
    private boolean versioned;
    private NdTemplateManager templateManager;
    private TemplateContentDetector contentDetector;

    private boolean fixTemplateXml(NdRomAdminExtensionContext adminContext)
            throws NdRomException {
        locations = new Vector();
        // One detector is reused for every item; startDocument resets its flags at the start of
        // each parse.
        contentDetector = new TemplateContentDetector();
        try {
            try {
                NdWorkspace workspace = NdRepositoryFactory
                        .newWorkspace(adminContext.getWorkspaceConnection());
                workspace.openConnection(1);
                try {
                    // Determined before the walk, since both the per-item checkout and the final
                    // check-in depend on it.
                    versioned = workspace.getWorkspaceVersionManager() != null;
                    fixTemplateWorkspace(workspace);
                } finally {
                    workspace.closeConnection();
                }
            } catch (NdRepositoryException e) {
                throw new NdRomException(NdStrings
                        .lookup("ErrorFixingTemplates"), e);
            }
            // Reached only after a complete walk; each rewritten location becomes one update info,
            // with the location inserted into the localized message.
            for (int i = 0; i < locations.size(); i++) {
                NdLocation location = (NdLocation) locations.elementAt(i);
                NdEntryUpdateInfo info = new NdEntryUpdateInfo(location,
                        NdStrings.formatOne(
                                "UpdatedContentXmlForTemplate", String
                                        .valueOf(location)));
                adminContext.addUpdateInfo(info);
            }
        } finally {
            locations = null;
            contentDetector = null;
        }
        // Always true; failures are reported by throwing NdRomException.
        return true;
    }

    // Methods from NdRomAdminExtension

    public String getCommandName() {
        return "fixTemplateXML";
    }

    public String getCommandDescription() {
        return NdStrings.lookup("FixTemplateXml");
    }

    public String getHelpText() {
        // Same layout as the description, followed by a blank line and the required
        // -workspaceConnection argument.
        return getCommandDescription() + "\n\n"
                + NdStrings.lookup("RequiredArguments")
                + NdLocalizedConstants.getColon() + "-workspaceConnection";
    }

    public boolean execute(NdRomAdminExtensionContext adminContext,
            String[] args) throws NdRomException {
        // Command-line arguments are not used; the workspace comes from the context's connection.
        boolean successful = fixTemplateXml(adminContext);
        return successful;
    }

    /**
     * SAX handler that decides whether an XML text writes its content element with the qualified
     * name template:content. Results live in instance fields, so one parse must finish before the
     * next begins.
     */
    private static final class TemplateContentDetector implements
            ContentHandler {
        private final static String CONTENT_TAG = "content";
        private final static String TEMPLATE_CONTENT_TAG = "template:content";

        private boolean templateContent;
        private boolean contentElementSeen;

        public TemplateContentDetector() {
            super();
        }

        /**
         * Parses the whole text with a non-validating reader and namespace processing on, so
         * startElement receives separate local and qualified names, then returns the flag left by
         * the callbacks.
         */
        public boolean isTemplateContent(String content) throws NdRomException {
            try {
                XMLReader parser = NdXMLParserFactory
                        .newNonValidatingXMLReader();
                parser.setContentHandler(this);
                StringReader reader = new StringReader(content);
                // With namespace processing on, localName holds only the part after the prefix,
                // such as content for x:content.
                parser.setFeature("http://xml.org/sax/features/namespaces", true);
                // external entities and DTDs are never fetched
                parser.setEntityResolver(new EntityResolver() {
                    public InputSource resolveEntity(String publicId, String systemId) {
                        return new InputSource(new StringReader(""));
                    }
                });
                InputSource inputSource = new InputSource(reader);
                parser.parse(inputSource);
            } catch (SAXException e) {
                // Any SAXException, whether raised by setting the feature or by the parse, is
                // reported under the ErrorGettingTemplateXMLParser text; only I/O failures use the
                // parsing text.
                throw new NdRomException(NdStrings
                        .lookup("ErrorGettingTemplateXMLParser"), e);
            } catch (IOException e) {
                throw new NdRomException(
                        NdStrings.lookup("ErrorParsingTemplateXML"), e);
            }
            return templateContent;
        }

        public void setDocumentLocator(Locator locator) {
            // we're not interested in the locator
        }

        /**
         * Clears both flags at the start of each parse, which lets the detector be reused across
         * items.
         */
        public void startDocument() {
            templateContent = false;
            contentElementSeen = false;
        }

        /**
         * Text with no element whose local name is content counts as template content, so such
         * items are left alone.
         */
        public void endDocument() throws SAXException {
            if (!contentElementSeen) {
                templateContent = true;
            }
        }

        public void startPrefixMapping(String prefix, String uri)
                throws SAXException {
            // we don't care about prefix mappings
        }

        public void endPrefixMapping(String prefix) throws SAXException {
            // we don't care about prefix mappings
        }

        /**
         * Any element whose local name is content marks the document as having one, but only the
         * exact qualified name template:content sets the result. For example, x:content leaves the
         * result false and leads to a rewrite, while a later template:content in the same text
         * still turns it true, and nothing sets it back to false.
         */
        public void startElement(String namespaceURI, String localName,
                String rawName, Attributes Attributes) {
            if (localName.equals(CONTENT_TAG)) {
                contentElementSeen = true;
                if (rawName.equals(TEMPLATE_CONTENT_TAG)) {
                    templateContent = true;
                }
            }
        }

        public void endElement(String namespaceURI, String localName,
                String rawName) throws SAXException {
            // we don't care about the end of elements
        }

        public void characters(char ch[], int start, int length)
                throws SAXException {
            // we don't care about character data
        }

        public void ignorableWhitespace(char ch[], int start, int length)
                throws SAXException {
            // we don't care about whitespace
        }

        public void processingInstruction(String target, String data)
                throws SAXException {
            // we don't care about processing instructions
        }

        public void skippedEntity(String name) throws SAXException {
            // we don't care about entities
        }
    }
}
