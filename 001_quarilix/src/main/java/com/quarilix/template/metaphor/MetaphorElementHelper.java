/*
 * Wraps lookup, creation and value access on a tree of instantiation elements addressed by path
 * strings. It turns the engine's runtime path and instantiation exceptions into
 * NdMetaphorModelException, whose message is built from the instantiation's display path. Most
 * public methods follow the same steps: resolve an element with safeLookup or create, check its
 * kind (valued, list, plain list or selection list), cast it, then read or write a value.
 * Selections are made by building a bracketed path from the list path and a chosen instantiation
 * value, then creating that path. After a display value is set, validation resets other failing
 * values to their defaults and retries.
 */
package com.quarilix.template.metaphor;

import com.quarilix.repository.naming.NdReference;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationException;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdInvalidInstantiationException;
import com.quarilix.template.engine.NdInvalidPathRuntimeException;
import com.quarilix.template.engine.NdInvalidValuesRuntimeException;
import com.quarilix.template.engine.NdMissingArgumentException;
import com.quarilix.template.engine.NdMissingValueException;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateInvalidPathException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdTemplateValueProvider;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.TemplatePath;
import com.quarilix.template.engine.ProviderInvocations;
import com.quarilix.util.NdWrappedException;
import com.quarilix.util.NdWrappedRuntimeException;

/**
 * Keeps no fields; each method works only on the elements passed to it, so one helper can serve
 * any number of trees.
 */
public class MetaphorElementHelper
{
  public NdMetaphorInstanceModel getMetaphorModel()
  {
    return (null);
  }

  /**
   * Formats the instance path and message into one localized string under the MetaphorException
   * key. The exception is returned, not thrown, so callers can either throw it or only log its
   * message.
   */
  protected NdMetaphorModelException createMetaphorException(String instancePath, String errorMessage)
  {
    return new NdMetaphorModelException(NdStrings.formatWith2Args("MetaphorException", instancePath, errorMessage));
  }

  /**
   * Converts an invalid-path runtime error into a metaphor exception named against the parent's
   * instantiation path. A lookup that succeeds but finds nothing returns null without an error.
   */
  public NdInstantiationElement findElement(NdInstantiationElement parent, String path) throws NdMetaphorModelException
  {
    NdInstantiationElement element = null;

    try
    {
      element = parent.safeLookup(path);
    }
    catch (NdInvalidPathRuntimeException exception)
    {
      // The helper always throws, so the return below is reached only after a lookup without a
      // path error.
      throwCannotFindElement(parent, path);
    }

    return (element);
  }

  /**
   * Delegates to whatever model getMetaphorModel supplies.
   */
  public boolean isDynamicMetaphorEnabled()
  {
    return (getMetaphorModel().isDynamicMetaphorEnabled());
  }

  /**
   * Treats an invalid lookup path the same as a missing element and falls back to create. Only a
   * failure of create itself is reported, so a lookup error alone does not fail the call.
   */
  public NdInstantiationElement getOrCreateElement(NdInstantiationElement parent, String path) throws NdMetaphorModelException
  {
    NdInstantiationElement element;

    try
    {
      element = parent.safeLookup(path);
    }
    catch (NdInvalidPathRuntimeException exception)
    {
      element = null;
    }

    if (element == null)
    {
      try
      {
        element = parent.create(path);
      }
      catch (NdInvalidPathRuntimeException exception)
      {
        throwCouldNotCreate(parent, path);
      }
    }

    return (element);
  }

  /**
   * Requires a list element and an index below its element count. For a three-item list, index 2
   * is returned and index 3 raises InvalidListIndex.
   */
  public NdInstantiationElement getListItemElement(NdInstantiationElement listElement, int listIndex) throws NdMetaphorModelException
  {
    if (!listElement.isList())
      throwInvalidElement(listElement, listElement.getDisplayPath());

    if (listIndex >= listElement.getElementCount())
      throwInvalidListIndex(listElement, listIndex);

    return (listElement.getElement(listIndex));
  }

