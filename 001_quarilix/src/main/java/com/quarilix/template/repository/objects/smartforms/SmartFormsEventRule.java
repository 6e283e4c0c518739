/*
 * Wraps an entity node whose children are comment, name, rule-model, local-id and i18n, and
 * exposes the rule-model child as a lazily cached SmartFormsModelContent. The error and date
 * getters generate that content, Base64-decode it and pull single values out with regular
 * expressions, so each call reparses the current content instead of keeping parsed fields. invoke
 * instead hands the generated, undecoded content to the shared NdPromSmartFormsContentUtil
 * instance. The setters write through PromContentUtils into the node and replace the cache, and
 * clone clears the cache before a CloneVisitor copies the content.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.patterns.NdRegExMatch;
import com.quarilix.patterns.NdRegExSyntaxException;
import com.quarilix.patterns.NdRegularExpression;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.CloneVisitor;
import com.quarilix.template.repository.objects.NdPromEntityContentVisitor;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.PromContentUtils;
import com.quarilix.template.repository.objects.group.NdPromGroup;
import com.quarilix.template.repository.objects.group.NdPromGroupContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlProjectItems;
import com.quarilix.util.NdBase64;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SmartFormsEventRule
	extends EntityWithLocalId
	implements NdPromSmartFormsEventRuleContent, NdPromSmartFormsEventRule {

	public SmartFormsEventRule(
		NdNamedContent itemContent, NdPromEntityNode node) {
		super(itemContent,node);
		resetRuleModel();
		
	}
	
	private void resetRuleModel() {
		ruleModelContent = null;
	}

	public NdPromSmartFormsModelContent getRuleModelContent() {
		if (ruleModelContent == null) {
		  // The wrapper is built only on the first call, from the content child of the node's
		  // rule-model child, and is then reused until a setter or clone replaces or clears it.
		  ruleModelContent = 
			new SmartFormsModelContent(

			  node().getChildByName("rule-model").getChildByName("content"),
			  this);
		}
		return ruleModelContent;
	}

	public void setRuleModelContent(NdPromSmartFormsModelContent ruleModel) {
		if(ruleModel != null){
			// Writes the new model into the rule-model node at index 0, which in
			// ruleModelChildNames is the content entry; a null argument leaves both node and cache
			// untouched.
			PromContentUtils.updateNamedContent(
				node().getChildByName("rule-model"),
				ruleModel,
				ruleModelChildNames,
				0);
			ruleModelContent = ruleModel;
		}
	}

	public NdPromGroupContent getContainingGroupContent() {
		NdPromEntityNode parent = getParent();
		// Any parent that is not group content, including a missing one, gives null;
		// getContainingGroup and getContainingSrlProjectItems then cast this result, and a null
		// passes through both casts.
		return parent instanceof NdPromGroupContent
			? (NdPromGroupContent)parent
			: null;
	}

	public NdPromGroup getContainingGroup() {
		return (NdPromGroup)getContainingGroupContent();
	}

	public NdPromSrlProjectItems getContainingSrlProjectItems() {
		return (NdPromSrlProjectItems)getContainingGroup();
	}

	public NdPromEntityNode[] getChildren() {
		return new NdPromEntityNode[]{};
	}

	/**
	 * Order of the node's children; getLocalIdIndex returns 3, the position of local-id here, so
	 * the two must change together.
	 */
	private static final String[][] childNames = {
			{"comment"},
			{"name"},
			{"rule-model"},
			{"local-id"},		
			{"i18n"}};

	private static final String[][] ruleModelChildNames = {
		{"content"}
		};

	public Object clone() {
		SmartFormsEventRule result = (SmartFormsEventRule)super.clone();
		// Clears the cache so the clone builds its own wrapper from its own node on first use, not
		// a wrapper made for this object's rule-model child.
		result.resetRuleModel();
		try {
		  result.accept(new CloneVisitor(this));
		} catch (NdRomException err) {
		  // clone cannot declare NdRomException, so a visitor failure surfaces as an unchecked
		  // exception.
		  throw new NdRomRuntimeException(err);
		}
		return result;
	}

	/**
	 * Accept a visitor operation on this object by calling the
	 * appropriate visit() method on the visitor.
	 */
	public void accept(NdPromEntityContentVisitor visitor)
		throws NdRomException {
		visitor.visit(this);
	}

	protected String[][] allNames() {
		return childNames;
	}
	
	public int getType() {
		return 304;
	}
	
	/**
	 * extractMatch returns the first group of each pattern; the error pattern captures the text
	 * inside message after an opening error tag.
	 */
	private String errorMessagePattern = "<error.*><message>(.*)</message>";
	private String effectiveFromPattern = "<effectiveFrom>(.*)</effectiveFrom>";
	private String effectiveFromDatePattern = "<effectiveFrom>(.*)</effectiveFrom>";
	private String effectiveToPattern = "<effectiveTo>(.*)</effectiveTo>";

	public String getErrorMessage(){
		String errorMessage = extractMatch(errorMessagePattern);
		return errorMessage;
	}

	public boolean getDatesSetFlag() {
		String effectiveFrom = extractMatch(effectiveFromPattern);
		// Only effectiveFrom is checked: a missing tag, an empty tag or any failure inside
		// extractMatch gives "" and so false, even when effectiveTo is present.
		return !("".equals(effectiveFrom));
	}

	private String effectiveFromText() {
		return extractMatch(effectiveFromDatePattern);
	}
	
	private String effectiveToText() {
		return extractMatch(effectiveToPattern);
	}
	
	public Date getEffectiveDateFrom() {
		Date date = null;
		try {
			// An empty or unmatched value throws ParseException and yields null; SimpleDateFormat
			// is lenient by default, so an out-of-range field such as month 13 rolls over instead
			// of failing.
			date = dateFormat.parse(effectiveFromText());
		} catch (ParseException e) {
			
		}
		return date;
	}

	public Date getEffectiveDateTo() {
		Date date = null;
		try {
			// Same as getEffectiveDateFrom, reading the effectiveTo tag.
			date = dateFormat.parse(effectiveToText());
		} catch (ParseException e) {
		}
		return date;
	}
	
	public Object invoke(int language, String code){
		return invoke( language, code, null, null);
	}
	
	public Object invoke (int language, String code, Class[] argTypes, Object[] argValues) {
	
	  NdPromTextContent textContent = getRuleModelContent();
	  String content = null;
	  try{
		  content = (textContent != null ? textContent.generate(): null);
	  }catch(NdRomException e){
		  throw new NdRomRuntimeException(e);
	  }
	  // Missing content gives null rather than an error; otherwise language, code and arguments
	  // pass unchanged, together with the content as generated, to the shared util.
	  if(content == null) return null;
	  NdPromSmartFormsContentUtil c = NdPromSmartFormsContentUtil.getInstance();
	  return c.invoke(language, code, argTypes, argValues, content);
	}

	// Returns the first submatch of the pattern in the decoded rule model, or "" if none
	private String extractMatch(String pattern){
	  
	  String result = "";

	  NdPromTextContent textContent = getRuleModelContent();
	  String content = null;
	  try {
		  content = (textContent != null ? textContent.generate() : null);
		  // The generated text is treated as Base64, and new String turns the decoded bytes into
		  // text using the platform default charset.
		  String xmlContent = new String(NdBase64.decode(content));
		  NdRegularExpression myRE = new NdRegularExpression(pattern, null);
		  NdRegExMatch myMatch = myRE.match(xmlContent);
		  // Only the first group is taken; a repository failure or a pattern syntax failure is
		  // swallowed and leaves the "" default.
		  if(myMatch.getSubmatch().length > 0) {
			  result = myMatch.getSubmatch(0);
		  }
	  }catch(NdRomException e){
	  }catch(NdRegExSyntaxException e){
	  }
	  
	  return result;
	}

	protected int getLocalIdIndex() {
		return 3;
	}

	public void setI18NContent(NdPromSmartFormsModelContent newI18NContent){
		if(newI18NContent != null){
			PromContentUtils.updateNamedContent(
					node().getChildByName("i18n"),
					newI18NContent,
					ruleModelChildNames,
					0);
			i18nContent = newI18NContent;
		}
	}
	
	private NdPromSmartFormsModelContent ruleModelContent;
	/**
	 * One formatter per object, reading month-day-year separated by dashes; both date getters
	 * share it.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");

}
