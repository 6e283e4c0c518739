/*
 * Builds an NdDeployment from deployment XML by handling SAX start and end events and keeping
 * partial results on the object stack inherited from NdParser. A finished document leaves only the
 * deployment on that stack. The four read methods all go through readSource, which sets the
 * repository that the end handlers use to resolve instantiation names. The inSettings flag
 * switches the name element between setting the deployment name and becoming a content node inside
 * the settings tree.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.util.NdSystemProperties;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.AttributeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributeListImpl;

class NdDeploymentReader extends NdParser {

  /**
   * Set only for the length of one readSource call; endDescriptor and endReplacement pass it to
   * NdName.createName.
   */
  private NdRepository repository;

  /* implementation of elements - related code */
  private static final int UNKNOWN_TAG = -1;
  private static final int DEPLOYMENT_TAG = 0;
  private static final int NAME_TAG = 1;
  private static final int DESCRIPTOR_TAG = 2;
  private static final int REPLACEMENT_TAG = 3;
  private static final int PATH_TAG = 4;
  private static final int SOURCE_TAG = 5;
  private static final int INSTANTIATION_TAG = 6;
  private static final int SETTINGS_TAG = 7;
  private static final int PROLOGUE_TAG = 8;
  private static final int ELEMENT_TAG = 9;
  private static final int ITEM_TAG = 10;
  private static final int VALUE_TAG = 11;
  
  /* mapping between element names and constants */
  private static Hashtable TAG_IDS = new Hashtable(11, (float)1.0);
  static {
    // Both startElement and endElement look up element names here, and a missing name maps to
    // UNKNOWN_TAG.
    TAG_IDS.put("deployment", new Integer(DEPLOYMENT_TAG));
    TAG_IDS.put("name", new Integer(NAME_TAG));
    TAG_IDS.put("descriptor", new Integer(DESCRIPTOR_TAG));
    TAG_IDS.put("replacement", new Integer(REPLACEMENT_TAG));
    TAG_IDS.put("path", new Integer(PATH_TAG));
    TAG_IDS.put("source", new Integer(SOURCE_TAG));
    TAG_IDS.put("instantiation", new Integer(INSTANTIATION_TAG));
    TAG_IDS.put("settings", new Integer(SETTINGS_TAG));
    TAG_IDS.put("prologue", new Integer(PROLOGUE_TAG));
    TAG_IDS.put("element", new Integer(ELEMENT_TAG));
    TAG_IDS.put("item", new Integer(ITEM_TAG));
    TAG_IDS.put("value", new Integer(VALUE_TAG));
  }


  /**
   * Validation follows the system debug mode.
   */
  NdDeploymentReader() {
    super(NdSystemProperties.isDebugModeEnabled());
  }

  NdDeploymentReader(boolean validationEnabled) {
    super(validationEnabled);
  }
  
  
  NdDeployment readFromString(String data, NdRepository repository)
      throws NdTemplateException {
    return readFromReader(new StringReader(data), repository);
  }

  NdDeployment readFromReader(Reader input, NdRepository repository)
      throws NdTemplateException {
    return readSource(new InputSource(input), repository);
  }
  
  NdDeployment readFromStream(InputStream input, NdRepository repository)
      throws NdTemplateException {
    return readSource(new InputSource(input), repository);
  }

  NdDeployment readSource(InputSource source, NdRepository repository)
        throws NdTemplateException {
    try {
    // inSettings is reset as well, so a parse that failed inside a settings element does not
    // affect the next one.
    this.repository = repository;
    inSettings = false;
    NdDeployment deployment = parseDeployment(source);
    this.repository = null;
    return deployment;

    /* make sure this is done - even in case of errors */
    } finally {
      // Clears the repository even when parsing throws, so the reader keeps no reference to it
      // between calls.
      this.repository = null;
    }
  }
  

  /**
   * Starts the parsing and deals with exceptions occurring during parsing.
   */
  private NdDeployment parseDeployment(InputSource source)
        throws NdTemplateException {
    NdDeployment deployment = null;

    try {
      parseSource(source);      
      // endDeployment has already popped the descriptor vector, so the deployment is expected to
      // be the only object left.
      deployment = (NdDeployment)popObject();

      /* extract the document attributes */
      NdRepositoryEntryAttribute[] deploymentAttrs = getDocumentAttributes();
      // Attributes returned by getDocumentAttributes are copied onto the deployment only when
      // present; otherwise the deployment keeps its own.
      if (deploymentAttrs != null) {
        deployment.setRepositoryEntryAttributesDirect(deploymentAttrs);
      }
      
    } catch (SAXException e) {    
      // SAXExceptions include NdTemplateExceptions wrapped by endElement, and throwParseError
      // reports them.
      releaseParser();
      throwParseError(e);
    
    } catch (IOException e) {
      releaseParser();
      throw new NdTemplateException(e);

    } catch (ClassCastException e) {
      // this should never happen
      releaseParser();
      throw new NdTemplateException(e);
    } finally {
      releaseState();
    }

    return deployment;
  }

 
  public InputSource resolveEntity(String publicID, String systemID) {
    InputSource source;
    // Only the 'ideployment.dtd' public id is handled here, and only when not validating; it
    // resolves to an empty stream, so no DTD is read. Every other case goes to the superclass.
    if (isValidating() || (!"ideployment.dtd".equals(publicID))) {
      source = super.resolveEntity(publicID, systemID);
    } else {
      /* if we are not validating we may not read the dtd over the net */
      ByteArrayInputStream stream = new ByteArrayInputStream(new byte[0]);
      source = new InputSource(stream);
    }
    return source;
  }

  /* implementation of element parsing and semantic actions */
 
  /**
   * Handles a start tag.
   */
  public void startElement(String name, AttributeList attrs)
      throws SAXException {
    // Elements missing from TAG_IDS fall to the default branch and stop the parse with an
    // exception.
    Integer tagInt = (Integer) TAG_IDS.get(name);
    int tagId = (tagInt != null) ? tagInt.intValue() : UNKNOWN_TAG;

    switch (tagId) {
    case DEPLOYMENT_TAG:
      startDeployment();
      break;
    case NAME_TAG:
      startName(name);
      break;
    case PATH_TAG:
      // The collector for a path stays on the stack until the enclosing replacement ends.
      pushTextCollector();
      break;
    case SOURCE_TAG:
      break;
    case DESCRIPTOR_TAG:
      startDescriptor(attrs);
      break;
    case REPLACEMENT_TAG:
      break;
    case INSTANTIATION_TAG:
      pushTextCollector();
      break;
    case SETTINGS_TAG:
      startSettings();
      break;
    case PROLOGUE_TAG:
    case ELEMENT_TAG:
    case ITEM_TAG:
      // These elements only occur inside settings: each becomes a child of the content node on top
      // of the stack, without mixed content.
      startNamedContent(name, false);
      break;
    case VALUE_TAG:
      // value elements are pushed with mixed set to true, unlike prologue, element and item.
      startNamedContent(name, true);
      break;
    default:
      throw new SAXException(NdStrings.formatOne("UnknownDeploymentTag",
          name));
    }
  }

  /**
   * Each handler here undoes the pushes made by the matching start handler, so the order of pops
   * must mirror startElement.
   */
  public void endElement(String name) throws SAXException {
    Integer tagInt = (Integer) TAG_IDS.get(name);
    int tagId = (tagInt != null) ? tagInt.intValue() : UNKNOWN_TAG;

    try {
      switch (tagId) {
      case DEPLOYMENT_TAG:
        endDeployment();
        break;
      case NAME_TAG:
        endName();
        break;
      case PATH_TAG:
        stopTextCollection();
        break;
      case SOURCE_TAG:
        break;
      case INSTANTIATION_TAG:
        stopTextCollection();
        break;
      case DESCRIPTOR_TAG:
        endDescriptor();
        break;
      case REPLACEMENT_TAG:
        endReplacement();
        break;
      case SETTINGS_TAG:
        endSettings();
        break;
      case PROLOGUE_TAG:
      case ELEMENT_TAG:
      case ITEM_TAG:
      case VALUE_TAG:
        // Removes the content node pushed by startNamedContent; the node itself is already
        // attached to its parent.
        popAndDiscard();
        break;
      default:
        // ignore unknown tags
      }
    } catch (NdTemplateException ex) {
      // NdTemplateExceptions are wrapped because SAX callbacks may only throw SAXException.
      throw new SAXException(ex);
    }
  }



  private void startDeployment() {   
    // Stack after this call, from bottom: the deployment, then the descriptor list that
    // descriptors are later added to.
    pushObject(new NdDeployment());
    pushObject(new Vector());
  }
  
  private void endDeployment() {
    // Expects the descriptor list on top, with the deployment directly beneath it, which stays on
    // the stack as the parse result.
    Vector descriptors = (Vector)popObject(); 
    ((NdDeployment)peekObject()).setDescriptors(descriptors);
  }
  
  /**
   * True between the settings start and end tags; it only changes how name elements are handled.
   */
  private boolean inSettings;
  
  private void startSettings() {
   
    // The settings are stored as a section named "adv", the section that NdDeploymentSrlFactory
    // generates through NdAdvisorResourceGenerator.
    NdContentSection projectSettings = new NdContentSection("adv", false);

    /* remove the descriptor list the top of the stack */
    Vector descriptors = (Vector)popObject(); 
    // The descriptor list is popped only to reach the deployment beneath it and is pushed back
    // unchanged.
    NdDeployment deployment = (NdDeployment)peekObject();
    
    pushObject(descriptors);
    
    deployment.setProjectSettings(projectSettings);
 
    /* create the root element of this section */
    NdNamedContent contentElement = new NdNamedContent("content");
    // Nested settings elements attach to this node through startNamedContent, which peeks it off
    // the stack.
    projectSettings.addElement(contentElement);
    
    /* pushing the "content"-element requires special handling */
    pushEntry(contentElement, false);
    inSettings = true;
  }
  
  private void endSettings() {
    // Removes the content node, leaving the descriptor list on top again.
    popObject(); // the content element   
    inSettings = false;
  }
  

  /**
   * The parent must be an NdNamedContent on top of the stack; the new node is linked to it before
   * being pushed.
   */
  private void startNamedContent(String tagName, boolean mixed) {
    NdNamedContent newContent = new NdNamedContent(tagName);
    NdNamedContent parent = (NdNamedContent)peekObject();
    parent.addElement(newContent);
    pushEntry(newContent, mixed);
  }
  
  private void popAndDiscard() {
    popObject();
  }   
  
  private void startName(String tagName) {
    // Inside settings a name element is a mixed content node; outside it collects the deployment
    // name.
    if (inSettings) {
      startNamedContent(tagName, true);
    } else {
      pushTextCollector();
    }
  }
  
  private void endName() {
    
    if (inSettings) {
      popAndDiscard();
    } else {
      // Only valid outside settings, where startName pushed a collector directly above the
      // descriptor list.
      TextCollector nameCollector = (TextCollector)popObject();

      /* remove the descriptor list the top of the stack */
      Vector descriptors = (Vector)popObject(); 
      // Same pop, peek and push trick as in startSettings, used to reach the deployment under the
      // descriptor list.
      NdDeployment deployment = (NdDeployment)peekObject();

      /* push the descriptor array needed to build the deployment */
      pushObject(descriptors);

      deployment.setName(nameCollector.getText());
    }
  }
  
  
  private void startDescriptor(AttributeList attrs) {
    /* push the attributes */
    pushObject(new AttributeListImpl(attrs));

    // Stack after this call: the deployment, the descriptor list, a copy of the attributes, then
    // the replacement list. A copy is kept because a SAX AttributeList is only valid during
    // startElement.
    pushObject(new Vector()); // list for the replacements        
  }

  
  private void endDescriptor() throws NdTemplateException {
    // The instantiation collector is on top, because endReplacement puts it back after each
    // replacement.
    TextCollector instCollection = (TextCollector)popObject();
    Vector replacements = (Vector)popObject();
    
    /* get the value of the optional "use-in-generation"- attribute */
    AttributeList attrs = (AttributeList)popObject();
    
    // The descriptor list stays on the stack for the following descriptors and for endDeployment.
    Vector descriptors = (Vector)peekObject();
    
    /* get the name */
    NdName instantiationName = NdName
        .createName(instCollection.getText(), repository, false);
    
    // A null name is accepted here; only a name that exists but is not global is rejected.
    if ((instantiationName != null) && (!instantiationName.isGlobal())) {
      throw new NdTemplateException(NdStrings.formatOne("InstNameNotGlobal",
              instCollection));     
    }

    // Only the exact value "false" disables generation; a missing attribute or any other value,
    // such as "FALSE", keeps it enabled.
    boolean useInGeneration = true;
    if (attrs != null) {
      String attVal = attrs.getValue("use-in-generation");
      if ((attVal != null) && (attVal.equals("false"))) {
        useInGeneration = false;
      }
    }

    /* finally, create the descriptor and add it to the list */
    NdDeploymentDescriptor currentDescriptor = new NdDeploymentDescriptor
        (instantiationName, replacements, useInGeneration);
    // Descriptors are added in document order.
    descriptors.addElement(currentDescriptor);    
  }
  
  private void pushTextCollector() {
    pushObject(new TextCollector());
  }
  
  private void endReplacement() throws NdTemplateException {
    // Pops in reverse order of the pushes: source path, source instantiation, destination path.
    // For example, the stack [deployment, descriptors, attrs, replacements, inst, destPath,
    // srcInst, srcPath] becomes [deployment, descriptors, attrs, replacements, inst].
    TextCollector sourceCollector = (TextCollector)popObject();
    TextCollector instCollection = (TextCollector)popObject();
    TextCollector destCollector = (TextCollector)popObject();

    /* get the name */
    NdName instantiationName = NdName
        .createName(instCollection.getText(), repository, false);
    
    if ((instantiationName != null) && (!instantiationName.isGlobal())) {
      throw new NdTemplateException(NdStrings.formatOne("InstNameNotGlobal",
              instCollection));     
    }

    NdPathReplacement currentReplacement = new NdPathReplacement
        (destCollector.getText(), instantiationName, sourceCollector.getText());
       
    /* put the text collector for the replacement back */
    TextCollector textCollector = (TextCollector)popObject();
    // After popping the descriptor's instantiation collector, the replacement list is on top, and
    // it is peeked so the new replacement can be added.
    Vector replacements = (Vector)peekObject();

    // The descriptor's instantiation collector goes back on top so endDescriptor finds it there.
    pushEntry(textCollector, false);
    replacements.addElement(currentReplacement);    
  }

 
}