  /**
   * Scans the list in order, comparing each non-null item's template reference text to refName.
   * The first match wins and null means no match; unlike the path-based methods, no error is
   * raised.
   */
  public NdInstantiationElement findElementByReference(NdInstantiationList listElement, String refName)
  {
    NdInstantiationElement[] elements = listElement.getElements();

    for (int i = 0; i < elements.length; i++)
    {
      if (elements[i] != null)
      {
        if (elements[i].getTemplateElementReference().toString().equals(refName))
          return (elements[i]);
      }
    }

    return (null);
  }

  /**
   * A null lookup result and a non-valued element both raise an error, so on a normal return the
   * cast below holds a valued instance.
   */
  public NdValuedInstance findValuedInstance(NdInstantiationElement parent, String path) throws NdMetaphorModelException
  {
    NdInstantiationElement element = null;

    try
    {
      element = parent.safeLookup(path);

      if (element == null)
        throwCannotFindElement(parent, path);

      if (!element.isValued())
        throwInvalidElement(parent, path);
    }
    catch (NdInvalidPathRuntimeException exception)
    {
      throwCannotFindElement(parent, path);
    }

    return ((NdValuedInstance) element);
  }

  /**
   * Unlike findValuedInstance, this creates the element when it is absent, so reading through it
   * can add elements to the tree.
   */
  public NdValuedInstance getValuedElement(NdInstantiationElement parent, String path)
  {
    NdInstantiationElement element = getOrCreateElement(parent, path);

    if (!element.isValued())
      throwInvalidElement(parent, path);

    return ((NdValuedInstance) element);
  }

  /**
   * Accepts only list elements that are not selection lists; getSelectionList below mirrors it and
   * accepts only selection lists.
   */
  public NdInstantiationList getPlainList(NdInstantiationElement parent, String path) throws NdMetaphorModelException
  {
    NdInstantiationElement element = null;

    try
    {
      element = parent.safeLookup(path);

      if (element == null)
        throwCannotFindElement(parent, path);

      if (!element.isList())
        throwInvalidElement(parent, path);

      // The cast is reached only after the isList check passes, since each throw helper exits the
      // method.
      if (((NdInstantiationList) element).isSelection())
        throwInvalidElement(parent, path);
    }
    catch (NdInvalidPathRuntimeException exception)
    {
      throwCannotFindElement(parent, path);
    }

    return ((NdInstantiationList) element);
  }

  public NdInstantiationList getSelectionList(NdInstantiationElement parent, String path) throws NdMetaphorModelException
  {
    NdInstantiationElement element = null;

    try
    {
      element = parent.safeLookup(path);

      if (element == null)
        throwCannotFindElement(parent, path);

      if (!element.isList())
        throwInvalidElement(parent, path);

      if (!((NdInstantiationList) element).isSelection())
        throwInvalidElement(parent, path);
    }
    catch (NdInvalidPathRuntimeException exception)
    {
      throwCannotFindElement(parent, path);
    }

    return ((NdInstantiationList) element);
  }

  /**
   * Maps a display value to its instantiation value using the parent's unselected-value arrays for
   * path, read in parallel. A match at index i in the display array yields index i of the
   * instantiation array, and null is returned when nothing matches.
   */
  private String findUnselectedInstantiationValue(NdInstantiationElement parent, String path, String displayValue)
  {
    int i;

    String[] instantiationValues = parent.getUnselectedInstantiationValues(path);
    Object[] displayValues = parent.getUnselectedDisplayValues(path);

    for (i = 0; i < displayValues.length; i++)
    {
      if (displayValues[i].equals(displayValue))
        return (instantiationValues[i]);
    }

    return (null);
  }

  /**
   * Same mapping over all allowed values, so values that are already selected still match;
   * createSelection uses it when several selections may coexist.
   */
  private String findAllowedInstantiationValue(NdInstantiationElement parent, String path, String displayValue)
  {
    int i;

    String[] instantiationValues = parent.getAllowedInstantiationValues(path);
    Object[] displayValues = parent.getAllowedDisplayValues(path);

    for (i = 0; i < displayValues.length; i++)
    {
      if (displayValues[i].equals(displayValue))
        return (instantiationValues[i]);
    }

    return (null);
  }

