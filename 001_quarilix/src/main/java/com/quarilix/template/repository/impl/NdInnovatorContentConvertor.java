/*
 * Rewrites GUID references inside Innovator XML content so that copied templates and
 * instantiations point at newly assigned GUIDs, and finds the item entries that an instantiation
 * refers to. convert loads every original-to-new key pair into guidMap first. It then streams each
 * descriptor's XML through a reader/writer pair held in fields, so all copy methods share one
 * cursor. Each copy method writes a start tag, and the child loop it calls ends when
 * copyEventsUntilTag meets and writes the matching end tag. Dispatch depends on context:
 * copyElement outside templates, copyParameterElement inside them and copySectionElement inside
 * content sections, while locateComponents scans a clipboard instantiation for referenceId args
 * and matches them against a sibling items directory.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.naming.NdReferenceFactory;
import com.quarilix.template.engine.Nd6xReferenceFactory;
import com.quarilix.template.engine.NdTemplateInvalidPathException;
import com.quarilix.template.engine.TypedTemplateReference;
import com.quarilix.template.engine.TemplatePath;
import com.quarilix.template.repository.NdRomContentConvertor;
import com.quarilix.template.repository.NdRomContentConvertorException;
import com.quarilix.template.repository.NdRomContentDescriptor;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdSizableStringWriter;
import com.quarilix.util.DeterminatorKey;
import com.quarilix.util.xml.NdXMLParserFactory;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Stack;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * <p>Converts Innovator content, remapping GUID references to new GUIDs</p>
 */
public class NdInnovatorContentConvertor implements NdRomContentConvertor {
  /**
   * Shared zero-length result that locateComponents returns when the content is not an
   * instantiation.
   */
  private static final NdRomContentDescriptor[] emptyDescriptors = new NdRomContentDescriptor[0];

  /**
   * Root directory that locateItemDescriptors searches for the items directory.
   */
  private NdRomDirectory directory;
  /**
   * Maps each original DeterminatorKey to its new key; convert fills it and every rewrite reads
   * it.
   */
  private NdHashMap guidMap;
  /**
   * Cursor shared by all copy and scan methods, set for one document at a time.
   */
  private XMLStreamReader reader;
  private XMLStreamWriter writer;
  /**
   * Parses reference strings and path expressions; it is built with a null argument.
   */
  private NdReferenceFactory referenceFactory;
  /**
   * Value of the section attribute of the content element being copied, or null outside one;
   * copySectionElement uses it to decide whether a binding-reference is rewritten.
   */
  private String section;

  public NdInnovatorContentConvertor(NdRomDirectory directory) {
    this.directory = directory;
    this.referenceFactory = new Nd6xReferenceFactory(null);
    this.guidMap = new NdHashMap();
  }

  public NdRomContentDescriptor[] convert(NdRomContentDescriptor[] descriptors)
  throws NdRomException {
    // The whole map is filled before any content is copied, so a descriptor can refer to one later
    // in the array and still be remapped.
    for (int i=0; i<descriptors.length; i++)
      guidMap.put(descriptors[i].getOriginalGuid(), descriptors[i].getNewGuid());

    Vector exceptionCauses = new Vector();
    Vector failedDescriptors = new Vector();
    // A descriptor whose XML fails is recorded and the rest are still converted; its content and
    // attributes stay as they were, because setContent runs only after a full copy.
    for (int i=0; i<descriptors.length; i++) {
      try {
        reader = NdXMLParserFactory.newXMLStreamReader(
          new StringReader(descriptors[i].getContent()), false);
        // The original length sets the writer's starting capacity, since the rewritten text is
        // about as long.
        int guessedContentSize = descriptors[i].getContent().length();
        StringWriter stringWriter = new NdSizableStringWriter(guessedContentSize);
        writer = NdXMLParserFactory.newXMLStreamWriter(stringWriter);
        copyDocument();
        reader.close();
        writer.close();
        // The writer emits its own XML declaration, which normalizeXmlHeader replaces with a fixed
        // UTF-8 one.
        descriptors[i].setContent(normalizeXmlHeader(stringWriter.toString()));

        NdRepositoryEntryAttribute attributes[] = descriptors[i].getAttributes();
        for (int j=0; j<attributes.length; j++) {
          String attbId = attributes[j].getAttbId();
          // The entry's own guid becomes its new key; a template reference is replaced only when
          // its key is in the map and is otherwise kept.
          if ("guid".equals(attbId)) {
            attributes[j] = new NdRepositoryEntryAttribute("guid",
              descriptors[i].getNewGuid().toString());
          } else if ("innovatorTemplateRef".equals(attbId)) {
            DeterminatorKey key
              = DeterminatorKey.of(attributes[j].getAttbValue());
            DeterminatorKey newKey = (DeterminatorKey) guidMap.get(key);
            if (newKey != null) {
              attributes[j] = new NdRepositoryEntryAttribute(
                "innovatorTemplateRef", newKey.toString());
            }
          }
        }
        descriptors[i].setAttributes(attributes);
      }
      catch (XMLStreamException e) {
        exceptionCauses.addElement(e);
        failedDescriptors.addElement(descriptors[i]);
      } finally {
        // Cleared so the fields never hold a stream from a finished or failed document.
        reader = null;
        writer = null;
      }
    }
    // One exception carries every cause together with its descriptor, in matching order, after all
    // descriptors have been tried.
    if (exceptionCauses.size() != 0)
      throw new NdRomContentConvertorException(exceptionCauses, failedDescriptors);
    return descriptors;
  }

