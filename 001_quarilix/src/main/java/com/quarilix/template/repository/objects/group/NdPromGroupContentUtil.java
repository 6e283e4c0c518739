package com.quarilix.template.repository.objects.group;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdForeach;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdUnresolvedContentHandler;
import com.quarilix.template.engine.TextContentGenerator;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.objects.PromContentUtils;
import com.quarilix.template.repository.objects.aai.NdPromAaiQuestionSetContentImpl;
import com.quarilix.template.repository.objects.bom.NdPromExternalBomContentImpl;
import com.quarilix.template.repository.objects.bom.NdPromSrlClassContentImpl;
import com.quarilix.template.repository.objects.bom.NdPromSrlEnumerationContentImpl;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflowContentImpl;
import com.quarilix.template.repository.objects.rules.NdPromSrlEventRuleContentImpl;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctionContentImpl;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObjectContentImpl;
import com.quarilix.template.repository.objects.rules.NdPromSrlPatternContentImpl;
import com.quarilix.template.repository.objects.rules.NdPromSrlReasonCodeListContentImpl;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetContentImpl;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableContentImpl;
import com.quarilix.template.repository.objects.rules.Entity;
import com.quarilix.template.repository.objects.smartforms.NdPromSmartFormsFormContentImpl;
import com.quarilix.template.repository.objects.smartforms.NdPromSmartFormsPageContentImpl;

import java.util.Vector;

/**
 * Utility class for converting low-level
 * NdContent objects into group item contents.
 */
public class NdPromGroupContentUtil extends PromContentUtils
{
  /**
   * Identifies the group items contained in the content sections
   * of this group object.
   * @param   sections      The content sections to examine.
   * @param   groupContent  The containing group content object.
   * @param   project       The containing project object.
   * @return                The group items contained in the specified
   * group objects.
   */
  public static Vector collectGroupItemContents(
          NdContentSection[] sections, NdPromGroupContentImpl groupContent, NdPromProject project)
  {
    // placeholders is shared across all sections so that placeholders with the same reference in
    // different sections join a single group item content. Result order follows section order,
    // then element order.
    Vector result = new Vector();
    Vector placeholders = new Vector();
    for (int i = 0; i < sections.length; i++)
    {
      collectGroupItems(sections[i], groupContent,
        sections[i].getSectionName(), project, result, placeholders);
    }
    return result;
  }

