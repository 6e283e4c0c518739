/*
 * Fixes the binding name "condition cells" so callers can reach the condition-cell binding through
 * MetaphorBindingAccessor without repeating the name. Each one-line static method passes its
 * arguments unchanged and returns the accessor's result, so its behaviour and exceptions are those
 * of the accessor. Only isEmptyBindingTemplate adds logic of its own: it inspects the template
 * referenced by the first binding.
 */
package com.quarilix.template.metaphor;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationInstance;
import com.quarilix.template.engine.NdTemplateElement;

public class ConditionCellAccess
{
	/**
	 * Every method below passes the literal "condition cells", so renaming the binding means
	 * changing each of them.
	 */
	public static String getFirstBindingDisplayName(MetaphorBindingAccessor a) throws NdMetaphorModelException      { return a.getFirstBindingDisplayName("condition cells"); }
	public static NdInstantiationInstance getFirstBinding(MetaphorBindingAccessor a) throws NdMetaphorModelException { return a.getFirstBinding("condition cells"); }
	public static String getCellGroupName(MetaphorBindingAccessor a) throws NdMetaphorModelException                 { return a.getCellGroupNameOf("condition cells"); }
	public static void setCellGroupName(MetaphorBindingAccessor a, String v) throws NdMetaphorModelException         { a.setCellGroupName("condition cells", v); }
	public static String[] getOtherBindingDisplayNames(MetaphorBindingAccessor a) throws NdMetaphorModelException    { return a.getOtherBindingDisplayNames("condition cells"); }
	public static void setBinding(MetaphorBindingAccessor a, String n) throws NdMetaphorModelException               { a.setBinding("condition cells", n); }
	public static int countValues(MetaphorBindingAccessor a) throws NdMetaphorModelException                         { return a.countValues("condition cells"); }
	public static NdInstantiationElement[] getValueElements(MetaphorBindingAccessor a) throws NdMetaphorModelException { return a.getValueElements("condition cells"); }
	/**
	 * The index i selects a value position within the binding and is passed straight through;
	 * getDisplayValue and setFirstValue take the same index.
	 */
	public static String[] getAllowedValues(MetaphorBindingAccessor a,int i) throws NdMetaphorModelException         { return a.getAllowedValues("condition cells", i); }
	public static String getDisplayValue(MetaphorBindingAccessor a,int i) throws NdMetaphorModelException            { return a.getDisplayValue("condition cells", i); }
	public static void setFirstValue(MetaphorBindingAccessor a,int i,String v) throws NdMetaphorModelException       { a.setFirstValue("condition cells", i, v); }
	public static String[] getDisplayValues(MetaphorBindingAccessor a) throws NdMetaphorModelException               { return a.getDisplayValues("condition cells"); }
	public static String[] getInstanceDisplayValues(MetaphorBindingAccessor a) throws NdMetaphorModelException       { return a.getInstanceDisplayValues("condition cells"); }
	public static String[] getValues(MetaphorBindingAccessor a) throws NdMetaphorModelException                      { return a.getValues("condition cells"); }
	public static String[] getInstanceValues(MetaphorBindingAccessor a) throws NdMetaphorModelException               { return a.getInstanceValues("condition cells"); }

	/**
	 * Returns true only when the first condition-cell binding refers to a template element whose
	 * IDE name is exactly "__ND_EmptyBindingTemplate".
	 */
	public static boolean isEmptyBindingTemplate(MetaphorBindingAccessor acc)
	{
		NdTemplateElement te = getFirstBinding(acc).getReferencedElement();
		// A binding with no referenced template counts as not empty instead of failing.
		if (te == null)
			return false;

		String ide = te.getIdeName();
		// Testing ide for null first stops a template without an IDE name from throwing; such a
		// template also yields false.
		return ide != null && ide.equals("__ND_EmptyBindingTemplate");
	}
}