  /**
   * Drops everything up to and including the first "<?...?>", then wraps the trimmed rest in a
   * fixed declaration and a trailing newline. The input comes from a writer that ran
   * writeStartDocument, so a declaration is present. For "<?xml version='1.0'?><a/>" the result is
   * the fixed header, a newline, "<a/>" and a newline.
   */
  private static String normalizeXmlHeader(String content) {
    String headerBegin = "<?";
    int header0Begin = content.indexOf(headerBegin);
    int header0End = content.indexOf("?>", header0Begin) + 2;
    String notHeader = content.substring(header0End).trim();

    return new StringBuffer()
      .append("<?xml version='1.0' encoding='UTF-8'?>\n")
      .append(notHeader)
      .append("\n")
      .toString();
  }

  /**
   * Returns descriptors for the items a clipboard instantiation refers to, or an empty array when
   * its root element is anything else. The reader is closed before locateItemDescriptors runs,
   * because that step needs only the collected keys.
   */
  public NdRomContentDescriptor[] locateComponents(NdRomContentDescriptor clipboardDescriptor)
  throws NdRomException {
    try {
      NdRomContentDescriptor[] itemDescriptors;
      reader = NdXMLParserFactory.newXMLStreamReader(
        new StringReader(clipboardDescriptor.getContent()), false);
      if (isInstantiation()) {
        NdHashMap referenceIds = collectReferenceIds();
        reader.close();
        itemDescriptors = locateItemDescriptors(clipboardDescriptor, referenceIds);
      } else {
        itemDescriptors = emptyDescriptors;
        reader.close();
      }
      return itemDescriptors;
    }
    catch (XMLStreamException e) {
      throw new NdRomException(e);
    }
  }

  /**
   * Advances to the first start element and checks its local name, leaving the reader just past
   * the root start tag. If the events run out, next throws IllegalStateException, and that case
   * counts as not an instantiation.
   */
  private boolean isInstantiation()
  throws XMLStreamException {
    int event;
    try {
      do {
        event = reader.next();
      } while (event != XMLStreamConstants.START_ELEMENT);
    } catch (IllegalStateException e) {
      return false;
    }
    return reader.getLocalName().equals("instantiation");
  }

  /**
   * Collects keys from arg elements named referenceId that belong directly to an instantiation,
   * not to a template inside it. On entering each template or instantiation, the stack saves the
   * lookup flag, and the matching end tag restores it. Its first entry stands for the root, which
   * isInstantiation has already consumed. For instantiation > template > arg, the arg is skipped
   * because lookup is false inside the template; lookup turns true again once the template closes.
   */
  private NdHashMap collectReferenceIds()
  throws XMLStreamException {
    NdHashMap ids = new NdHashMap();
    Stack structures = new Stack();
    structures.push(Boolean.TRUE);
    boolean lookup = true;
    int event;
    do {
      event = reader.next();
      switch (event) {
      case XMLStreamConstants.START_ELEMENT: {
        String tag = reader.getLocalName();
        // Only an arg whose single attribute is name="referenceId" qualifies; readText consumes
        // through its end tag, so that END_ELEMENT never reaches the switch.
        if (lookup && tag.equals("arg")) {
          if (reader.getAttributeCount() == 1
              && reader.getAttributeLocalName(0).equals("name")
              && reader.getAttributeValue(0).equals("referenceId")) {
            String id = readText();
            DeterminatorKey guid = DeterminatorKey.of(id);
            ids.put(guid, Boolean.TRUE);
          }
        } else if (tag.equals("template")) {
          structures.push(lookup ? Boolean.TRUE : Boolean.FALSE);
          lookup = false;
        } else if (tag.equals("instantiation")) {
          structures.push(lookup ? Boolean.TRUE : Boolean.FALSE);
          lookup = true;
        }
      } break;
      case XMLStreamConstants.END_ELEMENT: {
        String tag = reader.getLocalName();
        if (tag.equals("template") || tag.equals("instantiation")) {
          lookup = ((Boolean) structures.pop()).booleanValue();
        }
      } break;
      }
    } while (event != XMLStreamConstants.END_DOCUMENT);
    return ids;
  }