  /**
   * Identifies the group items contained in the specified content container.
   * @param   container     The content container to examine.
   * @param   groupContent  The containing group content object.
   * @param   sectionName   The name of the current content section.
   * @param   groupItems    The vector to which group items should be added.
   * @param   placeholders  The vector of group item content placeholders being computed.
   */
  private static void collectGroupItems(
    NdContentContainer container, NdPromGroupContentImpl groupContent, String sectionName,
    NdPromProject project, Vector groupItems, Vector placeholders)
  {
    int count = container.getElementCount();
    for (int i = 0; i < count; i++)
    {
      NdContentElement child = container.getElementAt(i);
      if (child.isNamedContent())
      {
        NdNamedContent anc = (NdNamedContent) child;
        String name = anc.getName();
        if (name.equals("function"))
        {
          groupItems.addElement(new NdPromSrlFunctionContentImpl(anc, groupContent));
        }
        else if (name.equals("named-object"))
        {
          // A named object whose type is NdReasonCodeList becomes a reason code list.
          Entity mro = null;
          NdNamedContent typeNode = anc.getChildByName("type");
          if (typeNode != null)
          {
            try
            {
              // Unresolved content is treated as an error. Any NdTemplateException leaves mro
              // null, so a plain named object is created.
              String type = (new TextContentGenerator()).generate(typeNode, NdUnresolvedContentHandler.EXCEPTION);
              if ("NdReasonCodeList".equals(type))
              {
                mro = new NdPromSrlReasonCodeListContentImpl(anc, groupContent);
              }
            }
            catch (NdTemplateException ignorable)
            {
              // The type could not be generated; a standard named object
              // is created instead.
            }
          }
          if (mro == null)
            mro = new NdPromSrlNamedObjectContentImpl(anc, groupContent);
          groupItems.addElement(mro);
        }
        else if (name.equals("object-event-rule"))
        {
          // Both event rule kinds map to the same content class.
          groupItems.addElement(new NdPromSrlEventRuleContentImpl(anc, groupContent));
        }
        else if (name.equals("property-event-rule"))
        {
          groupItems.addElement(new NdPromSrlEventRuleContentImpl(anc, groupContent));
        }
        else if (name.equals("pattern"))
        {
          groupItems.addElement(new NdPromSrlPatternContentImpl(anc, groupContent));
        }
        else if (name.equals("ruleset"))
        {
          int rulesetType = 0;
          // Only annotated nodes carry an original element; rulesetType stays 0 otherwise, or when
          // the original template's type is not 16.
          if (anc.isAnnotatedNode())
          {
            // Take the subtype from the original template when it is a ruleset template.
            NdContentElement orig = anc.getOriginalContentElement();
            NdPromTemplate promTemplate = (NdPromTemplate) PromContentUtils.findTemplate((NdNamedContent) orig);
            if (promTemplate.getType() == 16)
            {
              rulesetType = promTemplate.getSubType();
            }
          }
          groupItems.addElement(new NdPromSrlRulesetContentImpl(anc, groupContent, rulesetType));
        }
        else if (name.equals("variable"))
        {
          groupItems.addElement(new NdPromSrlVariableContentImpl(anc, groupContent));
        }
        else if (name.equals("class"))
        {
          groupItems.addElement(new NdPromSrlClassContentImpl(anc, groupContent));
        }
        else if (name.equals("enumeration"))
        {
          groupItems.addElement(new NdPromSrlEnumerationContentImpl(anc, groupContent));
        }

        else if (name.equals("ruleflow"))
        {
          groupItems.addElement(new NdPromFlowRuleflowContentImpl(anc, groupContent));
        }
        else if (name.equals("form"))
        {
          groupItems.addElement(new NdPromSmartFormsFormContentImpl(anc, groupContent));
        }
        else if (name.equals("page"))
        {
          groupItems.addElement(new NdPromSmartFormsPageContentImpl(anc, groupContent));
        }
        else if (name.equals("content"))
        {
          // Sections without a BOM mapping give subtype 0.
          int bomSubType = getBomSubTypeForSection(sectionName);
          groupItems.add(new NdPromExternalBomContentImpl(anc, groupContent, bomSubType));
        }
        // interface wraps the AAI question sets rather than being a group item itself
        else if (name.equals("interface"))
        {
          NdContentElement[] interfaces = anc.getElements();
          for (int j=0; j < interfaces.length; j++)
          {
            if (interfaces[j].isNamedContent())
            {
              NdNamedContent innerAnc = (NdNamedContent) interfaces[j];

              // Children of "interface" other than "questionsGroup" named content are skipped
              // without error.
              if (innerAnc.getName().equals("questionsGroup"))
                groupItems.addElement(new NdPromAaiQuestionSetContentImpl(innerAnc, groupContent));
            }
          }
        }
      }
      else if (child.isPlaceholder() || (child instanceof NdForeach))
      {
        // Related placeholders in different sections share a reference;
        // they are gathered into one group item content placeholder.
        NdContentElement element = child;
        // Walks up to the root element. Placeholders whose root is not a content section with a
        // template are skipped without error.
        while (element.getParent() != null)
          element = element.getParent();

        // Only placeholders in sections that have a template are collected.
        if (element.isContentSection() && ((NdContentSection)element).getTemplate() != null)
        {
          NdPlaceholder ph;
          if (child instanceof NdPlaceholder)
          {
            ph = (NdPlaceholder) child;
          }
          else
          {
            // An NdForeach is collected through the placeholder returned for it.
            ph = PromContentUtils.replaceForeachWithPlaceholder((NdForeach)child);
          }

          NdPromGroupItemContentPlaceholder gICP = null;
          boolean bRelative = ph.isRelative();
          String ref = ph.getReference();
          for (int j = 0; j < placeholders.size(); j++)
          {
            NdPromGroupItemContentPlaceholder plGICP = (NdPromGroupItemContentPlaceholder) placeholders.elementAt(j);
            // A match needs both the same relative flag and an equal reference string.
            if (plGICP.isRelative() == bRelative && plGICP.getReference().equals(ref))
            {
              gICP = plGICP;
              break;
            }
          }
          if (gICP == null)
          {
            gICP = new NdPromGroupItemContentPlaceholder(ph);
            gICP.setContainingGroupContent(groupContent);
            placeholders.addElement(gICP);
          }
          gICP.putPlaceholder(((NdContentSection)element).getSectionName(), ph);
          // Only the placeholder in the srl section is added to the groupItems vector.
          if (sectionName.equals("srl"))
          {
            groupItems.addElement(gICP);
          }
        }
      }
      else if (child.isContentContainer())
      {
        // Descend into nested containers.
        NdContentContainer container2 = (NdContentContainer) child;
        collectGroupItems(container2, groupContent, sectionName, project,
          groupItems, placeholders);
      }
      else if (!child.isText() || child.getText().trim().length() != 0)
        throwUnexpectedContent(NdStrings.getString("GroupItem"),
          child);
    }
  }

