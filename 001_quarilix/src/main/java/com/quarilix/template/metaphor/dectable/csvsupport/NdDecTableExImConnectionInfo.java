package com.quarilix.template.metaphor.dectable.csvsupport;

/**
 * Holds the locations and paths for an offline import or export, exchanged with the properties
 * file as metadata.
 */
public class NdDecTableExImConnectionInfo implements NdDecTableExImMetaData {
	private String projectLocation;
	private String dtInstanceLocation;
	private String acnFilePath;
	private String projectName;
	private String targetPath;
	
	public NdDecTableExImConnectionInfo(String aProjectLocation,
								String aDTInstanceLocation,
								String aACNFilePath,
								String aProjectName,
								String aTargetPath) {
		projectLocation = aProjectLocation;
    	dtInstanceLocation = aDTInstanceLocation;
		acnFilePath = aACNFilePath;
		projectName = aProjectName;
		targetPath = aTargetPath;
    }
	
	/**
	 * @return Returns the projectLocation.
	 */
	public String getProjectLocation(){
		return projectLocation;
	}
    
	/**
	 * @param aProjectLocation The projectLocation to set.
	 */
	public void setProjectLocation(String aProjectLocation){
		projectLocation = aProjectLocation;
	}

	/**
	 * @return Returns the dtInstanceLocation.
	 */
	public String getDTInstanceLocation(){
		return dtInstanceLocation;
	}
    
	/**
	 * @param aDTInstanceLocation The dtInstanceLocation to set.
	 */
	public void setDTInstanceLocation(String aDTInstanceLocation){
		dtInstanceLocation = aDTInstanceLocation;
	}

	/**
	 * @return Returns the acnFilePath.
	 */
	public String getACNFilePath(){
		return acnFilePath;
	}
    
	/**
	 * @param aACNFilePath The acnFilePath to set.
	 */
	public void setACNFilePath(String aACNFilePath){
		acnFilePath = aACNFilePath;
	}

	/**
	 * @return Returns the projectName.
	 */
	public String getProjectName(){
		return projectName;
	}
    
	/**
	 * @param aProjectName The projectName to set.
	 */
	public void setProjectName(String aProjectName){
		projectName = aProjectName;
	}

	/**
	 * @return Returns the targetPath.
	 */
	public String getTargetPath(){
		return targetPath;
	}
    
	/**
	 * @param aTargetPath The targetPath to set.
	 */
	public void setTargetPath(String aTargetPath){
		targetPath = aTargetPath;
	}

    /**
	 * Returns the meta data in an array.<br>
	 */
	public String[][] getMetaData() {
		// Row 0 holds the keys and row 1 the values of the same column. For example,
		// metaData[1][2] is the value for the project location key in metaData[0][2]. Unset fields
		// give null values.
		String[][] metaData = new String[2][5];
		metaData[0][0] = NdDecTableExImConstants.EXIM_OFFLINE_ACN_PATH_PROPERTY;
		metaData[1][0] = acnFilePath;
		metaData[0][1] = NdDecTableExImConstants.EXIM_OFFLINE_DECISION_TABLE_INSTANCE_LOCATION_PROPERTY;
		metaData[1][1] = dtInstanceLocation;
		metaData[0][2] = NdDecTableExImConstants.EXIM_OFFLINE_PROJECT_LOCATION_PROPERTY;
		metaData[1][2] = projectLocation;
		metaData[0][3] = NdDecTableExImConstants.EXIM_OFFLINE_PROJECT_NAME_PROPERTY;
		metaData[1][3] = projectName;
		metaData[0][4] = NdDecTableExImConstants.EXIM_OFFLINE_TARGET_FILE_PATH_PROPERTY;
		metaData[1][4] = targetPath;
		return metaData;
	}

    /**
	 * initializes the appropriate variables from the metaData 2D array that gets passed in.<br>
	 * This initialization will take place if the corresponding key is found in the metaData.<br>
	 */
	public void setMetaData(String[][] metaData) {
		// Only keys found in row 0 change a field. If a key appears twice, the later column wins.
		// Both rows must be at least as long as row 0.
		for (int i = 0; i < metaData[0].length; i++) {
			if (NdDecTableExImConstants.EXIM_OFFLINE_ACN_PATH_PROPERTY
					.equals(metaData[0][i])) {
				acnFilePath = metaData[1][i];
			}
			if (NdDecTableExImConstants.EXIM_OFFLINE_DECISION_TABLE_INSTANCE_LOCATION_PROPERTY
					.equals(metaData[0][i])) {
				dtInstanceLocation = metaData[1][i];
			}
			if (NdDecTableExImConstants.EXIM_OFFLINE_PROJECT_LOCATION_PROPERTY
					.equals(metaData[0][i])) {
				projectLocation = metaData[1][i];
			}
			if (NdDecTableExImConstants.EXIM_OFFLINE_PROJECT_NAME_PROPERTY
					.equals(metaData[0][i])) {
				projectName = metaData[1][i];
			}
			if (NdDecTableExImConstants.EXIM_OFFLINE_TARGET_FILE_PATH_PROPERTY
					.equals(metaData[0][i])) {
				targetPath = metaData[1][i];
			}
		}
	}

    /**
	 * @return a string representation of the contents of the Connection Info.
	 */
	public String toString() {
		// Only the ACN path and the decision table instance location are listed.
		String result = super.toString() + "\n";
		result += "------------" + " Connection Info " + "------------" + "\n";
		result += "ACN Path\t\t\t\t= " + acnFilePath + "\n";
		result += "DT Instance Location\t= " + dtInstanceLocation + "\n";
		result += "------------" + " Connection Info " + "------------" + "\n";
		return result;
	}
}