  /**
   * Items live in a sibling directory named after the clipboard's last location component: for
   * components a, b, Foo the lookup is a, b, "__Items for__Foo". Only NdRomItem entries whose guid
   * attribute is among the collected keys are returned, each with its workspace attributes and
   * that key as guid.
   */
  private NdRomContentDescriptor[] locateItemDescriptors(
    NdRomContentDescriptor clipboard,
    NdHashMap ids)
  throws NdRomException {
    NdLocation location = clipboard.getOriginalLocation();
    String[] components = location.getComponents();
    String name = components[components.length - 1];
    String[] itemDirComponents = new String[components.length];
    System.arraycopy(components, 0, itemDirComponents, 0,
      components.length - 1);
    itemDirComponents[components.length - 1] = "__Items for__" + name;
    NdLocation itemDirLocation = NdLocationFactory.createLocation(itemDirComponents, true);
    try {
      // If the lookup result is not a directory, the cast raises ClassCastException, which is
      // reported as EntryNotDirectory.
      NdRomEntry[] entries = ((NdRomDirectory) directory.lookupEntry(itemDirLocation))
        .getEntries();
      Vector itemsVector = new Vector(entries.length);
      Vector guidsVector = new Vector(entries.length);
      for (int i=0; i<entries.length; i++) {
        if (entries[i] instanceof NdRomItem) {
          NdRepositoryEntryAttribute[] entryAttrs = entries[i].getEntryAttributes(
            new String[]{"guid"});
          // Entries without a guid attribute are skipped.
          if (entryAttrs.length != 0) {
            DeterminatorKey guid = DeterminatorKey.of(entryAttrs[0].getAttbValue());
            if (ids.containsKey(guid)) {
              itemsVector.addElement(entries[i]);
              guidsVector.addElement(guid);
            }
          }
        }
      }
      NdRomContentDescriptor[] descriptors = new NdRomContentDescriptor[itemsVector.size()];
      for (int i=0; i<descriptors.length; i++) {
        NdRomItem item = (NdRomItem) itemsVector.elementAt(i);
        NdWorkspaceEntry entry = item.getWorkspaceEntry();
        NdRepositoryEntryAttribute[] attributes = entry.getContainerDirectory().
          getRepositoryEntryAttributes(entry);
        descriptors[i] = new NdRomContentDescriptor(
          item.getContent(),
          attributes,
          item.getLocation(),
          (DeterminatorKey) guidsVector.elementAt(i));
      }
      return descriptors;
    }
    catch (ClassCastException e) {
      throw new NdRomException(NdStrings.formatString("EntryNotDirectory", itemDirLocation));
    }
    catch (NdRepositoryException e) {
      throw new NdRomException(e);
    }
  }

  /**
   * Copies the prolog events up to the root, then the root subtree, then trailing events up to
   * END_DOCUMENT. The root must be instantiation or template; any other root throws, and convert
   * records that as a failure.
   */
  private void copyDocument()
  throws XMLStreamException {
    while (reader.getEventType() != XMLStreamConstants.START_DOCUMENT)
      reader.next();

    writer.writeStartDocument();
    copyEventsUntilTag();
    copyRootElement();
    copyEventsUntilTag();
    writer.writeEndDocument();
  }

  private void copyRootElement()
  throws XMLStreamException {
    String tag = reader.getLocalName();
    if (tag.equals("instantiation"))
      copyInstantiation();
    else if (tag.equals("template"))
      copyTemplate();
    else
      throw new XMLStreamException(NdStrings.formatString("UnhandledTag", tag));
  }

