package com.quarilix.template.metaphor.dectable.csvsupport;

import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.dectable.NdDecTableModel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Exports a decision table to a CSV file, with a properties file holding the metadata, and imports
 * it back from both.
 */
public class NdDecTableExImCSVTarget extends NdDecTableExImTarget {
	private String exportFilePath;
	private String importFilePath;
	private String propertiesFilePath;
	
	private final static String COMMA = ",";
	private String delimiter = COMMA;
	
	private final static char CARRIAGE_RETURN = '\r';
	private final static char LINE_FEED = '\n';
	private final static char QUOTE = '"';
	
	private Properties properties;
	private NdDecTableModel model;
	/**
	 * This starts true and is cleared only when the properties file cannot be opened or read.
	 * importFromTarget does nothing while it is false.
	 */
	private boolean propertiesLoaded = true;
	
	/**
	 * Property extractor constructor - uses a DecTableModel, a Metaphor model, 
	 * and status handler
	 */
	public NdDecTableExImCSVTarget(NdDecTableExImConnectionInfo aConnectionInfo,
									NdDecTableExImUserInfo anUserInfo,
									NdDecTableExImFormatInfo aFormatInfo,
									NdDecTableModel aDecTableModel,
									NdDecTableModel aMetaphorModel,
									NdDecTableExImStatusHandler aStatusHandler) {
		connectionInfo = aConnectionInfo;
		userInfo = anUserInfo;
		formatInfo = aFormatInfo;
		decTableModel = aDecTableModel;
		model = aMetaphorModel;
		statusHandler = aStatusHandler;
	}
	
	/**
	 * Property extractor constructor - uses only a DecTableModel
	 */
	public NdDecTableExImCSVTarget(NdDecTableExImConnectionInfo aConnectionInfo,
									NdDecTableExImUserInfo anUserInfo, 
									NdDecTableExImFormatInfo aFormatInfo, 
									NdDecTableModel aDecTableModel, 
									NdDecTableExImStatusHandler aStatusHandler) {
		connectionInfo = aConnectionInfo;
		userInfo = anUserInfo;
		formatInfo = aFormatInfo;
		decTableModel = aDecTableModel;
		model = null;
		statusHandler = aStatusHandler;
    }
	
