/*
 * Defines the decision tree property keys by string concatenation: a key is the "dectree" prefix,
 * a category segment and a name, so conditionNodeColorKey reads "dectree.color.condition.node".
 * settingKeys gathers the show, color, font, view class and hidden view keys into one array; the
 * wizard keys and view class names are kept outside it.
 */
package com.quarilix.template.metaphor.dectree;

import com.quarilix.template.metaphor.MetaphorPropertyKeys;

/**
 * Decision Tree specific property keys
 */           
public interface DecTreeSettings extends MetaphorPropertyKeys {
  //
  // Prefix
  //
  public static final String dectreeKey = "dectree";
  /**
   * Evaluates to "iwag.dectree"; none of the keys below is built from it.
   */
  public static final String iwagDectreeKey = "iwag."+ dectreeKey;
    
  /**
   * Each category prefix ends in a dot, so appending a bare name such as "link" gives
   * "dectree.color.link" with no extra separator.
   */
  public static final String colorPrefix = dectreeKey + ".color.";  
  public static final String fontPrefix = dectreeKey + ".font.";
  public static final String showPrefix = dectreeKey + ".show.";
  public static final String viewPrefix = dectreeKey + ".view.";
  
  /**
   * Reads "dectree.view.class"; the class names defined at the end are collected in
   * viewClassNames.
   */
  public static final String viewClassKey = viewPrefix + "class";
    
  //
  // Color
  //
  public static final String backgroundColorKey = colorPrefix + "background";
  public static final String dialogBackgroundColorKey = colorPrefix + "dialog.background";

  public static final String conditionNodeColorKey = colorPrefix + "condition.node";
  public static final String conditionNodeTextColorKey = colorPrefix + "condition.node.text";
    
  public static final String actionNodeColorKey = colorPrefix + "action.node";
  public static final String actionNodeTextColorKey = colorPrefix + "action.node.text";
    
  public static final String linkColorKey = colorPrefix + "link";
  public static final String linkTextColorKey = colorPrefix + "link.text";
  
  public static final String shadowColorKey = colorPrefix + "shadow";
  
  public static final String tooltipBorderColorKey = colorPrefix + "tooltip.border";
  public static final String tooltipBackgroundColorKey = colorPrefix + "tooltip.background";
  public static final String tooltipTextColorKey = colorPrefix + "tooltip.text";
  
  /**
   * The planet navigation colors share the "planet.nav" segment; the button height for the same
   * bar is a hidden key further down.
   */
  public static final String planetNavBackgroundColorKey = colorPrefix + "planet.nav.background";
  public static final String planetNavButtonBackgroundColorKey = colorPrefix + "planet.nav.button.background";
  public static final String planetNavButtonTextColorKey = colorPrefix + "planet.nav.button.text";

  /**
   * The overview keys carry a "presenter.overview" segment, for example
   * "dectree.color.presenter.overview.box".
   */
  public static final String overviewBackgroundColorKey = colorPrefix + "presenter.overview.background";
  public static final String overviewBoxColorKey = colorPrefix + "presenter.overview.box";
  
  //
  // Font
  //
  public static final String commandFontKey = fontPrefix + "command";
  public static final String conditionNodeFontKey = fontPrefix + "condition.node";
  public static final String actionNodeFontKey = fontPrefix + "action.node";
  public static final String linkFontKey = fontPrefix + "link";
  public static final String defaultFontKey = fontPrefix + "default";
  
  //
  // Show
  //
  public static final String showNameFieldKey = showPrefix + "name.field";

  //
  // Hidden view properties
  //
  public static final String hiddenViewPrefix         = "hidden." + viewPrefix;
  /**
   * Hidden keys place "hidden." before the view prefix, giving
   * "hidden.dectree.view.rendering.depth", so unlike the other keys they do not start with
   * "dectree."; they are still listed in settingKeys.
   */
  public static final String renderingDepthKey        = hiddenViewPrefix + "rendering.depth";
  public static final String nodeSeparationKey        = hiddenViewPrefix + "node.separation";
  public static final String planetNavButtonHeightKey = hiddenViewPrefix + "planet.nav.button.height";

  /**
   * Decision Tree settings keys.
   */
  public static final String[] settingKeys = {
    showNameFieldKey, 
    backgroundColorKey,
    dialogBackgroundColorKey,
    conditionNodeColorKey,
    conditionNodeTextColorKey,
    actionNodeColorKey,
    actionNodeTextColorKey,
    linkColorKey,
    linkTextColorKey,
    shadowColorKey,
    tooltipBorderColorKey,
    tooltipBackgroundColorKey,
    tooltipTextColorKey,
    planetNavBackgroundColorKey,
    planetNavButtonBackgroundColorKey,
    planetNavButtonTextColorKey,
    overviewBackgroundColorKey,
    overviewBoxColorKey,
    commandFontKey,
    conditionNodeFontKey,
    actionNodeFontKey,
    linkFontKey,
    defaultFontKey,
    viewClassKey,
    renderingDepthKey,
    nodeSeparationKey,
    planetNavButtonHeightKey
  };
    
  //
  // Wizard settings
  //
  public static final String wizardGenerateLocalTemplatesKey = "dectree.wizard.generate.local.templates";
  /**
   * Both wizard keys are full literals instead of being built from dectreeKey, and neither appears
   * in settingKeys.
   */
  public static final String wizardSelectQeBindingsKey = "dectree.wizard.select.qe.bindings";
  
  //
  // View classes
  //
  public static final String planetTreeViewClassName = "com.quarilix.devtools.dectree.NdPlanetTreeView";
  /**
   * View classes are referred to by their fully qualified names as strings; viewClassNames lists
   * the planet tree view first, then the presenter view.
   */
  public static final String presenterJTreeViewClassName = "com.quarilix.devtools.dectree.NdPresenterJTreeView";
  public static final String[] viewClassNames = {
    planetTreeViewClassName,
    presenterJTreeViewClassName
  };
}
