package com.quarilix.template.repository.provider;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLogicalValueProvider;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.engine.provider.NdDefaultManagedTemplateValueProvider;
import com.quarilix.template.engine.provider.NdDefaultProviderArgDefinition;
import com.quarilix.template.engine.provider.NdDesignProvider;
import com.quarilix.template.engine.provider.NdProviderArgManager;
import com.quarilix.template.engine.provider.NdProviderSelectableArgDefinition;
import com.quarilix.template.metaphor.CasesCellInfo;
import com.quarilix.template.metaphor.CasesCellUtils;
import com.quarilix.template.metaphor.MetaphorElementHelper;

import java.util.Vector;

/**
 * Reads a decision table cell value for the current rule element. The cell is selected either by
 * rule id or by a condition or action header name.
 */
public class NdPromDecisionTableCellValueProvider
  extends NdDefaultManagedTemplateValueProvider
  implements NdDesignProvider, NdTemplateLogicalValueProvider
{
  private static final String VALUE_ARG = "value";
  private static final String HEADER_CHOICE = "header";
  private static final String ID_CHOICE = "id";
  private static final String HEADER_ARG_NAME = "header";

  private NdProviderSelectableArgDefinition valueArg;
  private NdDefaultProviderArgDefinition headerArg;

  /**
   * Returns the instantiation value as display value.
   */
  public Object getDisplayValue(NdProviderContext context) throws
    NdTemplateException
  {
    // The display value is identical to the instantiation value.
    return getInstantiationValue(context);
  }

  /**
   * Return actual instantiation value after conversion and other processing
   * @param context provider context.
   */
  public String getInstantiationValue(NdProviderContext context) throws
    NdTemplateException
  {
    return resolveCellValue(context);
  }

  /**
   * Return tbe display name of a value provider.
   * @param context the context of the caller.
   * @return the string that contains the display of provider.
   * @throws NdTemplateException
   */
  public String getDisplayName(NdProviderContext context) throws
    NdTemplateException
  {
    return NdStrings.getString("DecisionTableCellValueProviderDisplayName");
  }

  /**
   * Return tbe display description of a value provider.
   * @param context the context of the caller.
   * @return the string that contains the description of provider.
   * @throws NdTemplateException
   */
  public String getDescription(NdProviderContext context) throws
    NdTemplateException
  {
    return NdStrings.getString("DecisionTableCellValueProviderDesc");
  }

  /**
   * Return the display key of a value provider. This key will be used by the
   * authoring tools to obtain a more user friendly name.
   * @param context the context of the caller.
   * @return returns unique display key of the provider. This key is used by
   * authoring tools to obtain provider display information.
   * @throws NdTemplateException
   */
  public String getDisplayKey(NdProviderContext context) throws
    NdTemplateException
  {
    return "DecisionTableCellValueProvider";
  }

  /**
   * Return tbe type of a value provider.
   * @param context the context of the caller.
   * @return the string that contains the type of provider.
   * @throws NdTemplateException
   */
  public String getProviderType(NdProviderContext context) throws
    NdTemplateException
  {
    return "Decision Table Cell Value Provider";
  }

  /**
   * Create an argument manager for the given provider.
   * @return an argument manager object.
   */
  protected NdProviderArgManager createArgManager()
  {
    // set up the argument manager
    NdProviderArgManager argManager = new NdProviderArgManager(this);

    // value of decision table cell get by row id or column header
    valueArg = new NdProviderSelectableArgDefinition(VALUE_ARG,
      NdStrings.getString(
        "DecisionTableCellValueProviderValueByArg"),
      NdStrings.getString(
        "DecisionTableCellValueProviderValueByArgDesc"));
    // The choices and display choices are parallel arrays and must stay in the same order.
    valueArg.setChoices(new String[]
                        {
                        ID_CHOICE, HEADER_CHOICE
    });
    valueArg.setDisplayChoices(new String[]
                               {
                               NdStrings.getString("RuleId"),
                               NdStrings.getString("ColumnOrRowHeader")
    });
    valueArg.setDefaultValue(HEADER_CHOICE);
    valueArg.setMandatory(true);
    argManager.addArgDefinition(valueArg);

    // header name (used if valueArg is header)
    headerArg = new NdDefaultProviderArgDefinition(HEADER_ARG_NAME,
      NdStrings.getString(
        "DecisionTableCellValueProviderHeaderArg"),
      NdStrings.getString(
        "DecisionTableCellValueProviderHeaderArgDesc"));
    // This argument is optional in the manager, but in header mode an empty header makes
    // resolveCellValue return null.
    headerArg.setMandatory(false);
    argManager.addArgDefinition(headerArg);

    return argManager;
  }

  private String resolveCellValue(NdProviderContext context)
  {
    NdInstantiationElement currentElement = context.getCurrentElement();
    if (null == currentElement)
    {
      return null;
    }

    // Any value other than "id", including null, selects header mode.
    boolean isIdChoice = ID_CHOICE.equals(valueArg.getArgValue());
    String header = headerArg.getArgValue();

    String value = null;
    if (!isIdChoice && (header == null || header.length() == 0))
    {
      return null;
    }

    if (isIdChoice)
    {
      value = findRuleIdValue(currentElement);
    }
    else
    {
      value = findHeaderCellValue(currentElement, header);
    }
    return value;

  }

  private String findRuleIdValue(NdInstantiationElement ruleElement)
  {
    String ruleId = null;
    NdInstantiationElement caseElement = MetaphorElementHelper.
      findDecisionTableCaseElement(ruleElement);
    if (null != caseElement)
    {
      // The element under this key must be an NdValuedInstance, or the cast throws.
      NdValuedInstance ruleIdElem = (NdValuedInstance)caseElement.lookup(
        "__ND_MetaphorRuleNameVH");
      if (null != ruleIdElem)
      {
        ruleId = ruleIdElem.getValue();
      }
    }
    return ruleId;
  }

  private String findHeaderCellValue(NdInstantiationElement ruleElement,
                                     String headerName)
  {
    NdInstantiationElement casesElement = CasesCellUtils.getCasesElement(
      ruleElement);

    int headerIndex = -1;
    CasesCellInfo[] casesCellInfos = CasesCellUtils.getConditionCells(
      casesElement);
    CasesCellInfo cellInfo = null;
    // Header matching ignores case and the first match wins. Conditions are searched before
    // actions, so a header present in both resolves to the condition.
    for (int i = 0; i < casesCellInfos.length; i++)
    {
      if (headerName.equalsIgnoreCase(casesCellInfos[i].getDisplayName()))
      {
        headerIndex = i;
        cellInfo = casesCellInfos[i];
        break;
      }
    }

    // headerIndex is a position within the condition list or within the action list, never an
    // index across both.
    if (headerIndex == -1)
    {
      casesCellInfos = CasesCellUtils.getActionCells(casesElement);
      for (int i = 0; i < casesCellInfos.length; i++)
      {
        if (headerName.equalsIgnoreCase(casesCellInfos[i].getDisplayName()))
        {
          headerIndex = i;
          cellInfo = casesCellInfos[i];
          break;
        }
      }
    }

    if (headerIndex == -1)
    {
      return null;
    }

    NdInstantiationElement ruleCaseElement = MetaphorElementHelper.
      findDecisionTableCaseElement(ruleElement);
    // retrieve the parent of the condition or action cells
    NdInstantiationElement cellParent;
    // A cell info with getIndex() 0 is read from "condition cells"; any other index is read from
    // "action cells".
    if (cellInfo.getIndex() == 0)
    {
      cellParent = ruleCaseElement.lookup("condition cells");
    }
    else
    {
      cellParent = ruleCaseElement.lookup("action cells");
    }
    // A header index beyond this rule's cell count gives null rather than an out-of-range lookup.
    if (headerIndex >= cellParent.getElementCount())
    {
      return null;
    }
    NdInstantiationElement cellInstnatiation = cellParent.getElement(
      headerIndex);

    // Only the first valued instance found under "binding", in depth-first order, is returned.
    NdValuedInstance[] booleanInstances = collectValuedInstances(
      cellInstnatiation.lookup("binding"));
    if (booleanInstances != null && booleanInstances.length > 0)
    {
      return booleanInstances[0].getValue();
    }
    return null;
  }

  /**
   * Compute array of NdValuedInstance objects that correspond to the retrieved
   * instantiations.
   * @param baseInstantiation base instantiation from which other instantiations
   * are to be retrieved.
   */
  private NdValuedInstance[] collectValuedInstances(
    NdInstantiationElement baseInstantiation)
  {
    // prepare an empty vector to repopulate briefs
    Vector briefsCollection = new Vector();
    // collect instantiations
    collectValuedInstancesInto(baseInstantiation, briefsCollection);
    // return result in a from of array
    NdValuedInstance[] briefs = new NdValuedInstance[
      briefsCollection.
      size()];
    briefsCollection.copyInto(briefs);
    return briefs;
  }

  /**
   * Populate the given vector with NdValuedInstance objects that correspond to
   * the retrieved instantiations.
   * @param baseInstantiation base instantiation from which other instantiations
   * are to be retrieved.
   * @param collectInstantiations vector that should be populated with
   * NdValuedInstance objects that correspond to retrieved instantiations
   */
  private void collectValuedInstancesInto(NdInstantiationElement
                                          baseInstantiation,
                                          Vector collectInstantiations)
  {
    // A valued instance ends the descent, so its children are never visited. A non-valued element
    // with no children adds nothing.
    if (baseInstantiation instanceof NdValuedInstance)
    {
      collectInstantiations.addElement(baseInstantiation);
    }
    else if (baseInstantiation.getElementCount() > 0)
    {
      NdInstantiationElement[] subElements = baseInstantiation.getElements();
      for (int n = 0; n < subElements.length; n++)
      {
        collectValuedInstancesInto(subElements[n], collectInstantiations);
      }
    }
  }
}
