package com.dralelor.studio.server.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces all hardcoded values by property lookups.
 */
public class TemplateLocalizer
{
    /**
     * Expects exactly two arguments: the mode, either "localize" or "undo", and the template
     * directory. Anything else only prints the usage text.
     */
    public static void main(String[] args)
    {
	if (args.length != 2
		|| !(("localize".equals(args[0])) || ("undo".equals(args[0]))))
	{
	    System.out.println("Usage:");
	    System.out.println("======");
	    System.out.println("TemplateLocalizer <mode> <template dir>");
	}
	else
	{
	    if ("localize".equals(args[0]))
	    {
		parse(args[1]);
	    }
	    else if ("undo".equals(args[0]))
	    {
		replace(args[1]);
	    }
	}
    }
    
    /**
     * Localizes templates and forms in place. Generated texts collect in the shared
     * TemplateResourceBundle registry and are written as .properties files only at the end.
     */
    public static void parse(String dirname)
    {
	File dir = new File(dirname);
	
	// find all templates
	LinkedList templates = getTemplates(dir);
	
	// define pattern to lookup localized sections
	Pattern pattern = Pattern.compile("<!---isloc--->[^<]*<!---/isloc--->");
	Matcher matcher;
	
	// define pattern to find form keys (label, description, error) in expressions
	Pattern patternforms = Pattern.compile("\\{([^}]*\\.(label|description|error))\\}");
	
	// iterate templates
	for (Iterator iter = templates.iterator(); iter.hasNext();)
	{
	    File file = (File) iter.next();
	    BufferedInputStream bis = null;
	    BufferedOutputStream bos = null;
	    try
	    {
		// build buffer from file content
		byte[] buffer = new byte[(int) file.length()];
		bis = new BufferedInputStream(new FileInputStream(file));
		bis.read(buffer);
		bis.close();

		String input = new String(buffer);
		String output = new String(buffer);

		// find loc sections
		int i = 0;
		matcher = pattern.matcher(input);
		while (matcher.find(i))
		{
		    String lockey = input.substring(matcher.start(), matcher.end());
		    // Strips the markers: "<!---isloc--->" is 14 characters and "<!---/isloc--->" is 15.
		    String key = lockey.substring(14, lockey.length() - 15);

		    // if we have no expressions, localize it
		    if (!key.contains("${"))
		    {
			// The bundle is named after the directory that directly holds the template.
			TemplateResourceBundle resource = TemplateResourceBundle.getBundle(file.getParentFile().getName());
			String msgkey = resource.addProperty(file.getName(), key);
			// The section is quoted so its text matches literally. "\\$" keeps the dollar sign
			// literal in the replacement. Earlier sections are already replaced, so the first
			// remaining copy is this one.
			output = output.replaceFirst(Pattern.quote(lockey),
				"\\${Resource.msg('" + msgkey + "','" + resource.getName() + "',null)}");
		    }
		    // if we have only an expression, get rid of the loc-tags
		    else if (key.startsWith("${") && key.endsWith("}"))
		    {
			output = output.replaceFirst(Pattern.quote(lockey), key.replace("$", "\\$"));
		    }
		    // if we have expression + prefix + postfix, localize the prefix and postfix only
		    else
		    {
			// Takes the first "${" and the last "}", so several expressions stay together as the
			// middle part. "Total ${a} of ${b} items" gives the prefix "Total " and the postfix "
			// items".
			int exprstart = key.indexOf("${");
			int exprend = key.lastIndexOf("}");

			String keyprefix = key.substring(0, exprstart);
			String keypostfix = key.substring(exprend + 1);

			// resolve keys for prefix + postfix
			TemplateResourceBundle resource = TemplateResourceBundle.getBundle(file.getParentFile().getName());
			String keyprefixkey = "";
			// A blank prefix or postfix gets no key and becomes an empty string, so that
			// whitespace is dropped from the output.
			if (!keyprefix.trim().equals(""))
			{
			    keyprefixkey = resource.addProperty(file.getName(), keyprefix);
			}
			String keypostfixkey = "";
			if (!keypostfix.trim().equals(""))
			{
			    keypostfixkey = resource.addProperty(file.getName(), keypostfix);
			}

			output = output.replaceFirst(Pattern.quote(lockey), (("".equals(keyprefixkey)) ? ""
				: ("\\${Resource.msg('" + keyprefixkey + "','" + resource.getName() + "',null)}"))
				+ (key.substring(exprstart, exprend + 1).replace("$", "\\$"))
				+ (("".equals(keypostfixkey)) ? "" : ("\\${Resource.msg('" + keypostfixkey + "','"
					+ resource.getName() + "',null)}")));
		    }

		    // find(i) resets the matcher and searches the unchanged input from i. Offsets
		    // therefore never depend on the edits made to output.
		    i = matcher.end(); // already done 'lockey' - find next occurrence
		}

		// wrap form keys into Resource.msg() calls on the 'forms' bundle
		String s = output.replaceAll(patternforms.pattern(), "{Resource.msg($1,'forms',null)}");

		bos = new BufferedOutputStream(new FileOutputStream(file));
		// Uses the platform default charset, the same one used to decode the file.
		bos.write(s.getBytes());
		bos.close();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
	}
	
	// find all forms
	LinkedList forms = getForms(new File(dir.getParentFile(), "forms"));
	
	// define pattern to lookup labels, description, error-messages
	Pattern patternform = Pattern.compile("(label|description|range-error|missing-error|value-error|parse-error)=\"([^\"]*)\"");
	Matcher matcherform;
	
	// iterate forms
	for (Iterator iter = forms.iterator(); iter.hasNext();)
	{
	    File file = (File) iter.next();
	    BufferedInputStream bis = null;
	    BufferedOutputStream bos = null;
	    try
	    {
		// build buffer from file content
		byte[] buffer = new byte[(int) file.length()];
		bis = new BufferedInputStream(new FileInputStream(file));
		bis.read(buffer);
		bis.close();
		
		String input = new String(buffer);
		String output = new String(buffer);
		
		TemplateResourceBundle resource = TemplateResourceBundle.getBundle("forms");
		
		// find and localize values 
		int j = 0;
		matcherform = patternform.matcher(input);
		while (matcherform.find(j))
		{
		    String lockey = input.substring(matcherform.start(), matcherform.end());
		    String key = matcherform.group(2);
		    
		    // The attribute value becomes the generated key, for example label="forms.billing.001"
		    // for billing.xml.
		    String newval = matcherform.group(1) + "=\"" + resource.addProperty(file.getName(), key) + "\"";
		    
		    output = output.replaceFirst(Pattern.quote(lockey), newval);
		    
		    j = matcherform.end(); // already done 'lockey' - find next occurrence
		}
		
		bos = new BufferedOutputStream(new FileOutputStream(file));
		bos.write(output.getBytes());
		bos.close();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
	}

	// create propertiy bundles (.properties files)
	try
	{
	    // Runs after both loops so each file holds every key added for that bundle.
	    TemplateResourceBundle.createBundleFiles(dir);
	}
	catch (IOException e)
	{
	    e.printStackTrace();
	}
    }
    
    /**
     * Reverses parse(). Keys are read back from the resources directory inside the template
     * directory.
     */
    public static void replace(String dirname)
    {
	File dir = new File(dirname);
	
	// find templates
	LinkedList templates = getTemplates(dir);
	
	// define pattern to lookup all Resource.msg() calls
	Pattern pattern = Pattern.compile("\\$\\{(?:StringUtils\\.format\\()?Resource\\.msg\\('([^']*)','([^']*)',null\\)(?:,([^,]+)\\))?\\}");
	Matcher matcher;
	
	// define pattern to find Resource.msg() calls with just a key
	Pattern patternforms = Pattern.compile("\\$\\{Resource\\.msg\\(([^,]*),'forms',null\\)\\}");
	
	for (Iterator iter = templates.iterator(); iter.hasNext();)
	{
	    // load template
	    File file = (File) iter.next();
	    BufferedInputStream bis = null;
	    BufferedOutputStream bos = null;
	    try
	    {
		// build buffer from template content
		byte[] buffer = new byte[(int) file.length()];
		bis = new BufferedInputStream(new FileInputStream(file));
		bis.read(buffer);
		bis.close();
				
		String input = new String(buffer);
		String output = new String(buffer);
		
		ResourceBundle bundle = null;
		
		// find Resource.msg(), localize value
		int i = 0;
		matcher = pattern.matcher(input);
		while (matcher.find(i))
		{
		    String resourcecall = input.substring(matcher.start(), matcher.end());
		    
		    // load resource
		    try
		    {
			// The bundle is reloaded for every call, because each call can name a different
			// bundle.
			bundle = loadBundle(new File(dir, "resources/" + matcher.group(2) + ".properties"));
		    }
		    catch (Exception e)
		    {
			bundle = null;
			System.err.println("Bundle 'resources/" + matcher.group(2) + ".properties" + "' not found.");
		    }

		    // localized string
		    String newstring = null;
		    try 
		    {
			newstring = bundle.getString(matcher.group(1));
			
			// parse for supported reserved substittutions
			newstring = newstring.replace("&", "&amp;");
			newstring = newstring.replace("\u00A9", "&copy;");
			newstring = newstring.replace("\u00AE", "&reg;");
			newstring = newstring.replace("#", "&#35;");
			newstring = newstring.replace("<", "&lt;");
			newstring = newstring.replace(">", "&gt;");
			// Escaped so replaceFirst below keeps "$" literal.
			newstring = newstring.replace("$", "\\$");
			
			// value replacement
			if (bundle.getString(matcher.group(1)).indexOf("{0}") > -1 && matcher.group(3) != null)
			{
			    newstring = newstring.replace("{0}", "\\${"+ matcher.group(3) + "}");
			}

			output = output.replaceFirst(Pattern.quote(resourcecall), newstring);
		    }
		    catch (Exception e)
		    {
			System.err.println("Key '" + matcher.group(1) + "' of bundle 'resources/" + matcher.group(2) + ".properties" + "' not found.");
			e.printStackTrace();
		    }
		    
		    // already done 'resourcecall' - find next occurrence
		    i = matcher.end();
		}

		// find Resource.msg() with key only for 'forms' bundle
		output = output.replaceAll(patternforms.pattern(), "\\${$1}");
		
		bos = new BufferedOutputStream(new FileOutputStream(file));
		bos.write(output.getBytes());
		bos.close();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
	}
	
	// find all forms
	LinkedList forms = getForms(new File(dir.getParentFile(), "forms"));
	
	// define pattern to lookup labels, description, error-messages
	Pattern patternform = Pattern.compile("(label|description|range-error|missing-error|value-error|parse-error)=\"([^\"]*)\"");
	Matcher matcherform;
	
	// iterate forms
	for (Iterator iter = forms.iterator(); iter.hasNext();)
	{
	    File file = (File) iter.next();
	    BufferedInputStream bis = null;
	    BufferedOutputStream bos = null;
	    try
	    {
		// build buffer from file content
		byte[] buffer = new byte[(int) file.length()];
		bis = new BufferedInputStream(new FileInputStream(file));
		bis.read(buffer);
		bis.close();
		
		String input = new String(buffer);
		String output = new String(buffer);
		
		ResourceBundle bundle = null;
		// load resource
		try
		{
		    bundle = loadBundle(new File(dir, "resources/forms.properties"));
		}
		catch (Exception e)
		{
		    System.err.println("Bundle 'resources/forms.properties' not found.");
		}
		
		// find values
		matcherform = patternform.matcher(input);
		int j = 0;
		while (matcherform.find(j))
		{
		    String attr = input.substring(matcherform.start(), matcherform.end());
		    
		    // localized string
		    String newstring = null;
		    try 
		    {
			String key = matcherform.group(2);
			// Puts the bundle text back in place of the generated key. replace is literal and
			// changes every identical attribute in the file.
			newstring = attr.replace(key, bundle.getString(key));
			output = output.replace(attr, newstring);
		    }
		    catch (Exception e)
		    {
			System.err.println("Key '" + matcherform.group(1) + "' of bundle 'resources/forms.properties" + "' not found.");
			e.printStackTrace();
		    }

		    // already done 'attr' - find next occurrence
		    j = matcherform.end();
		}
		
		bos = new BufferedOutputStream(new FileOutputStream(file));
		bos.write(output.getBytes());
		bos.close();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
	}
    }
    
    private static ResourceBundle loadBundle(File file) throws IOException
    {
	FileInputStream fis = new FileInputStream(file);
	try
	{
	    return new PropertyResourceBundle(fis);
	}
	finally
	{
	    fis.close();
	}
    }
    
    /**
     * Returns all templates (*.isml files) for a specified top level dir.
     * @param dir
     * @return list of all .isml files
     */
    private static LinkedList getTemplates(File dir)
    {
	LinkedList files = new LinkedList();
	// dir must exist. listFiles returns null for a missing directory or one that is not a
	// directory.
	File[] list = dir.listFiles();
	for (int j = 0; j < list.length; j++)
	{
	    if (list[j].isDirectory())
	    {
		files.addAll(getTemplates(list[j]));
	    }
	    if (list[j].isFile() && list[j].getName().endsWith(".isml"))
	    {
		files.add(list[j]);
	    }
	}
	return files;
    }
    
    /**
     * Returns all forms (*.xml files) for a specified top level dir.
     * @param dir
     * @return list of all .xml files
     */
    private static LinkedList getForms(File dir)
    {
        LinkedList files = new LinkedList();
        File[] list = dir.listFiles();
        if (list == null)
        {
            return files;
        }
        for (int j = 0; j < list.length; j++)
        {
            if (list[j].isDirectory())
            {
                files.addAll(getForms(list[j]));
            }
            if (list[j].isFile() && list[j].getName().endsWith(".xml"))
            {
                files.add(list[j]);
            }
        }
        return files;
    }
}
