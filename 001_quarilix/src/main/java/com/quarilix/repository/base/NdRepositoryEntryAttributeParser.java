/*
 * Reads a repository entry's attributes from the start of its XML text without a full XML parse,
 * from either a file or a string, both wrapped in a ParseSource. parseAttributes skips the XML
 * declaration and looks at the next markup. If that markup is the attribute processing
 * instruction, its body is read as name=value lines by processAttributes. Otherwise the root
 * element after the DOCTYPE is mapped to one fixed attribute. The file reader pulls lines only as
 * each search needs them, so usually only the head of the file is read.
 */
package com.quarilix.repository.base;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 *   Internal class used for retrieving NdRepositoryEntryAttributes from a repository entry without
 *   parsing the entire XML document.   This class retrieves the entry node information
 *   directly from the entry.
 *
 * @exclude
 */
public class NdRepositoryEntryAttributeParser {

	public NdRepositoryEntryAttributeParser() {
	}

	/**
	 * The finally block closes the reader on both normal return and parse failure; if the
	 * constructor itself fails, it closes the reader before throwing.
	 */
	public NdRepositoryEntryAttribute[] getAttributes(File file) throws NdRepositoryException {
		ReaderSource source = new ReaderSource(file);
		try {
			return parseAttributes(source);
		} finally {
			source.close();
		}
	}
		
	public NdRepositoryEntryAttribute[] getAttributes(String s) throws NdRepositoryException {
		return parseAttributes(new StringSource(s));
	}
	
	/**
	 * Any marker that is missing ends the parse with an NdRepositoryException from
	 * indexOfRequired, not with an empty result.
	 */
	NdRepositoryEntryAttribute[] parseAttributes(ParseSource input) throws NdRepositoryException {
		// Skip XML declaration.
		int start = input.indexOfRequired("<?xml", 0);
		// Adding 2 moves past the "?>" so the next '<' found belongs to the markup after the
		// declaration.
		int end = input.indexOfRequired("?>",start) + 2;
		
		start = input.indexOfRequired("<", end);

		String piName = "?" + NdRepositoryEntryAttribute.PI_NAME;
		// start + 1 skips the '<', so this only matches when "?" and PI_NAME follow it directly.
		if (input.matchesAt(piName, start + 1)) {
 			// The offset adds 1 for '<' to the length of "?" plus the name, so the substring
 			// begins right after the instruction name; leading whitespace there is harmless
 			// because processAttributes trims each line.
 			start += piName.length() + 1;
			end = input.indexOfRequired("?>", start);
			return processAttributes(input.substring(start, end));
		} 

		// Otherwise infer the attributes from the root element following the DOCTYPE declaration.
		return parseDoctypeAttributes(input, start);					
	}

	/**
	 * Finds the first '>' after "<!DOCTYPE", then the next '<', taken as the root element; an
	 * unrecognised root name yields an empty array rather than an exception.
	 */
	private NdRepositoryEntryAttribute[] parseDoctypeAttributes(ParseSource input, int startPos) throws NdRepositoryException {

		int start = input.indexOfRequired("<!DOCTYPE", startPos);
		start = input.indexOfRequired("<", input.indexOfRequired(">", start) + 1);
		
		if (input.matchesAt("template", start + 1)) {
			NdRepositoryEntryAttribute[] r = new NdRepositoryEntryAttribute[1];		
			r[0] = new NdRepositoryEntryAttribute("content-type", "template");
			return r;
		}
						
		if (input.matchesAt("instantiation", start + 1)) {
			NdRepositoryEntryAttribute[] r = new NdRepositoryEntryAttribute[1];		
			r[0] = new NdRepositoryEntryAttribute("type", "instance");
			return r;
		}

		if (input.matchesAt("deployment", start + 1)) {
			NdRepositoryEntryAttribute[] r = new NdRepositoryEntryAttribute[1];		
			r[0] = new NdRepositoryEntryAttribute("type", "deployment");
			return r;
		}
		
		return new NdRepositoryEntryAttribute[0];
	}

	/**
	 * Splits on '\n' and skips lines that are blank or start with '#' after trimming; the name is
	 * split off at the first '=', so "a = x=y" gives name "a" and value "x=y". A line without '='
	 * throws with the whole text in the message, and an empty string yields an empty array.
	 */
	public static NdRepositoryEntryAttribute[] processAttributes(String attrs) throws NdRepositoryException {
	
		Vector attrVector = new Vector();
		
		int i = 0;
		int max = attrs.length();
		while (i < max) {
			int eolIndex = attrs.indexOf('\n', i);
			String name, value;
			if (eolIndex == -1) {
				eolIndex = max;
			}
			
			String line = attrs.substring(i,eolIndex);
			// For the last line eolIndex equals max, so i becomes max + 1 and the loop ends.
			i = eolIndex+1;
			
			if ((line.trim().length()==0) || (line.trim().startsWith("#")))
				continue;
			
			int equalsIndex = line.indexOf('=');
			if (equalsIndex == -1) {
				throw new NdRepositoryException(NdStrings.formatWithArg("InvalidRepositoryAttrs", attrs));
			}
			name = unescapeGt(line.substring(0,equalsIndex).trim());
			value = unescapeGt(line.substring(equalsIndex+1).trim());
			attrVector.addElement(new NdRepositoryEntryAttribute(name,value));
		}
		
		NdRepositoryEntryAttribute[] result = new NdRepositoryEntryAttribute[attrVector.size()];
		attrVector.copyInto(result);
		return result;
	}