  /**
   * Returns the stored string equal to instantiationValue only while that value is still
   * unselected, otherwise null.
   */
  private String matchUnselectedInstantiationValue(NdInstantiationElement parent, String path, String instantiationValue)
  {
    int i;

    String[] instantiationValues = parent.getUnselectedInstantiationValues(path);

    for (i = 0; i < instantiationValues.length; i++)
    {
      if (instantiationValues[i].equals(instantiationValue))
        return (instantiationValues[i]);
    }

    return (null);
  }

  /**
   * Single-choice selection: any current first selection is replaced rather than added to.
   */
  public void selectValue(NdInstantiationElement parent, String path, String displayValue)
  {
    setSelection(parent, path, displayValue, false);
  }

  public void setSelection(NdInstantiationElement parent, String path, String displayValue, boolean allowMultiple) throws NdMetaphorModelException
  {
    createSelection(parent, path, displayValue, null, allowMultiple);
  }

  /**
   * Tries an explicit instantiationValue first against the unselected values; if it is absent or
   * unmatched, the display value is mapped instead. The selection path is path plus a bracketed
   * key. For a single choice with value v it is path[v]; with allowMultiple and a list already
   * holding 2 items it is path[2:v].
   */
  public void createSelection(NdInstantiationElement parent, String path, String displayValue, String instantiationValue, boolean allowMultiple) throws NdMetaphorModelException
  {
    NdInstantiationElement element;

    try
    {
      // The current first selection is dropped before the lookups below, so a single-choice
      // selection is replaced.
      if (!allowMultiple)
        parent.removeElement(path + "[0]");

      String selectionValue = null;

      if (instantiationValue != null)
        selectionValue = matchUnselectedInstantiationValue(parent, path, instantiationValue);

      if (selectionValue == null)
      {
        if (!allowMultiple)
          selectionValue = findUnselectedInstantiationValue(parent, path, displayValue);
        else
          selectionValue = findAllowedInstantiationValue(parent, path, displayValue);
      }

      StringBuffer pathBuffer = new StringBuffer(path);

      pathBuffer.append('[');

      if (allowMultiple)
      {
        // getPlainList raises an error unless path names a plain, non-selection list. That error
        // ends the call before anything is created, and its element count gives the position
        // prefix.
        NdInstantiationList plainList = getPlainList(parent, path);

        pathBuffer.append(plainList.getElementCount());
        pathBuffer.append(":");
      }

      pathBuffer.append(selectionValue);
      pathBuffer.append(']');

      String selectionPath = pathBuffer.toString();

      element = parent.create(selectionPath);

      // Re-reads the new element through findElement so that a created path that cannot be found
      // is reported as an error before initialization.
      element = findElement(parent, selectionPath);
      element.initializeAllValues(true);
    }
    catch (NdInvalidPathRuntimeException exception)
    {
      // Both engine runtime failures, path or instantiation, surface as the same
      // CannotMakeSelection error carrying the display value.
      throwCannotMakeSelection(parent, path, displayValue);
    }
    catch (NdInstantiationRuntimeException exception2)
    {
      throwCannotMakeSelection(parent, path, displayValue);
    }
  }

  /**
   * Creates the element if needed and falls back to defaultValue only when the stored value is
   * null; an empty string is returned as is.
   */
  public String getValueOrDefault(NdInstantiationElement parent, String path, String defaultValue) throws NdMetaphorModelException
  {
    NdValuedInstance valued = getValuedElement(parent, path);

    String value = null;

    try
    {
      value = valued.getValue();
    }
    catch (NdInstantiationRuntimeException exception)
    {
      // Reports the message of the wrapped source throwable, not the runtime exception's own
      // message.
      throwAsMetaphorException(exception);
    }

    if (value == null)
      value = defaultValue;

    return (value);
  }

  /**
   * Returns one string per list item in list order, or null when the element at path is not a
   * list. The array length is the element count, read once before the loop.
   */
  public String[] getStringListValues(NdInstantiationElement parent, String path) throws NdMetaphorModelException
  {
    NdInstantiationElement element = getOrCreateElement(parent, path);
    NdValuedInstance valued = null;

    if (element.isList())
    {
      NdInstantiationList list = (NdInstantiationList) element;
      int count = list.getElementCount();

      String[] values = new String[count];

      for (int i = 0; i < count; i++)
      {
        NdInstantiationElement itemElement = list.getElement(i);

        if (itemElement.isValued())
          valued = (NdValuedInstance) itemElement;

        String value = null;

        try
        {
          values[i] = valued.getValue();
        }
        catch (NdInstantiationRuntimeException exception)
        {
          throwAsMetaphorException(exception);
        }
      }

      return (values);
    }

    return (null);
  }

