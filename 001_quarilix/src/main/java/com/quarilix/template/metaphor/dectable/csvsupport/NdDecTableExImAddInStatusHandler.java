package com.quarilix.template.metaphor.dectable.csvsupport;

/**
 * An implementation of NdDecTableExImStatusHandler that collects the messages
 * instead of showing them.
 *
 */
public class NdDecTableExImAddInStatusHandler implements NdDecTableExImStatusHandler {
	/**
	 * No setter for statusLevel exists in this class, so it stays 0 and showMessage() records
	 * every message whose level is 0 or higher.
	 */
	private int statusLevel;
	private String taskName = "OfflineOperation";
	private String message;
	private int messageLevel;
	private String messages = new String();

	/**
	 * Level 2 gets the error label and level 1 the warning label in front. Other levels stay
	 * unchanged. Nothing is recorded until showMessage() is called.
	 */
	public void setMessage(String aString, int aStatusLevel) {
			messageLevel = aStatusLevel;
			message = aString;
			switch (messageLevel) {
			case 2: 
				message = NdStrings.getString("ErrorLabel") + message;
				break;
			case 1: 
				message = NdStrings.getString("WarningLabel") + message;
				break;
			default:
			}		
	}

	/**
	* Appends the current message to the collected messages if its level
	* is at or above the status level. It assumes that the message and its
	* level have already been set.
	*/
	public void showMessage() {
			if (messageLevel >= statusLevel) {
				// Messages are joined with no separator, so any line breaks must already be in the
				// message text.
				messages = messages + message;
			}
	}

	/**
	* Sets the message and records it.
	*/
	public void showMessage(String aString, int aStatusLevel) {
			// Unlike setMessage, this overload adds no error or warning label.
			messageLevel = aStatusLevel; 
			message = aString;
			showMessage();
	}

	/**
	* Records the question as a message.
	* @param question 
	* @param aStatusLevel 
	* @return always true
	*/
	public boolean showQuestion(String question, int aStatusLevel) {
			// Every question is answered yes without asking anyone.
			showMessage(question,aStatusLevel);
			return true;
	}

	/**
	* @return Returns the taskName.
	*/
	public String getTaskName() {
			return taskName;
	}

	/**
	* @param aString The taskName to set.
	*/
	public void setTaskName(String aString) {
			taskName = aString;
	}

	/**
	* @return Returns the statusLevel.
	*/
	public int getStatusLevel() {
			return statusLevel;
	}

	public String getMessages() {
			return messages;
	}
}
