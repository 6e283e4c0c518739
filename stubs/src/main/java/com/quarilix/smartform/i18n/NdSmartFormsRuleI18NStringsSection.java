// Stand-in for the strings section of smart-forms rules in the smart-forms add-on (the forms
// generator, not part of this code): it keeps messages like the fixed resource section.
package com.quarilix.smartform.i18n;

public class NdSmartFormsRuleI18NStringsSection extends NdFixedResourceI18NStringsSection
{
}