  /**
   * Engine failures while setting are rethrown with the source throwable's message when one
   * exists, else the wrapper's own.
   */
  public void setInstanceValue(NdInstantiationElement parent, String path, String value) throws NdMetaphorModelException
  {
    NdValuedInstance valued = getValuedElement(parent, path);

    try
    {
      valued.setValue(value);
    }
    catch (NdInstantiationRuntimeException exception)
    {
      throwWrappedRuntime(exception);
    }
  }

  /**
   * Sets valued from its display form, then validates the whole instantiation in rounds. Each
   * round, a failure on valued itself is rethrown, while failures on other valued instances are
   * repaired by resetting them to their default value and validating again. Returns true if any
   * other value was reset. Failures made up only of missing values count as success.
   */
  public boolean setDisplayValueAndValidate(NdInstantiationElement instantiation, NdValuedInstance valued, String displayValue) throws NdMetaphorModelException
  {
    try
    {
      valued.setFromDisplayValue(displayValue);
    }
    catch (NdInstantiationRuntimeException exception)
    {
      throwWrappedRuntime(exception);
    }

    Exception[] validationExceptions;
    boolean updatedValue = false;
    int i;
    // Caps the rounds through the post-increment in the loop test: with 3 elements, attempts runs
    // 0, 1, 2, 3, so validate is called at most 4 times.
    int attempts = 0, maxAttempts = instantiation.getElementCount();

    do
    {
      // Cleared each round, so a validate call that passes, or fails only on missing values, ends
      // the loop.
      validationExceptions = null;

      try
      {
        instantiation.validate();
      }
      catch (NdInvalidInstantiationException exception)
      {
        // Missing arguments or values are tolerated here; they leave validationExceptions null and
        // the loop exits.
        if (!isOnlyMissingValues(exception))
        {
          validationExceptions = exception.getExceptions();

          for (i = 0; i < validationExceptions.length; i++)
          {
            if (validationExceptions[i] instanceof NdInstantiationException)
            {
              if (((NdInstantiationException) validationExceptions[i]).getNode() instanceof NdValuedInstance)
              {
                NdValuedInstance currentValued = (NdValuedInstance) ((NdInstantiationException) validationExceptions[i]).getNode();

                if (currentValued == valued)
                  throwWrapped((NdInstantiationException) validationExceptions[i]);
                else
                {
                  // Resetting another value to its default lets the next round revalidate with it.
                  // updatedValue tells the caller that the model changed beyond the one value set.
                  currentValued.setValue(currentValued.getDefaultValue());
                  updatedValue = true;
                }
              }
              else
              {
                // A failure on a node that is not a valued instance aborts at once with its
                // message, with no retry.
                throw (new NdMetaphorModelException(validationExceptions[i].getMessage()));
              }
            }
            else
            {
              // Exceptions of any other type also abort immediately.
              throw (new NdMetaphorModelException(validationExceptions[i].getMessage()));
            }
          }
        }
      }
    } while(attempts++ < maxAttempts && validationExceptions != null && validationExceptions.length > 0);

    // Exceptions remain here only when the round cap was reached; the first remaining failure is
    // reported.
    if (validationExceptions != null && validationExceptions.length > 0)
      throw (new NdMetaphorModelException(validationExceptions[0].getMessage()));

    return (updatedValue);
  }

