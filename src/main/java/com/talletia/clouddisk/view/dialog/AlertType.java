package com.talletia.clouddisk.view.dialog;

/**
 * @category alert dialog types
 */
public enum AlertType {
	/**
	 * normal dialog type with title and button
	 */
    AlertWithContent,
	/**
	 * edit dialog
	 */
    AlertWithEditText, 
	/**
	 * dialog with single choice list
	 */
    AlertWithSingleChoice, 
	/**
	 * dialog with progressbar
	 */
    AlertWithProgressbar
}