  /**
   * Returns the BOM content subtype associated with the specified content section name.
   * @param sectionName       The content section name.
   * @return                  The associated BOM content subtype, or 0 if there is none.
   */
  private static int getBomSubTypeForSection(String sectionName) 
  {
    // Must stay the inverse of getSectionNameForBomSubType, with 0 meaning no mapping. Example:
    // "jcp" gives 21, and 21 maps back to "jcp".
    int result;
    if (sectionName.equals("srl"))
    {
      result = 20;
    }
    else if (sectionName.equals("jcp"))
    {
      result = 21;
    }
    else if (sectionName.equals("dbcp"))
    {
      result = 22;
    }
    else if (sectionName.equals("ccp"))
    {
      result = 23;
    }
    else if (sectionName.equals("xcp"))
    {
      result = 24;
    }
    else if (sectionName.equals("bcp"))
    {
      result = 25;
    }
    else if (sectionName.equals("cpc"))
    {
      result = 26;
    }
    else if (sectionName.equals("ncp"))
    {
      result = 27;
    }
    else
    {
      result = 0;
    }
    return result;
  }

  /**
   * Returns the BOM content subtype associated with the specified content section name,
   * or throws an IllegalArgumentException if the specified content section name does not
   * correspond to a BOM content subtype.
   * @param sectionName       The content section name.
   * @return                  The associated BOM content subtype.
   * @throws                  IllegalArgumentException if the specified content section name
   * is not one of the supported BOM section names.
   */
  public static int requireBomSubType(String sectionName)
  {
    int result = getBomSubTypeForSection(sectionName);
    // 0 is the "no mapping" marker, so no BOM section may ever map to 0.
    if (result == 0)
    {
      throw new IllegalArgumentException(NdStrings.formatWithOne(
          "InvalidBomContentSectionName",
          sectionName));
    }
    else
    {
      return result;
    }
  }

  /**
   * Returns the name of the content section associated with the specified BOM content subtype.
   * @param bomSubType       The BOM content subtype.
   * @return                 The associated content section name.
   * @throws                 IllegalArgumentException if the specified BOM subtype is not
   * one of the supported subtypes.
   */
  public static String getSectionNameForBomSubType(int bomSubType)
  {
    String result;
    switch (bomSubType)
    {
      case 20:
        result = "srl";
        break;
      case 21:
        result = "jcp";
        break;
      case 22:
        result = "dbcp";
        break;
      case 23:
        result = "ccp";
        break;
      case 24:
        result = "xcp";
        break;
      case 25:
        result = "bcp";
        break;
      case 26:
        result = "cpc";
        break;
      case 27:
        result = "ncp";
        break;
      default:
        // Subtypes outside 20 to 27 are rejected.
        throw new IllegalArgumentException(NdStrings.formatWithOne(
            "InvalidBomSubType", Integer.toString(bomSubType)));
    }
    return result;
  }
}