  /**
   * Walks displayValues in order. Positions that already have an instance are set and validated
   * through setDisplayValueAndValidate; extra positions get a new list item appended and set from
   * the display value without validation. Instances beyond the display values are left untouched.
   * With 2 instances and 3 values, that is two validated updates and one new item. The list is
   * taken as the parent of instances[0], so instances must not be empty.
   */
  protected boolean updateListValues(NdInstantiationElement dynamicParent, NdValuedInstance[] instances, String[] displayValues) throws NdMetaphorModelException
  {
    int i;
    boolean updatedValue = false;

    try
    {
      NdInstantiationElement listElement = instances[0].getParent();

      for(i = 0; i < displayValues.length; i++)
      {
        if(i < instances.length)
        {
          updatedValue |= setDisplayValueAndValidate(dynamicParent, instances[i], displayValues[i]);
        }
        else
        {
          NdInstantiationElement newElement = listElement.createItemOrSelectionForList();

          listElement.addElement(newElement);

          ((NdValuedInstance) newElement).setFromDisplayValue(displayValues[i]);
        }
      }
    }
    catch(NdInstantiationRuntimeException ex)
    {
      throwWrappedRuntime(ex);
    }

    return(updatedValue);
  }

  /**
   * Returns false for a null or empty list. Otherwise it returns true unless some wrapped
   * exception's source is neither a missing argument nor a missing value, checked after unwrapping
   * one instantiation runtime layer. Exceptions that are not NdWrappedException are not examined
   * and do not make the result false.
   */
  public boolean isOnlyMissingValues(NdInvalidInstantiationException exception)
  {
    Exception[] validationExceptions = exception.getExceptions();

    if (validationExceptions == null || validationExceptions.length == 0)
      return (false);

    for (int i = 0; i < validationExceptions.length; i++)
    {
      if (validationExceptions[i] instanceof NdWrappedException)
      {
        Throwable throwable = ((NdWrappedException) validationExceptions[i]).getSourceThrowable();

        // Unwraps one level, so a runtime wrapper around a missing-value error still counts as
        // missing.
        if (throwable instanceof NdInstantiationRuntimeException)
          throwable = ((NdInstantiationRuntimeException) throwable).getException();

        if (!(throwable instanceof NdMissingArgumentException) && !(throwable instanceof NdMissingValueException))
          return (false);
      }
    }

    return (true);
  }

  /**
   * Like getValueOrDefault, but reads the display form, cast to String; a null display value
   * yields defaultValue.
   */
  public String getDisplayValueOrDefault(NdInstantiationElement parent, String path, String defaultValue) throws NdMetaphorModelException
  {
    NdValuedInstance valued = null;

    try
    {
      valued = getValuedElement(parent, path);
    }
    catch (NdInvalidPathRuntimeException exception)
    {
      throwAsMetaphorException(exception);
    }

    String value = null;

    try
    {
      value = (String) valued.getDisplayValue();
    }
    catch (NdInstantiationRuntimeException exception)
    {
      throwAsMetaphorException(exception);
    }

    if (value == null)
      value = defaultValue;

    return (value);
  }

  public void setDisplayValue(NdInstantiationElement parent, String path, String displayValue) throws NdMetaphorModelException
  {
    NdValuedInstance valued = getValuedElement(parent, path);

    try
    {
      valued.setFromDisplayValue(displayValue);
    }
    catch (NdInstantiationRuntimeException exception)
    {
      throwWrappedRuntime(exception);
    }
  }

  /**
   * Converts each allowed display object to text with toString, keeping its order; the element is
   * created first if absent.
   */
  public String[] getAllowedDisplayValueStrings(NdInstantiationElement parent, String path) throws NdMetaphorModelException
  {
    NdValuedInstance valued = getValuedElement(parent, path);

    Object[] objects = valued.tryGetAllowedDisplayValues();
    String[] values = new String[objects.length];

    for (int i = 0; i < objects.length; i++)
      values[i] = objects[i].toString();

    return (values);
  }

  /**
   * Any failure of the two caught kinds counts as invalid, so this returns false instead of
   * throwing. It goes through findValuedInstance and so creates nothing, unlike the getters.
   */
  public boolean isValidValue(NdInstantiationElement parent, String path)
  {
    try
    {
      NdValuedInstance valued = findValuedInstance(parent, path);

      if (valued == null)
        return (false);

      return (valued.isValid());
    }
    catch (NdMetaphorModelException me)
    {
      return (false);
    }
    catch (NdInstantiationRuntimeException nex)
    {
      return (false);
    }
  }