  /**
   * Dispatcher for children outside template bodies; unknown tags are copied, and their children
   * are dispatched the same way.
   */
  private void copyElement()
  throws XMLStreamException {
    String tag = reader.getLocalName();
    if (tag.equals("instantiation"))
      copyInstantiation();
    else if (tag.equals("item"))
      copyItem();
    else if (tag.equals("arg"))
      copyArg();
    else if (tag.equals("template"))
      copyTemplate();
    else if (tag.equals("value"))
      copyValue();
    else
      copyDefault();
  }

  /**
   * Dispatcher inside template bodies. Parameter elements get their type attribute rewritten and
   * arg text is rewritten. A content element starts section handling, and a nested instantiation
   * switches back to copyElement dispatch.
   */
  private void copyParameterElement()
  throws XMLStreamException {
    String tag = reader.getLocalName();
    if (tag.equals("parameter") || tag.startsWith("parameter-"))
      copyTypedParameter();
    else if (tag.equals("arg"))
      copyArgText();
    else if (tag.equals("content"))
      copySectionContent();
    else if (tag.equals("instantiation"))
      copyInstantiation();
    else
      copyGeneric();
  }

  private void copyInstantiation()
  throws XMLStreamException {
    // The template attribute holds a reference and is remapped.
    copyStartElement(new AttributeConvertor("template"));
    copyChildren();
  }

  private void copyItem()
  throws XMLStreamException {
    copyStartElement(new AttributeConvertor("template"));
    copyChildren();
  }

  private void copyArg()
  throws XMLStreamException {
    // Only the first attribute is checked. A referenceId arg has its text rewritten, and its end
    // tag is written here because readText already consumed it; other args copy their children
    // normally.
    copyStartElement(null);
    if ("name".equals(reader.getAttributeLocalName(0))
        && "referenceId".equals(reader.getAttributeValue(0))) {
      writer.writeCharacters(rewriteReference(readText()));
      writer.writeEndElement();
    } else {
      copyChildren();
    }
  }

  /**
   * Rewrites the text of a value element; readText rejects any child element.
   */
  private void copyValue()
  throws XMLStreamException {
    copyStartElement(null);
    String refString = readText();
    try {
      refString = rewriteReference(refString);
    }
    catch (IllegalArgumentException ignore) {
      // text that is not a reference is copied unchanged
    }
    writer.writeCharacters(refString);
    writer.writeEndElement();
  }

  /**
   * Collects text and CDATA up to the element's end tag and drops ignorable whitespace, leaving
   * the reader on END_ELEMENT. A nested element or any other event throws InvalidReaderEvent.
   */
  private String readText()
  throws XMLStreamException {
    StringBuffer buffer = new StringBuffer();
    boolean eof = false;
    while (!eof) {
      int event = reader.next();
      switch (event) {
        case XMLStreamConstants.CHARACTERS:
        case XMLStreamConstants.CDATA:
          buffer.append(reader.getText());
          break;
        case XMLStreamConstants.SPACE:
          break;
        case XMLStreamConstants.END_ELEMENT:
          eof = true;
          break;
        default:
          throw new XMLStreamException(
            NdStrings.formatString("InvalidReaderEvent", String.valueOf(event)));
      }
    }
    return buffer.toString();
  }

  /**
   * Replaces the owner key of a repository item reference with its mapped key and keeps the
   * internal location; if the key is not in the map, the input string is returned unchanged.
   */
  private String rewriteReference(String refString) {
    TypedTemplateReference ref =
      (TypedTemplateReference) referenceFactory.createRepositoryItemReference(refString);
    DeterminatorKey oldKey = ref.getOwner();
    DeterminatorKey newKey = (DeterminatorKey) guidMap.get(oldKey);
    if (newKey != null) {
      TypedTemplateReference newRef =
        new TypedTemplateReference(newKey, ref.getInternalLocation());
      refString = newRef.toString();
    }
    return refString;
  }

  private void copyDefault()
  throws XMLStreamException {
    copyStartElement(null);
    copyChildren();
  }

  /**
   * copyEventsUntilTag stops either on a child start tag, which is then dispatched, or on this
   * element's end tag, which it writes, ending the loop. Every copy method relies on this to close
   * its own element.
   */
  private void copyChildren()
  throws XMLStreamException {
    copyEventsUntilTag();
    while (reader.getEventType() != XMLStreamConstants.END_ELEMENT) {
      copyElement();
      copyEventsUntilTag();
    }
  }

  private void copyTemplate()
  throws XMLStreamException {
    copyStartElement(null);
    copyContent();
  }

