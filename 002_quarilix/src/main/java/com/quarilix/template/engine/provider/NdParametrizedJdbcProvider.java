package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdTemplateException;

import java.io.CharArrayReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is an extension of the NdJdbcProvider class. It accepts the following
 * arguments:
 *     driver,url,user,password,query,valid
 *
 *    These arguments define the driver to use to connect, the connection url,user,password,
 *    the query to execute and the validation query. The query may contain quoted ':name'
 *    references to arguments; their values are bound as prepared statement parameters.
 */ 
public class NdParametrizedJdbcProvider extends NdJdbcProvider {
	private Hashtable argsByName = new Hashtable();	
	/**
	 * Keeps each single argument that has a value under its name, as the inherited processing
	 * skips empty ones, and then hands all arguments to that processing.
	 */
	public void setArgs(NdProviderContext context, NdProviderStaticArg[] args) throws NdTemplateException {
		argsByName.clear();
		for(int i=0;i<args.length;i++) {
			String value = args[i] instanceof NdProviderStaticSingleArg ? args[i].getValue() : null;
			if(value != null && value.length() > 0)
				argsByName.put(args[i].getName(), args[i]);
		}
		super.setArgs(context, args);
	}

	/**
	 * Each getter prefers an argument of the same name in argsByName and falls back to the
	 * inherited value when none is present.
	 */
	protected String getDriver() {
		NdProviderStaticSingleArg arg = (NdProviderStaticSingleArg) argsByName.get("driver");
		if(arg != null)
			return arg.getValue();
		
		return super.getDriver();
	}

	protected String getUrl() {
		NdProviderStaticSingleArg arg = (NdProviderStaticSingleArg) argsByName.get("url");
		if(arg != null)
			return arg.getValue();

		return super.getUrl();
	}

	protected String getUser() {
		NdProviderStaticSingleArg arg = (NdProviderStaticSingleArg) argsByName.get("user");
		if(arg != null)
			return arg.getValue();

		return super.getUser();
	}

	protected String getPassword() {
		NdProviderStaticSingleArg arg = (NdProviderStaticSingleArg) argsByName.get("password");
		if(arg != null)
			return arg.getValue();

		return super.getPassword();
	}

	protected String getSelectionQuery() {
		NdProviderStaticSingleArg arg = (NdProviderStaticSingleArg) argsByName.get("query");
		if(arg != null)
			return arg.getValue();

		return super.getSelectionQuery();
	}

	protected String getValidationQuery() {
		NdProviderStaticSingleArg arg = (NdProviderStaticSingleArg) argsByName.get("valid");
		if(arg != null)
			return arg.getValue();

		// The built JDBC provider validates against its selection list and has no validation
		// query of its own, so without the "valid" argument there is none.
		return null;
	}