  /**
   * Creates without looking up first. A path error becomes CouldNotCreateElement, and the null
   * return below is not reached because the helper always throws.
   */
  public NdInstantiationElement createElement(NdInstantiationElement parent, String path) throws NdMetaphorModelException
  {
    try
    {
      return (parent.create(path));
    }
    catch (NdInvalidPathRuntimeException exception)
    {
      throwCouldNotCreate(parent, path);
    }

    return (null);
  }

  /**
   * Creates a new item at the end of the list through the parent, with path listName[count], and
   * initializes it. When listIndex is below that count, the appended entry is removed by path and
   * the element is inserted at listIndex. For a list with 3 items and listIndex 1, it creates
   * listName[3] and inserts that element at position 1.
   */
  public NdInstantiationElement createListItemAt(NdInstantiationList instantiationList, String listName, int listIndex) throws NdMetaphorModelException
  {
    NdInstantiationElement parentElement = instantiationList.getParent();

    NdInstantiationElement listElement;
    int lastIndex = instantiationList.getElementCount();
    StringBuffer buffer = new StringBuffer(listName);
    buffer.append('[');
    buffer.append(lastIndex);
    buffer.append(']');
    String appPath = buffer.toString();

    try
    {
      TemplatePath[] pathFrags = TemplatePath.parse(listName);

      // More than one parsed fragment means a nested path rather than a single list name, which is
      // rejected.
      if (pathFrags.length > 1)
        throwCouldNotCreate(instantiationList, listName);

      listElement = parentElement.create(appPath);
      listElement.initializeAllValues(true);

      if (listIndex < lastIndex)
      {
        parentElement.removeElement(appPath);
        instantiationList.insertElementAt(listElement, listIndex);
      }
    }
    catch (NdInvalidPathRuntimeException exception)
    {
      // Each failure is reported against the appended path; the null return is not reached because
      // the helper throws.
      throwCouldNotCreate(parentElement, appPath);
      return (null);
    }
    catch (NdTemplateInvalidPathException exception)
    {
      throwCouldNotCreate(parentElement, appPath);
      return (null);
    }
    catch (NdInstantiationRuntimeException ex)
    {
      throwCouldNotCreate(parentElement, appPath);
      return (null);
    }

    return (listElement);
  }

  /**
   * Builds an item of the list's item or selection kind and places it at listIndex; unlike
   * createListItemAt, it does not initialize values.
   */
  public NdInstantiationElement insertNewItem(NdInstantiationList listElement, int listIndex) throws NdMetaphorModelException
  {
    NdInstantiationElement instanceElement = null;

    try
    {
      instanceElement = listElement.createItemOrSelectionForList();
      listElement.insertElementAt(instanceElement, listIndex);
    }
    catch (NdInstantiationRuntimeException exception)
    {
      throwInstantiationError(exception);
    }

    return (instanceElement);
  }

  /**
   * An index at or past the end appends one new item instead of failing, so index 10 on a 2-item
   * list writes to position 2. The element at path must be a list for the cast below.
   */
  public void setListItemValue(NdInstantiationElement parent, String path, int index, String value) throws NdMetaphorModelException
  {
    NdInstantiationElement listElement = getOrCreateElement(parent, path);

    NdInstantiationElement entry = null;
    NdValuedInstance listItem = null;

    try
    {
      NdInstantiationList instantiationList = (NdInstantiationList) listElement;
      int elementCount = instantiationList.getElementCount();

      if (index >= elementCount)
      {
        entry = instantiationList.createItemOrSelectionForList();
        instantiationList.insertElementAt(entry, elementCount);
      }
      else
      {
        entry = getListItemElement(instantiationList, index);
      }

      listItem = null;

      if (entry.isValued())
        listItem = (NdValuedInstance) entry;

      listItem.setValue(value);
    }
    catch (NdInstantiationRuntimeException exception)
    {
      throwInstantiationError(exception);
    }
  }