  private void copyTypedParameter()
  throws XMLStreamException {
    copyStartElement(new AttributeConvertor("type"));
    copyContent();
  }

  private void copyArgText()
  throws XMLStreamException {
    copyStartElement(null);
    String refString = readText();
    try {
      refString = rewriteReference(refString);
    }
    catch (IllegalArgumentException ignore) {
      // text that is not a reference is copied unchanged
    }
    writer.writeCharacters(refString);
    writer.writeEndElement();
  }

  private void copyGeneric()
  throws XMLStreamException {
    copyStartElement(null);
    copyContent();
  }

  /**
   * Same loop as copyChildren, but it dispatches through copyParameterElement.
   */
  private void copyContent()
  throws XMLStreamException {
    copyEventsUntilTag();
    while (reader.getEventType() != XMLStreamConstants.END_ELEMENT) {
      copyParameterElement();
      copyEventsUntilTag();
    }
  }

  /**
   * Records the section attribute for the duration of this element and clears it in finally, so
   * that an exception cannot leave a stale section for the next element.
   */
  private void copySectionContent()
  throws XMLStreamException {
    String sName = null;
    int atncnt = reader.getAttributeCount();
    for (int i=0; i<atncnt; i++) {
      if ("section".equals(reader.getAttributeLocalName(i))) {
        sName = reader.getAttributeValue(i);
        break;
      }
    }
    section = sName;
    try {
      copyStartElement(null);
      copySectionChildren();
    } finally {
      section = null;
    }
  }

  private void copySectionChildren()
  throws XMLStreamException {
    copyEventsUntilTag();
    while (reader.getEventType() != XMLStreamConstants.END_ELEMENT) {
      copySectionElement();
      copyEventsUntilTag();
    }
  }

  /**
   * foreach and placeholder carry a path expression in ref, and static_placeholder carries one in
   * type. binding-reference holds a single reference in ref, which is rewritten only within
   * dectable, dectree or scoremodel sections. Any other element is copied, and its children are
   * dispatched here again.
   */
  private void copySectionElement()
  throws XMLStreamException {
    String tag = reader.getLocalName();
    if (tag.equals("foreach")) {
      copyReferenceElement("ref");
    } else if (tag.equals("placeholder")) {
      copyReferenceElement("ref");
    } else if (tag.equals("static_placeholder")) {
      copyReferenceElement("type");
    } else if ("dectable".equals(section) && tag.equals("binding-reference")) {
      copyBindingReference("ref");
    } else if ("dectree".equals(section) && tag.equals("binding-reference")) {
      copyBindingReference("ref");
    } else if ("scoremodel".equals(section) && tag.equals("binding-reference")) {
      copyBindingReference("ref");
    } else {
      copyNestedElement();
    }
  }

  private void copyNestedElement()
  throws XMLStreamException {
    copyStartElement(null);
    copySectionChildren();
  }

  private void copyBindingChildren()
  throws XMLStreamException {
    copyEventsUntilTag();
    while (reader.getEventType() != XMLStreamConstants.END_ELEMENT) {
      copySectionElement();
      copyEventsUntilTag();
    }
  }

  private void copyReferenceElement(String attributeName)
  throws XMLStreamException {
    copyStartElement(new ExpressionConvertor(attributeName));
    copyBindingChildren();
  }

  private void copyBindingReference(String attributeName)
  throws XMLStreamException {
    copyStartElement(new AttributeConvertor(attributeName));
    copyBindingChildren();
  }

  /**
   * Copies text, CDATA and comments until the next start tag, which is left unwritten for the
   * caller, or an end tag, which is written. A processing instruction, DTD or entity reference
   * throws InvalidReaderEvent.
   */
  private void copyEventsUntilTag()
  throws XMLStreamException {
    int event;
    do {
      event = reader.next();
      switch (event) {
      case XMLStreamConstants.START_ELEMENT:
        return;
      case XMLStreamConstants.CHARACTERS:
      case XMLStreamConstants.SPACE:
        copyCharacters();
        break;
      case XMLStreamConstants.CDATA:
        copyCData();
        break;
      case XMLStreamConstants.COMMENT:
        copyComment();
        break;
      case XMLStreamConstants.END_ELEMENT:
        writer.writeEndElement();
        return;
      case XMLStreamConstants.END_DOCUMENT:
        return;
      default:
        throw new XMLStreamException(
          NdStrings.formatString("InvalidReaderEvent", String.valueOf(event)));
      }
    } while (event != XMLStreamConstants.END_DOCUMENT);
  }