	protected String[] executeSelection(Connection connection) throws SQLException{
		String selectionQuery = this.getSelectionQuery();
		
		// Every argument with a value is a candidate for binding; any other quoted ':name' stays
		// in the query as literal text.
		Vector paramNames = new Vector();
		for(Enumeration keys = argsByName.keys();keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			paramNames.addElement(key);
		}
		String tokenizedSelectionQuery = null;
		Vector params = null;
		
		try {
			// Without a colon no reference can occur, so params stays null and the original query
			// runs as a plain statement.
			if(selectionQuery.indexOf(":") > -1) {
				StringBuffer buff = new StringBuffer();
				char cs[] = selectionQuery.toCharArray();
				CharArrayReader cr = new CharArrayReader(cs);
				StreamTokenizer t = new StreamTokenizer(cr);
				
				/* 
				 * Reset the tokenizer syntax and make the usual printable
				 * characters word characters, so that the query text is
				 * passed through as words. Apostrophes delimit quoted strings.
				 * */
				t.resetSyntax();
				t.wordChars('a', 'z');
				t.wordChars('A', 'Z');
				t.wordChars(128 + 32, 255);
				t.whitespaceChars(0, ' ');
				t.wordChars(';', ';');
				t.wordChars(',', ',');
				t.wordChars('-','-');
				t.wordChars('"','"');
				t.wordChars('*','*');
				t.wordChars('<','<');
				t.wordChars('>','>');
				t.wordChars('&','&');
				t.wordChars('(','(');
				t.wordChars(':',':');
				t.wordChars('?','?');
				t.wordChars('+','+');
				t.wordChars('/','/');
				t.wordChars('>','>');
				t.wordChars('|','|');
				t.wordChars(')',')');
				t.wordChars('%','%');
				t.wordChars('\'','\'');
				t.wordChars('_','_');
				t.wordChars(' ',' ');
				t.wordChars('=','=');
				t.wordChars('^','^');
				t.wordChars('[','[');
				t.wordChars('@','@');
				t.wordChars('$','$');
				t.wordChars(']',']');
				t.wordChars('~','~');
				t.wordChars('#','#');
				t.wordChars('\\','\\');
				t.wordChars('!','!');
				t.wordChars('.','.');
				t.wordChars('{','{');
				t.wordChars('}','}');
							
				// Digits now start numbers, which come back as doubles, so a literal 5 is
				// re-emitted as 5.0 in the rewritten query.
				t.parseNumbers();
				// Must follow the wordChars calls: quoteChar replaces the word setting given to
				// the apostrophe above.
				t.quoteChar('\''); // apostrophes delimit quoted strings
				int tok = t.nextToken();
				while (tok != StreamTokenizer.TT_EOF) {
					if (t.sval != null) {
						
						// A quoted ':name' that matches an argument becomes ' ?'. Names are
						// recorded in placeholder order, so a name used twice is bound twice.
						if (t.ttype == '\'' &&  t.sval.startsWith(":")) {
							boolean found = false;
							
							for(int i=0;i<paramNames.size();i++) {
								
								if(t.sval.equals(":"+(String) paramNames.elementAt(i))) {
									if(params == null)
										params = new Vector();
									params.addElement(paramNames.elementAt(i));
									buff.append(" ?");
									found = true;
									break;
								}
							}
							// Unmatched colon strings keep their quotes and stay literal text.
							if(!found)
								buff.append(" '"+t.sval+"'");
						}
						else {
							if(t.ttype == '\'') {
								buff.append(" '"+t.sval+"'");
							}
							else
								buff.append(" "+t.sval);
						}
					} else {
						buff.append(" "+t.nval);
					}
					tok = t.nextToken();
				}
				tokenizedSelectionQuery = buff.toString();
			}	
		}catch(IOException ioe) {
			// On a read failure the query text is used unchanged.
			tokenizedSelectionQuery = selectionQuery;
		}

		Statement statement = null;
		ResultSet rs = null;

		// params is non-null only after a rewrite found a reference, so the rewritten text is only
		// ever used by the prepared statement.
		if(params != null) {
			statement = connection.prepareStatement(tokenizedSelectionQuery);
			for(int i=0;i<params.size();i++) {
				String name = (String) params.elementAt(i);
				// JDBC parameter indexes start at 1, hence i+1. The marker supplies both the value
				// and the SQL type, VARCHAR for an argument's text.
				NdJdbcStatementMarker marker = new NdJdbcStatementMarker(((NdProviderStaticSingleArg) argsByName.get(name)).getValue());
				((PreparedStatement) statement).setObject(i+1, marker.getValue(), marker.getType());
			}
			rs = ((PreparedStatement) statement).executeQuery();
		}
		else {
			statement = connection.createStatement();
			rs = statement.executeQuery(selectionQuery);
		}
		
		Vector userNames = new Vector();
		// Only the first column is read; SQL NULL values become null entries.
		while ( rs.next() ) {
			userNames.addElement(rs.getString(1));
		}
		String[] userNamesArray = new String[userNames.size()];
		userNames.copyInto(userNamesArray);
		
		rs.close();
		statement.close();
		
		return userNamesArray;
	}
}