  /**
   * Always appends: the new item is inserted at the current element count, then its value is set.
   */
  public void appendListItemValue(NdInstantiationElement parent, String path, String value) throws NdMetaphorModelException
  {
    NdInstantiationElement listElement = getOrCreateElement(parent, path);

    NdInstantiationElement entry = null;
    NdValuedInstance listItem = null;

    try
    {
      NdInstantiationList instantiationList = (NdInstantiationList) listElement;

      entry = instantiationList.createItemOrSelectionForList();
      instantiationList.insertElementAt(entry, instantiationList.getElementCount());

      listItem = null;

      if (entry.isValued())
        listItem = (NdValuedInstance) entry;

      listItem.setValue(value);
    }
    catch (NdInstantiationRuntimeException exception)
    {
      throwInstantiationError(exception);
    }
  }

  /**
   * Removes only the first valued item whose value equals stringValue and then stops. When nothing
   * matches, the list is left unchanged with no error.
   */
  public void removeListItemByValue(NdInstantiationElement parent, String path, String stringValue) throws NdMetaphorModelException
  {
    NdInstantiationElement listElement = null;

    try
    {
      listElement = parent.safeLookup(path);
    }
    catch (NdInvalidPathRuntimeException exception)
    {
      throwCannotFindElement(parent, path);
    }

    NdValuedInstance listItem = null;
    NdInstantiationElement entry = null;

    try
    {
      NdInstantiationList instantiationList = (NdInstantiationList) listElement;
      int elementCount = instantiationList.getElementCount();

      for (int i = 0; i < elementCount; i++)
      {
        entry = instantiationList.getElement(i);

        listItem = null;

        if (entry.isValued())
          listItem = (NdValuedInstance) entry;

        if (listItem != null && stringValue.equals(listItem.getValue()))
        {
          instantiationList.removeChild(entry);

          return;
        }
      }
    }
    catch (NdInstantiationRuntimeException exception)
    {
      throwInstantiationError(exception);
    }
  }

  /**
   * Lists the parent's display values for path as strings, either all allowed values or only those
   * still unselected. Path errors and value errors both report CannotFindElement.
   */
  public String[] getDisplayValueStrings(NdInstantiationElement parent, String path, boolean unselectedOnly) throws NdMetaphorModelException
  {
    String[] values = null;

    try
    {
      Object[] objects = unselectedOnly ? parent.getUnselectedDisplayValues(path) :
          parent.getAllowedDisplayValues(path);

      values = new String[objects.length];

      for (int i = 0; i < objects.length; i++)
        values[i] = objects[i].toString();
    }
    catch (NdInvalidPathRuntimeException exception)
    {
      throwCannotFindElement(parent, path);
    }
    catch (NdInvalidValuesRuntimeException exception)
    {
      throwCannotFindElement(parent, path);
    }

    return(values);
  }

  /**
   * Normalizes a display value through built-in template 4 of the parent's manager: convert to an
   * instantiation value, validate it, then convert back. The original text is returned when there
   * is no manager, when validation fails or when a template exception occurs.
   */
  public String applyBuiltinTemplate(String displayValue, NdInstantiationElement parent)
  {
    NdTemplateManager manager = parent.getManager();

    if(manager == null)
      return(displayValue);

    NdValuedTemplate builtinTemplate = manager.getBuiltinTemplate(4);
    NdProviderContext context = manager.getProviderContext();

    try
    {
      // The two pushes are undone in the finally block, so the provider context stack stays
      // balanced on return or exception.
      context.pushValuedTemplate(builtinTemplate);
      context.pushCurrentElement(null);

      NdTemplateValueProvider provider = builtinTemplate.getProvider();
      String instantiationValue = ProviderInvocations.safeConvertFromDisplayValue(provider, context, displayValue);

      if(ProviderInvocations.safeValidateInstantiationValue(provider, context, instantiationValue))
        return((String) ProviderInvocations.safeConvertToDisplayValue(provider, context, instantiationValue));
    }
    catch(NdTemplateException te)
    {
      // Fall back to the unconverted display value.
    }
    finally
    {
      context.popValuedTemplate();
      context.popCurrentElement();
    }

    return(displayValue);
  }