	/**
	 * Export data and metadata to a comma separated values file
	 */
	public void exportToTarget() {
		if (isUserOK()) {
			try {
				NdDecTableExImFormatter formatter = formatInfo.getFormatter(decTableModel);
				Object[][] exportedData = null;
				try {
					exportedData = formatter.exportFromDecTable();
				} catch (NdMetaphorModelException e) {
					// If the formatter fails, the error is reported and neither file is written.
					showMessage(e.getMessage(), 2);
					return;
				}
				// open properties file, save metadata
				properties = new Properties();
				// Existing properties are loaded first so entries not set by
				// writeMetaDataToProperties survive. A missing or unreadable file just starts from
				// an empty set.
				try {
					BufferedInputStream bis = new BufferedInputStream(new FileInputStream(propertiesFilePath));
					properties.load(bis);
				} catch (FileNotFoundException e) {
					// do nothing - will write properties again
				} catch (IOException e) {
					// do nothing - will write properties again
				}
				writeMetaDataToProperties(properties);
				StringBuffer sb = new StringBuffer();
				sb.append(string2DArrayToCSV(exportedData, this.delimiter));
				try {
					// The CSV file is written before the properties file. If writing the CSV
					// fails, the properties file is not rewritten.
					writeTextFile(sb.toString(), exportFilePath);
					// now write and close the properties file.
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(propertiesFilePath));
					properties.save(bos, NdStrings.getString("ExportedPropertiesComments"));
					bos.close();
					
					if(model != null) {
						showMessage(model.getMetaphorName() + " " + NdStrings.getString("ExportSuccessful"), 0);
					}
					else {
						showMessage(NdStrings.getString("ExportSuccessful"), 0);
					}
				} catch (IOException e) {
					showMessage(e.getMessage(), 2);
				}
			} catch (Exception e) {
				showMessage(e.getMessage(), 2);
			}
		}
	}

	public boolean importFromTarget() {
		String[][] importArray = null;
		boolean result = false;
		if (isPropertiesFileLoaded() && isUserOK()) {
			importArray = readCsvFile();
			// The outcome of the check is read from _sanityCheckResult on the next line.
			importSanityCheck(importArray);
			if (_sanityCheckResult) {
				// Set true up front and reset to false if the import throws.
				result = true;
                try {
					// put model in 'editing mode'
					decTableModel.startEditing();
					NdDecTableExImFormatter formatter = formatInfo.getFormatter(decTableModel);
					formatter.importToDecTable(importArray);
					if(model != null) {
						showMessage(model.getMetaphorName() + " " + NdStrings.getString("ImportSuccessful"), 0);
					}
					else {
						showMessage(NdStrings.getString("ImportSuccessful"), 0);
					}
                } catch (Exception e) {
					result = false;
                    showMessage(e.getMessage(), 2);
                } finally {
					decTableModel.stopEditing();
                }
			}
		}
		return result;
	}
	
	/**
	 * Each field is escaped and separated by the delimiter. Every row, including the last, ends in
	 * CRLF. For example [["a","b,c"]] gives a,"b,c"\r\n.
	 */
	public static String string2DArrayToCSV(Object[][] array, String delimiter) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < array.length; i++) {
			for (int j = 0; j < array[i].length; j++) {
				if ((j + 1) == array[i].length) {
					buffer.append(escapeCsvField(array[i][j].toString()));
				} else {
					buffer.append(escapeCsvField(array[i][j].toString()) + delimiter);
				}
			}
			buffer.append(CARRIAGE_RETURN + "" + LINE_FEED);
		}
		return buffer.toString();
	}

	private String[][] readCsvFile() {
		String[][] buffer = null;
		File csvFile = new File(importFilePath);
		FileInputStream csvInputStream;
		try {
			csvInputStream = new FileInputStream(csvFile);
			BufferedInputStream stream = new BufferedInputStream(csvInputStream);
			DataInputStream input = new DataInputStream(stream);
			// The file is read in one call sized by available() and decoded with the platform
			// default charset.
			byte[] rawData = new byte[input.available()];
			int bytesReadCount = input.read(rawData);
			final String csvData = new String(rawData, 0, bytesReadCount);
			String[] csvLines = _getLinesInCSVData(csvData); // array of lines, delimited by CR/LF AND unquoted.
			buffer = new String[csvLines.length][]; // array of null arrays
			_fill2DArrayWithCSVData(csvLines, buffer);
			
		} catch (FileNotFoundException e) {
			// After a read failure the error is reported and null is returned.
			showMessage(e.getMessage(), 2);
			e.printStackTrace();
		} catch (IOException e) {
			showMessage(e.getMessage(), 2);
			e.printStackTrace();
		}
		return buffer;
	}
	
	public String[][] getTableDataFromFile(String aCsv) {
		String[][] buffer = null;
		String[] csvLines = _getLinesInCSVData(aCsv); // array of lines, delimited by CR/LF AND unquoted.
		buffer = new String[csvLines.length][]; // array of null arrays
		_fill2DArrayWithCSVData(csvLines, buffer);
		return buffer;
	}
	
	/**
	 * Counts rows split by CRLF outside quotes. "a\r\nb" gives 2, and "a\r\nb\r\n" also gives 2
	 * because a trailing CRLF starts no extra row.
	 */
	private int countCsvRows(String aCSVString) {
		int totalRows = 0;
		int lastCount=0;
		boolean startIsQuoted = false;
		for (int i = 0; i < aCSVString.length(); i++) {
			if (aCSVString.charAt(i) == QUOTE) {
				startIsQuoted = !startIsQuoted;
			} else if (i+1 < aCSVString.length() && 
						aCSVString.charAt(i) == CARRIAGE_RETURN 
						&& aCSVString.charAt(i+1) == LINE_FEED
						&& !startIsQuoted)
			{
			 	// Row seperator found, increase counter
				totalRows++;
				lastCount=i+1;
			}
		}
		//This will count the last row if it does not have a CR/LF(EOF)
		if(lastCount+1 < aCSVString.length()) { 
			totalRows++;
		}
		return totalRows;
	}
	
	public String[] _getLinesInCSVData(String aCSVString) {
		// The array is sized by countCsvRows, which uses the same quote and CRLF rule, so the
		// splitting below fits it.
		String[] lines = new String[countCsvRows(aCSVString)];
		String buffer = "";
		boolean startIsQuoted = false;
		int counter=0;
		for (int i = 0; i < aCSVString.length(); i++) {
			// Handle starting quotes AND do a straight char - by - char copy
			if (aCSVString.charAt(i) == QUOTE) {
				startIsQuoted = !startIsQuoted;
				// Quotes are kept in the line. _fill2DArrayWithCSVData strips them later.
				buffer = buffer + aCSVString.charAt(i);
			}
			//Check for valid CR/LF line ending for unquoted data.
			else if (i+1 < aCSVString.length() && 
						 aCSVString.charAt(i) == CARRIAGE_RETURN 
						 && aCSVString.charAt(i+1) == LINE_FEED
						 && !startIsQuoted)
			{
				lines[counter] = buffer;
				buffer = "";
				counter++;
				// Skips the LF of the CRLF pair. A CR or LF inside quotes is copied into the line.
				i++;
			}
			//For EVERY OTHER character, do a straight copy if not CR/LF unquoted.
			else {
				buffer = buffer + aCSVString.charAt(i);
			}
		}
		//This will add the remaining text as the last row in the case
		//where the last row does not have a CR/LF(EOF)
		if(buffer.length()>0 && counter < lines.length) {
			lines[counter] = buffer;
		}
		return lines;
	}

	/**
	 * Fills a 2D array with the parsed CSV data.
	 */
	public void _fill2DArrayWithCSVData(String[] lines, String[][] buffer) {
		for (int row = 0; row < lines.length; row++) {
			int colCount = 0;
			boolean startIsQuoted = false;
			String tempBuffer = new String();
			String textLine = lines[row];
			// Columns are counted with the same quote rule, so every field index below fits the
			// row array.
			buffer[row] = new String[countCsvColumns(textLine)];
			for (int i = 0; i < textLine.length(); i++) {
				if (textLine.charAt(i) == QUOTE) {
					// this takes care of double quotes
					if ((i + 1) < textLine.length()) {
						// A doubled quote inside a quoted field adds one literal quote and skips the second.
						if (startIsQuoted && textLine.charAt(i + 1) == QUOTE) {
							tempBuffer = tempBuffer + '"';
							i++;
							continue;
						}
					}
					startIsQuoted = !startIsQuoted;
				} else if (textLine.charAt(i) == COMMA.charAt(0) && !startIsQuoted) {
					buffer[row][colCount] = tempBuffer;
					tempBuffer = "";
					colCount++;
				} else {
					tempBuffer = tempBuffer + textLine.charAt(i);
				}
			}
			// Stores the field after the last comma. For "a,b" that is "b".
			if(tempBuffer != null) {
				buffer[row][colCount] = tempBuffer;
			}
		}
	}
	
	private int countCsvColumns(String aCsvLine) {
		boolean startIsQuoted = false;
		int totalCols = 0;
		for (int i = 0; i < aCsvLine.length(); i++) {
			if (aCsvLine.charAt(i) == QUOTE) {
				startIsQuoted = !startIsQuoted;
			} else if (aCsvLine.charAt(i) == COMMA.charAt(0) && !startIsQuoted) {
				totalCols++;
			}
		}
	   // We know that Number of Commas + 1 = Number of Cols 
	   totalCols++;
	   // Commas outside quotes plus one. For example a,"b,c",d gives 3.
	   return totalCols;
	}

	/**
	 * Produces a String suitable for presentation in a CSV file.
	 */
	private static String escapeCsvField(String inputString) {
		String lclString = new String();
		boolean crlfFound = false;
		for (int i = 0; i < inputString.length(); i++) {
			if (inputString.charAt(i) == QUOTE) {
				crlfFound = true;
				//Duplicate every quote
				lclString = lclString + '"';
			} else if (inputString.charAt(i) == CARRIAGE_RETURN && i + 1 < inputString.length()
					&& inputString.charAt(i + 1) == LINE_FEED) {
				crlfFound = true;
			} else if (inputString.charAt(i) == COMMA.charAt(0)) {
				crlfFound = true;
			} else if (inputString.charAt(i) == LINE_FEED) {
				crlfFound = true;
			}
			lclString = lclString + inputString.charAt(i);
		}
		if (crlfFound) {
			lclString = '"' + lclString + '"';
		}
		return lclString;
	}

	private static void writeTextFile(String content, String fileName) throws IOException {
		// Overwrites the file using the platform default charset.
		BufferedWriter bw = new BufferedWriter(new FileWriter(new File(fileName)));
		bw.write(content);
		bw.close();
	}
	
	/**
	 * @return Returns the export file path.
	 */
	public String getExportFilePath() {
		return exportFilePath;
	}
	
	/**
	 * @param aString
	 *            The export file path to set.
	 */
	public void setExportFilePath(String aString) {
		exportFilePath = aString;
	}
	
	/**
	 * @return Returns the import file path.
	 */
	public String getImportFilePath() {
		return importFilePath;
	}
	
	/**
	 * @param aString
	 *            The import file path to set.
	 */
	public void setImportFilePath(String aString) {
		importFilePath = aString;
	}

	/**
	 * @return Returns the propertiesFilePath.
	 */
	public String getPropertiesFilePath() {
		return propertiesFilePath;
	}

	/**
	 * @param aString
	 *            The propertiesFilePath to set.
	 */
	public void setPropertiesFilePath(String aString, boolean fixMode) {
		// The path is stored even if the file cannot be opened. fixMode only suppresses the
		// message; the properties are still marked as not loaded.
		propertiesFilePath = aString;
        try {
			// setup the propertiesFile that gets used for this import/export instance.
			setPropertiesFile(new BufferedInputStream(new FileInputStream(propertiesFilePath)), fixMode);
        } catch (FileNotFoundException e) {
			if(!fixMode) {
				showMessage(e.getLocalizedMessage(), 2);
			}
			propertiesLoaded = false;
        }
	}

	/**
	 * Given a stream that represents the properties file, load it and
	 * populate the metadata from the saved values
	 * 
	 * @param aPropertiesFileStream
	 * 			a stream, representing the properties file contents.
	 */
	public void setPropertiesFile(InputStream aPropertiesFileStream, boolean fixMode) {
		try {
			properties = new Properties();
			properties.load(aPropertiesFileStream);
		} catch (IOException e) {
			// On a read error, the metadata held by the format, user and connection info is left
			// unchanged.
			if(!fixMode){
				showMessage(e.getMessage(), 2);
				e.printStackTrace();
			}
			// something went wrong, just return.
			propertiesLoaded = false;
			return;
		}
		// The same metadata goes to the format, user and connection info. Each takes the keys it
		// recognizes.
		String[][] metaData = getMetaDataFromProperties(properties);
		formatInfo.setMetaData(metaData);
		userInfo.setMetaData(metaData);
		connectionInfo.setMetaData(metaData);
    }

	public boolean isPropertiesFileLoaded() {
		return propertiesLoaded;
	}
}
