package com.dralelor.studio.util;

import com.dralelor.studio.core.common.Messages;

import java.util.regex.Pattern;

/**
 * Provides script file validation.
 * 
 */

public class ScriptFileValidator
{
	/**
	 * A type of file to check for validity
	 */
	public enum Type
	{
		SCRIPT, MODULE, CONTROLLER;
	}

	/**
	 * Script File Validation
	 */
	private static final String SCRIPT_NAME_NO_PATH_REG_EX = "^([a-zA-Z][a-zA-Z0-9_.]*)"; // no spaces allowed
	/**
	 * With a path, '/' is allowed anywhere, including first, as in "lib/util.ds". Without a path,
	 * "lib/util.ds" fails on the slash.
	 */
	private static final String SCRIPT_NAME_PATH_REG_EX = "^([a-zA-Z/][a-zA-Z0-9_./]*)"; // no spaces allowed and forward slashes
	/**
	 * The base name allows no dots, so "Cart.js" matches and "my.Cart.js" does not. The extension
	 * is checked by this same pattern.
	 */
	private static final String CONTROLLER_NAME_REG_EX = "^([a-zA-Z0-9_]*)\\.(js|ds)$"; // no spaces allowed
	private static final String FOLDER_NAME_REG_EX = "^([a-zA-Z0-9_/]*)"; // no spaces allowed and forward slashes

	/**
	 * Messages
	 */
	private static final String SCRIPT_ERROR_EXTENSION = "ScriptFile.error.extension";
	private static final String SCRIPT_ERROR_BAD_CHAR = "ScriptFile.error.badchar";
	private static final String MODULE_ERROR_EXTENSION = "ModuleFile.error.extension";
	private static final String MODULE_ERROR_BAD_CHAR = "ModuleFile.error.badchar";
	private static final String CONTROLLER_ERROR_BAD_CHAR = "ControllerFile.error.badchar";
	private static final String FOLDER_ERROR_BAD_CHAR = "Folder.error.badchar";
	private static final String FOLDER_ERROR_BAD_FIRST_CHAR = "Folder.error.badfirstchar";
	private static final String FOLDER_ERROR_DELIMITER = "FolderFile.error.delimiter";

	/**
	 * Check if the filename is valid.
	 * 
	 * @param fileName
	 * @param hasPath
	 * @param type
	 *            Type of validation
	 * @return
	 */
	public static String getFileErrorMessage(String fileName, boolean hasPath, Type type)
	{
		// null means the name is valid. A null fileName also returns null.
		String errorMessage = null;
		if (fileName != null)
		{
			// Controllers are checked by one pattern only, so they never get the backslash or
			// extension messages.
			if (type == Type.CONTROLLER)
			{
				// validate name characters and extension
				if (!Pattern.matches(CONTROLLER_NAME_REG_EX, fileName))
				{
					errorMessage = Messages.getMessageHandler().getString(CONTROLLER_ERROR_BAD_CHAR);
				}
			}
			else if (fileName.contains("\\")) // No windows backslashes allowed
			{
				errorMessage = Messages.getMessageHandler().getString(FOLDER_ERROR_DELIMITER);
			}
			// match the file name agains allowed patterns
			else if (!Pattern.matches(hasPath ? SCRIPT_NAME_PATH_REG_EX : SCRIPT_NAME_NO_PATH_REG_EX, fileName))
			{
				if (type == Type.MODULE)
				{
					errorMessage = Messages.getMessageHandler().getString(MODULE_ERROR_BAD_CHAR);
				}
				else
				{
					errorMessage = Messages.getMessageHandler().getString(SCRIPT_ERROR_BAD_CHAR);
				}
			}
			// the file name has allowed pattern but the extensio is not
			// valid
			else if (!(fileName.endsWith(".js") || fileName.endsWith(".ds")))
			{
				if (type == Type.MODULE)
				{
					errorMessage = Messages.getMessageHandler().getString(MODULE_ERROR_EXTENSION);
				}
				else
				{
					errorMessage = Messages.getMessageHandler().getString(SCRIPT_ERROR_EXTENSION);
				}
			}
		}

		return errorMessage;

	}

	/**
	 * Check if the folder is valid.
	 * 
	 * @param folderName
	 * @return
	 */
	public static String getFolderErrorMessage(String folderName)
	{
		String errorMessage = null;
		if (folderName != null)
		{

			// An empty folder name matches the pattern and returns no error.
			if (!Pattern.matches(FOLDER_NAME_REG_EX, folderName))
			{
				errorMessage = Messages.getMessageHandler().getString(FOLDER_ERROR_BAD_CHAR);
			}
			else if (folderName.startsWith("/")) // No forward slash at the
													// start
			{
				errorMessage = Messages.getMessageHandler().getString(FOLDER_ERROR_BAD_FIRST_CHAR);
			}

		}

		return errorMessage;

	}

}