  /**
   * Walks up from elem, elem itself included, through its parents. It returns the first element
   * whose template reference text ends with the decision-table case name, or null after the root.
   */
  public static NdInstantiationElement findDecisionTableCaseElement(NdInstantiationElement elem)
  {
    NdReference templateElement;

    while (elem != null)
    {
      templateElement = elem.getTemplateElementReference();

      if (templateElement != null)
      {
        if (templateElement.toString().endsWith("Decision Table Case Template"))
          return (elem);
      }

      elem = elem.getParent();
    }

    return (null);
  }

  /**
   * Reports a model error that is not thrown (the model goes on) on the error stream.
   */
  public void logModelError(String instancePath, String errorMessage)
  {
    System.err.println(createMetaphorException(instancePath, errorMessage).getMessage());
  }

  /**
   * Always throws; callers that use it as a plain statement rely on this to stop execution.
   */
  public void throwMetaphorException(String instancePath, String errorMessage) throws NdMetaphorModelException
  {
    throw(createMetaphorException(instancePath, errorMessage));
  }

  /**
   * The message is reported against the instantiation's display path, with the index as its
   * argument.
   */
  public void throwInvalidListIndex(NdInstantiationElement instantiation, int listIndex) throws NdMetaphorModelException
  {
    throwMetaphorException(instantiation.getInstantiation().getDisplayPath(),
        NdStrings.formatWithArg("InvalidListIndex", new Integer(listIndex)));
  }

  /**
   * The message comes straight from the source throwable; throwInstantiationError below does the
   * same.
   */
  public void throwAsMetaphorException(NdInstantiationRuntimeException instanceException) throws NdMetaphorModelException
  {
    throw(new NdMetaphorModelException(instanceException.getSourceThrowable().getMessage()));
  }

  /**
   * Falls back to the wrapper's own message when no source throwable is set; throwWrappedRuntime
   * applies the same rule to runtime wrappers.
   */
  public void throwWrapped(NdWrappedException instanceException) throws NdMetaphorModelException
  {
    Throwable throwable = instanceException;

    if (instanceException.getSourceThrowable() != null)
      throwable = instanceException.getSourceThrowable();

    throw(new NdMetaphorModelException(throwable.getMessage()));
  }

  public void throwWrappedRuntime(NdWrappedRuntimeException instanceException) throws NdMetaphorModelException
  {
    Throwable throwable = instanceException;

    if (instanceException.getSourceThrowable() != null)
      throwable = instanceException.getSourceThrowable();

    throw(new NdMetaphorModelException(throwable.getMessage()));
  }

  public void throwInstantiationError(NdInstantiationRuntimeException instanceException) throws NdMetaphorModelException
  {
    throw(new NdMetaphorModelException(instanceException.getSourceThrowable().getMessage()));
  }

  /**
   * Formats the path and offending value into the NumericInstanceValueExpected message, reported
   * against the element's own display path.
   */
  public void throwNumericExpected(NdInstantiationElement element, String path, String value) throws NdMetaphorModelException
  {
    String errorMessage = NdStrings.formatWith2Args("NumericInstanceValueExpected", path, value);

    throwMetaphorException(element.getDisplayPath(), errorMessage);
  }

  /**
   * These four helpers report against the parent's instantiation display path, pass the relative
   * path as the message argument, and always throw.
   */
  private void throwInvalidElement(NdInstantiationElement parent, String path) throws NdMetaphorModelException
  {
    throwMetaphorException(parent.getInstantiation().getDisplayPath(), NdStrings.formatWithArg("InvalidElement", path));
  }

  private void throwCannotFindElement(NdInstantiationElement parent, String path) throws NdMetaphorModelException
  {
    throwMetaphorException(parent.getInstantiation().getDisplayPath(), NdStrings.formatWithArg("CannotFindElement", path));
  }

  private void throwCouldNotCreate(NdInstantiationElement parent, String path) throws NdMetaphorModelException
  {
    throwMetaphorException(parent.getInstantiation().getDisplayPath(), NdStrings.formatWithArg("CouldNotCreateElement", path));
  }

  private void throwCannotMakeSelection(NdInstantiationElement parent, String path, String displayValue) throws NdMetaphorModelException
  {
    throwMetaphorException(parent.getInstantiation().getDisplayPath(), NdStrings.formatWith2Args("CannotMakeSelection", path, displayValue));
  }
}