  /**
   * Writes the start tag in the same prefix and namespace form as the input, followed by its
   * namespace declarations and attributes, which a StAX writer accepts only before any content. A
   * null convertor copies attribute values as they are.
   */
  private void copyStartElement(NdGUIDConvertor guidConvertor)
  throws XMLStreamException {
    QName name = reader.getName();
    String prefix = name.getPrefix();
    String namespace = name.getNamespaceURI();
    if (prefix == null || prefix.length() == 0) {
      if (namespace == null || namespace.length() == 0) {
        writer.writeStartElement(name.getLocalPart());
      } else {
        writer.writeStartElement("", name.getLocalPart(), namespace);
      }
    } else {
      writer.writeStartElement(prefix, name.getLocalPart(), namespace);
    }
    copyNamespaces();
    copyAttributes(guidConvertor);
  }

  private void copyNamespaces()
  throws XMLStreamException {
    int ncount = reader.getNamespaceCount();
    for (int i=0; i<ncount; i++) {
      String ns = reader.getNamespaceURI(i);
      String pref = reader.getNamespacePrefix(i);
      writer.writeNamespace(pref, ns);
    }
  }

  private void copyAttributes(NdGUIDConvertor guidConvertor)
  throws XMLStreamException {
    int acount = reader.getAttributeCount();
    // The convertor sees every attribute but changes only the one whose local name it was built
    // for.
    for (int i=0; i<acount; i++) {
      QName name = reader.getAttributeName(i);
      String local = name.getLocalPart();
      String value = (guidConvertor != null)
        ? guidConvertor.convertAttributeValue(local, reader.getAttributeValue(i))
        : reader.getAttributeValue(i);
      String prefix = name.getPrefix();
      if (prefix == null || prefix.length() == 0) {
        writer.writeAttribute(local, value);
      } else {
        writer.writeAttribute(prefix, name.getNamespaceURI(), local, value);
      }
    }
  }

  private void copyCharacters()
  throws XMLStreamException {
    writer.writeCharacters(reader.getText());
  }

  private void copyCData()
  throws XMLStreamException {
    writer.writeCData(reader.getText());
  }

  private void copyComment()
  throws XMLStreamException {
    writer.writeComment(reader.getText());
  }

  /**
   * Rewrites one named attribute as a single reference through rewriteReference.
   */
  private class AttributeConvertor implements NdGUIDConvertor {
    protected String attributeName;

    AttributeConvertor(String attributeName) {
      this.attributeName = attributeName;
    }

    public String convertAttributeValue(String name, String value) {
      if (name.equals(attributeName)) {
        value = convertValue(value);
      }
      return value;
    }

    protected String convertValue(String value) {
      return rewriteReference(value);
    }
  }

  /**
   * Treats the attribute as a path expression that may hold several references. Each reference
   * whose owner key is mapped is rebuilt from the new key, a dot and the old internal location,
   * and the paths are then joined. For owner OLD mapped to NEW with internal location x, the
   * rebuilt reference text is NEW.x. If no reference was mapped, the original string is returned
   * as written.
   */
  private class ExpressionConvertor extends AttributeConvertor {
    ExpressionConvertor(String attributeName) {
      super(attributeName);
    }

    protected String convertValue(String refString) {
      boolean rewritten = false;
      TemplatePath[] paths = null;
      try {
        paths = TemplatePath.parse(refString, null, referenceFactory);
        int length = paths.length;
        for (int i=0; i<length; i++) {
          TypedTemplateReference ref =
            (TypedTemplateReference) paths[i].getReference();
          if (ref != null) {
            DeterminatorKey oldKey = ref.getOwner();
            DeterminatorKey newKey = (DeterminatorKey) guidMap.get(oldKey);
            if (newKey != null) {
              rewritten = true;
              StringBuffer refBuffer = new StringBuffer(newKey.toString());
              NdLocation internalLocation = ref.getInternalLocation();
              if (internalLocation != null) {
                refBuffer.append('.');
                refBuffer.append(internalLocation);
              }
              TypedTemplateReference newRef =
                (TypedTemplateReference) referenceFactory.createRepositoryItemReference(refBuffer.toString());
              paths[i].setReference(newRef);
            }
          }
        }
      }
      catch (NdTemplateInvalidPathException ignore) {
        // an unparsable path is returned unchanged
      }
      if (rewritten) {
        return TemplatePath.join(paths, paths.length - 1);
      }
      return refString;
    }
  }
}
