/*
 * Base class for value list providers that offer a fixed set of operators. Subclasses register
 * each operator with addOperator, normally from their own constructor. Each call appends a key to
 * an ordered key array and maps that key to a content string and a display value. Conversion,
 * validation and listing then work only from these three structures. The provider takes no
 * arguments.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateException;

import java.util.Hashtable;

/**
 * Base class for relational operator providers.
 */
public abstract class NdOperatorsProvider extends NdDefaultConstrainedListProvider
                                    implements NdProviderArgInfo
{
   /** List of operator keys. */
   private String[] operatorKeys=new String[0];

   /** Map of display values. */
   private Hashtable displayValues;

   /** Map of content values. */
   private Hashtable contentValues;

   /** Constructs an operator provider. */
   public NdOperatorsProvider()
   {
      super();
      // The maps are created here, before any subclass constructor body runs, so calls to
      // addOperator from a subclass constructor find them ready.
      contentValues = new Hashtable();
      displayValues = new Hashtable();
   }

   /** {@inheritDoc} */
   public NdProviderArgDescriptor getDescriptor(String argName) throws NdTemplateException
   {
      // No argument names are declared, so every name given is rejected.
      throw new NdTemplateException(NdStrings.formatWithTwo("InvalidArgumentName",
               argName, this.getClass().getName()));
   }

   /** {@inheritDoc} */
   public String getProviderType(NdProviderContext context) throws NdTemplateException
   {
      return "Value list provider";
   }

   /**
    * Adds an operator to the list.
    *
    * @param key operator key
    * @param content content value
    * @param displayValue display value
    */
   protected void addOperator(String key, String content, String displayValue)
   {
      // The key array grows by one on each call; for example, the third call copies two keys into
      // a new array of length three.
      String[] newOpKeys = new String[operatorKeys.length + 1];
      System.arraycopy(operatorKeys, 0, newOpKeys, 0, operatorKeys.length);
      newOpKeys[newOpKeys.length - 1] = key;
      // A key registered twice is appended to the array twice, but its map entries keep only the
      // later values.
      contentValues.put(key, content);
      displayValues.put(key, displayValue);
      // The new array is stored only after both maps hold the key.
      operatorKeys = newOpKeys;
   }

   /** {@inheritDoc} */
   public String convertToContentValue(NdProviderContext context, String instValue)
         throws NdTemplateException
   {
      if (instValue == null)
      {
         // Error if instantiation value not available
         NdInstantiationElement instElement = context.getCurrentElement();
         throw new NdTemplateException(NdStrings.formatWithOne(
               "InvalidInstantiationValueForContent", instElement.getPath()));
      }

      // A key that was never registered has no entry, so the result is null.
      return (String) contentValues.get(instValue);
   }

   /** {@inheritDoc} */
   public Object convertToDisplayValue(NdProviderContext context, String instValue)
         throws NdTemplateException
   {
      return displayValues.get(instValue);
   }

   /** {@inheritDoc} */
   public String convertFromDisplayValue(NdProviderContext context, Object displayValue)
         throws NdTemplateException
   {
      String result = null;
      for (int i = 0; i < operatorKeys.length; i++)
      {
         // Keys are checked in registration order, so the first key whose display value matches
         // wins; if none matches, null is returned.
         if (displayValue.equals(displayValues.get(operatorKeys[i])))
         {
            result = operatorKeys[i];
            break;
         }
      }

      return result;
   }

   /** {@inheritDoc} */
   public boolean validateInstantiationValue(NdProviderContext context, String instantiationValue)
         throws NdTemplateException
   {
      boolean result = false;
      // An empty or null value counts as valid only when no operators are registered. For example,
      // with six operators registered, an empty value is rejected because it equals no key.
      if(operatorKeys.length != 0 || (instantiationValue != null && instantiationValue.length() != 0))
      {
         for (int i = 0; i < operatorKeys.length; i++)
         {
            if (operatorKeys[i].equals(instantiationValue))
            {
               result = true;
               break;
            }
         }
      }
      else
      {
         // This is for optional parameters. Value could be null or string.length = 0.
         result = true;
      }
      return result;
   }

   /** {@inheritDoc} */
   public String[] getAllowedInstantiationValues(NdProviderContext context)
         throws NdTemplateException
   {
      // Keys come back in the order addOperator registered them.
      return operatorKeys;
   }
}
