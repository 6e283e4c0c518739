package com.quarilix.template.taglib;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateResolveException;

import java.io.BufferedWriter;
import java.io.FileWriter;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

////////////////////////////////////////////////////////////////////////
// An extension library tag to save a Rules Engine project to disk
public class NdSaveProjectTag extends NdBaseTag {
	
	// private data members
	private String dir;
	private String prefix;
	
	// private constants
	private final static String XML_DECLARATION = "<?xml version=\"1.0\" ?>";
	private final static String RULEFLOW_START = "<ruleflow";
	private final static String RULEFLOW_END = "</ruleflow>";
	private final static String FLOW_SUFFIX = "flow";
	private final static String FLOW_RESOURCE_CLASS = "com.quarilix.engines.flow.NdFileRuleflowResource";

	public void setDir(String value) {
		dir = value;
	}
	
	public void setPrefix(String value) {
		prefix = value;
	}
	
	public void release() {
		dir = null;
		prefix = null;
		super.release();
	}

	public int doEndTag() throws JspException {
		// Each non-empty section is written to dir/prefix.extension. With dir "/p" and prefix
		// "proj", the "srl" section goes to "/p/proj.rb".
		String srlDuri  = generateAndSave("srl",  "rb");
		String jcpDuri  = generateAndSave("jcp",  "jcp");
		String dbcpDuri = generateAndSave("dbcp", "dbcp");
		String ccpDuri  = generateAndSave("ccp",  "ccp");
		String cpcDuri  = generateAndSave("cpc",  "cpc");
		String xcpDuri  = generateAndSave("xcp", "xcp");
		// The flow section is generated but not written here. writeFlowResources splits it into
		// one file per ruleflow.
		String prcDuri  = generateAndWrite("flow", "flow", false);
		String advDuri;
		// generate the AdvantageML
		NdInstantiationElement root = getRootElement();
		// Any failure while writing the .adv file is logged and rethrown as a JspException.
		try {
			advDuri = root.generateSection("adv");
			// write it to the file
			BufferedWriter out = new BufferedWriter(new FileWriter(dir + "/" + prefix + ".adv"));
			// The .adv file holds the "adv" section first, then resource entries in this fixed
			// order. Each entry is added only if its section was non-empty.
			out.write(advDuri, 0, advDuri.length());
			// Now, we write out the rule base resource
			writeResourceEntry(out, srlDuri, "rb", "com.quarilix.engines.rules.NdFileRuleBaseResource");
			// Now, we write out the java class provider resource
			writeResourceEntry(out, jcpDuri, "jcp", "com.quarilix.engines.rules.java.NdFileJavaClassProviderResource");
			// Now, we write out the JDBC class provider resource
			writeResourceEntry(out, dbcpDuri, "dbcp", "com.quarilix.engines.rules.jdbc.NdFileJDBCClassProviderResource");	
			// Now, we write out the com class provider resource
			writeResourceEntry(out, ccpDuri, "ccp", "com.quarilix.engines.rules.com.NdFileComClassProviderResource");	
			// Now, we write out the class provider container resource
			writeResourceEntry(out, cpcDuri, "cpc", "com.quarilix.engines.rules.NdFileClassProviderContainerResource");
			// Now, we write out the xml class provider resource
			writeResourceEntry(out, xcpDuri, "xcp", "com.quarilix.engines.rules.xml.NdFileXmlClassProviderResource");	
			// Now, write out the procedural resources (can be multiple)
			writeFlowResources(out, prcDuri);
			// and close the file
			out.close();
		} catch (Exception e) {
			logMessage(e.getMessage());
			throw new JspException(e.getMessage());
		}
		// pass thru to base class
		super.doEndTag();
		// Force removal of current tag from stack
		return Tag.EVAL_PAGE;
	}
	
	// private methods
	private String generateAndSave(String section, String extension) throws JspException {
		return generateAndWrite(section, extension, true);
	}
	
	private String generateAndWrite(String section, String extension, boolean doWrite) throws JspException {
		String content = null;	// only if not null will be written out to project file
		
		// get the root instance
		NdInstantiationElement root = getRootElement();
		// generate the section
		try {
			content = root.generateSection(section);
		} catch (NdTemplateResolveException e) {
			Exception[] exceptions = e.getExceptions();
			StringBuffer buffer = new StringBuffer();
			// Messages of all nested exceptions are joined with no separator.
			for(int event=0; event<exceptions.length; event++) {
				buffer.append(exceptions[event].getMessage());
			}
			logMessage(buffer.toString());
			throw new JspException(buffer.toString());
		} catch (NdTemplateException e) {
			logMessage(e.getMessage());
			throw new JspException(e.getMessage());
		}
		// Null or empty content writes no file and is returned as is, so the matching .adv entry
		// is skipped too.
		if(content != null && content.length() != 0) {
			if(doWrite) {
				// open a file
				try {
					BufferedWriter out = new BufferedWriter(new FileWriter(dir + "/" + prefix + "." + extension));
					out.write(content, 0, content.length());
					out.close();						
				} catch (Exception e) {
					logMessage(e.getMessage());
				}
			}
		}
		
		return content;
	}
	
	private void writeResourceEntry(BufferedWriter out, String data, String fileExtension, String theClass) throws JspException {
		if (data != null && data.length() != 0)	{
			try {
				// Each entry is two lines and a blank line, for example "resource: proj.rb", then
				// "class: ...".
				out.write("resource: " + prefix + "." + fileExtension + '\n');
				out.write("class: " + theClass + "\n\n");
			} catch (Exception e) {
				logMessage(e.getMessage());
				throw new JspException(e.getMessage());
			}
		}
	}
	
	private void writeFlowResources(BufferedWriter out, String prcDuri) throws JspException {
		if (prcDuri != null && prcDuri.length() > 0) {
			int fileNumber = 0;
			// Each "<ruleflow" through "</ruleflow>" block becomes its own file, with the XML
			// declaration prepended. The files are named proj.flow, proj1.flow, proj2.flow and so
			// on.
			int rfStart = prcDuri.indexOf(RULEFLOW_START);
			while(rfStart >= 0) {
				// The end tag is searched in the remaining text, which is cut after it at the end
				// of each pass.
				int rfEnd = prcDuri.indexOf(RULEFLOW_END);
				String flowDuri = XML_DECLARATION + '\n' + prcDuri.substring(rfStart, rfEnd + RULEFLOW_END.length());
				// write the XML for the subgraph to a file
				try {
					String tempPrefix = prefix;
					if(fileNumber > 0) {
						tempPrefix += String.valueOf(fileNumber);
					}
					String prcFileName = tempPrefix + "." + FLOW_SUFFIX;
					BufferedWriter flowOut = new BufferedWriter(new FileWriter(dir + "/" + prcFileName));
					flowOut.write(flowDuri, 0, flowDuri.length());
					flowOut.close();						
					// write the adv-reference part
					out.write("resource: " + prcFileName + '\n');
					out.write("class: " + FLOW_RESOURCE_CLASS + "\n\n");
				} catch (Exception e) {
					// A failed flow write is logged and skipped along with its .adv entry. The
					// file number still advances.
					logMessage(e.getMessage());
				}
				prcDuri = prcDuri.substring(rfEnd + RULEFLOW_END.length());
				rfStart = prcDuri.indexOf(RULEFLOW_START);
				fileNumber++;
			}	
		}	
	}
	
}