	/**
	 * Each "&gt;" becomes '>'. The search resumes at the replaced position, so "a&gt;&gt;b"
	 * becomes "a>>b".
	 */
	private static String unescapeGt(String s) {
		String src = "&gt;";
		int i = s.indexOf(src,0);
		while ((i != -1) && (i < s.length())) {
			StringBuffer sb = new StringBuffer(s.length());
			sb.append(s.substring(0,i));
			sb.append('>');
			sb.append(s.substring(i+4));
			s = sb.toString();
			i = s.indexOf(src,i);
		}
		return s;
	}

	/**
	 * Offsets are positions in all text read so far; indexOfRequired throws instead of returning
	 * -1, so callers never check for a missing match.
	 */
	abstract private static class ParseSource {
		abstract int indexOfRequired(String s, int start) throws NdRepositoryException;
		abstract boolean matchesAt(String s, int start) throws NdRepositoryException;
		abstract String substring(int start, int end);
	}

	private static class StringSource extends ParseSource {
		
		private String data;
		
		StringSource(String data) {
			this.data = data;
		} 

		int indexOfRequired(String s, int start) throws NdRepositoryException {
			int r = data.indexOf(s, start);
			if (r == -1)
				throw new NdRepositoryException(NdStrings.get("UnexpectedEndOfData"));
			else
				return r;
		}

		/**
		 * A start past the end of the data makes indexOf return -1, so the result is false rather
		 * than an exception.
		 */
		boolean matchesAt(String s, int start) {
			return (data.indexOf(s, start) == start);
		}
		
		String substring(int start, int end) {
			return data.substring(start, end);
		}
	}

	/**
	 * buffer keeps every line read so far, with "\n" added back, so an offset found once stays
	 * valid for later substring calls.
	 */
	private static class ReaderSource extends ParseSource {
		
		private BufferedReader reader;
		private String buffer;
		
		ReaderSource(File directoryFile) throws NdRepositoryException {
			// ok stays false on any failure, so the reader is closed here only then; on success
			// getAttributes closes it.
			boolean ok = false;
			try {
				reader = new BufferedReader (
					new InputStreamReader(new FileInputStream(directoryFile), "UTF8"), 1024);
				// The first line is read at once, so an empty file fails at construction with
				// UnexpectedEndOfFile.
				buffer = readNextLine();
				ok = true;
			} catch (IOException ioe) {
				throw new NdRepositoryException(ioe);
			} finally {
				if (!ok) {
					close();
				}
			}
		} 

		void close() {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ioe) {
				}
			}
		}
		
		private String readNextLine() throws NdRepositoryException, IOException {
			String line = reader.readLine();
			if (line == null) {
				throw new NdRepositoryException(NdStrings.get("UnexpectedEndOfFile"));
			}
			// readLine drops the line terminator; adding "\n" back keeps the line breaks that
			// processAttributes splits on.
			return line + "\n";
		}
		
		/**
		 * Each retry searches the whole grown buffer from start, so a match that spans two lines
		 * is still found; reaching end of file throws UnexpectedEndOfFile.
		 */
		int indexOfRequired(String s, int start) throws NdRepositoryException {
			try {
				int r = -1;	
				while(r == -1) {
					r = buffer.indexOf(s, start);
					if (r != -1) {
						return r;
					} else {
						// The buffer hasn't grown big enough.
						buffer = buffer + readNextLine();
					}
				}
				return r;
			} catch (IOException ioe) {
				throw new NdRepositoryException(ioe);	
			}
		}

		boolean matchesAt(String s, int start) throws NdRepositoryException {
			try {
				int endIndex = start + s.length();
				// Reads until the buffer covers the whole candidate text; if the file ends first,
				// this throws rather than returning false.
				while (buffer.length() < endIndex) {
					buffer = buffer + readNextLine();			
				}
				return (buffer.indexOf(s, start) == start);
			} catch (IOException ioe) {
				throw new NdRepositoryException(ioe);	
			}
		}
		
		String substring(int start, int end) {
			return buffer.substring(start, end);
		}
				
	}

}
