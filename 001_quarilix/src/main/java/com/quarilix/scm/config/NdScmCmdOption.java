/*
 * Holds the settings of one command-line option as plain bean properties, which
 * NdScmCommand.getCommandContent reads to build the argument list. Only required options are
 * written, and the switch, value, quote flag, space flag and separator decide their form. The
 * name, option key, mandatory, value-required, value-optional and solo flags are only stored here;
 * getCommandContent does not read them.
 */
package com.quarilix.scm.config;

import java.io.Serializable;

/**
 * One option of a source control command line. A required option is always written into the
 * command line: its switch, then its value when it takes one. The caller switches an optional
 * option on, found by its option key, by setting it required and giving its value.
 */
public class NdScmCmdOption implements Serializable
{
  private String name;
  private String optionKey;
  /**
   * A null or empty switch makes the value alone the argument, and then an option with no value
   * adds nothing.
   */
  private String switchText;
  /**
   * A null value writes the switch alone, e.g. the single argument -l.
   */
  private String value;
  private String switchValueSeparator;
  private boolean required;
  private boolean mandatory;
  private boolean valueRequired;
  private boolean valueOptional;
  /**
   * When set, the double quotes become part of the argument text itself, e.g. value a b gives one
   * argument "a b" with the quotes in it.
   */
  private boolean valueQuoteRequired;
  /**
   * Starts true, so a value is normally its own argument after the switch; false joins switch,
   * separator and value into one argument, e.g. -r, no separator and 1.2 give -r1.2.
   */
  private boolean allowSpaceFollowSwitch = true;
  private boolean isSoloOption;

  /**
   * All flags start false except allowSpaceFollowSwitch, and all texts start null.
   */
  public NdScmCmdOption()
  {
  }

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }

  public String getOptionKey() { return optionKey; }
  public void setOptionKey(String optionKey) { this.optionKey = optionKey; }

  public String getSwitch() { return switchText; }
  public void setSwitch(String switchText) { this.switchText = switchText; }

  public String getValue() { return value; }
  public void setValue(String value) { this.value = value; }

  /**
   * Written between the switch and the value when no space may follow the switch.
   */
  public String getSwitchValueSeparator() { return switchValueSeparator; }
  /**
   * A null separator joins the switch and the value directly.
   */
  public void setSwitchValueSeparator(String separator) { this.switchValueSeparator = separator; }

  public boolean getRequired() { return required; }
  public void setRequired(boolean required) { this.required = required; }

  public boolean getMandatory() { return mandatory; }
  public void setMandatory(boolean mandatory) { this.mandatory = mandatory; }

  public boolean getValueRequired() { return valueRequired; }
  public void setValueRequired(boolean valueRequired) { this.valueRequired = valueRequired; }

  public boolean getValueOptional() { return valueOptional; }
  public void setValueOptional(boolean valueOptional) { this.valueOptional = valueOptional; }

  public boolean getValueQuoteRequired() { return valueQuoteRequired; }
  public void setValueQuoteRequired(boolean valueQuoteRequired) { this.valueQuoteRequired = valueQuoteRequired; }

  /**
   * True (the default) writes the value as an argument of its own after the switch.
   */
  public boolean getAllowSpaceFollowSwitch() { return allowSpaceFollowSwitch; }
  public void setAllowSpaceFollowSwitch(boolean allow) { this.allowSpaceFollowSwitch = allow; }

  public boolean getIsSoloOption() { return isSoloOption; }
  public void setIsSoloOption(boolean isSoloOption) { this.isSoloOption = isSoloOption; }
}
