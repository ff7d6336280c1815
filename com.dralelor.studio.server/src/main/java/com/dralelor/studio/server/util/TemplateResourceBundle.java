/*
 * Gathers strings pulled out of templates into named bundles, gives each a numbered key per
 * template, and writes each bundle out as a .properties file. getBundle keeps one shared instance
 * per name in a static registry. addProperty stores a value and returns its generated key.
 * createBundleFiles then writes every registered bundle into a "resources" subdirectory through
 * exportBundle. The registry is static and is not cleared by any shown code, so all properties
 * must be added before the files are written.
 */
package com.dralelor.studio.server.util;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Represents a resource bundle which will be generated while the localization
 * of templates.
 */
public class TemplateResourceBundle
{
    private String name = "";
    /**
     * Maps a template group key to a sorted map of generated key to value, so the output comes out
     * grouped and ordered.
     */
    private TreeMap entries = new TreeMap();
    private HashMap counterMap = new HashMap();
    private static NumberFormat numberFormat = NumberFormat.getIntegerInstance();
    private static TreeMap bundles = new TreeMap();

    public static TemplateResourceBundle getBundle(String name)
    {
	TemplateResourceBundle bundle = (TemplateResourceBundle) bundles.get(name);
	if (bundle == null)
	{
	    bundle = new TemplateResourceBundle(name);
	    bundles.put(name, bundle);
	}
	return bundle;
    }

    private TemplateResourceBundle(String name)
    {
	// The formatter is static, so this setting applies to all bundles; counters are padded, e.g. 7
	// becomes "007".
	numberFormat.setMinimumIntegerDigits(3);
	this.name = name;
    }

    public String addProperty(String templatename, String value)
    {
	// create group key and remove file extension
	String groupkey = templatename.substring(0, templatename.lastIndexOf("."));
	
	// unescape values
	value = value.replace("&copy;", "\\u00A9").replace("&reg;", "\\u00AE").replace("&#35;", "#").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");

	// add key to bundle
	if (!entries.containsKey(groupkey))
	{
	    entries.put(groupkey, new TreeMap());
	}
	Map group = (Map) entries.get(groupkey);

	// For bundle "account" and template "login.isml", the first key is "account.login.001". The
	// template name must contain a dot, or the substring above fails.
	String key = name + "." + groupkey + "." + numberFormat.format(getCounter(groupkey));
	group.put(key, value);

	return key;
    }

    /**
     * Returns the current count, starting at 1, and stores the next one, so repeated calls for one
     * group yield 1, 2, 3.
     */
    private Integer getCounter(String key)
    {
	Integer counter = (Integer) counterMap.get(key);
	if (counter == null)
	{
	    counter = new Integer(1);
	    counterMap.put(key, counter);
	}
	counterMap.put(key, new Integer(counter.intValue()+1));
	return counter;
    }
    
    public void exportBundle(PrintStream out)
    {
	out.println("##############################################");
	out.println("# Resource bundle: " + name);
	out.println("##############################################");
	out.println();

	for (Iterator iter = entries.keySet().iterator(); iter.hasNext();)
	{
	    String groupkey = (String) iter.next();

	    out.println("##############################################");
	    out.println("# Template name: " + name + "/" + groupkey);
	    out.println("##############################################");

	    for (Iterator iter2 = ((Map) entries.get(groupkey)).keySet().iterator(); iter2.hasNext();)
	    {
		String key = (String) iter2.next();

		String value = (String) ((Map) entries.get(groupkey)).get(key);
		// Escaping line breaks keeps each entry on a single properties line.
		value = value.replace("\n", "\\n");
		value = value.replace("\r", "\\r");
		out.println(key + "=" + value);
	    }

	    out.println();

	}
    }
    
    public static void createBundleFiles(File dir) throws IOException
    {
	final File resdir = new File(dir, "resources");
	resdir.mkdir();
	for (Iterator iter = bundles.keySet().iterator(); iter.hasNext();)
	{
	    TemplateResourceBundle resource = TemplateResourceBundle.getBundle((String)iter.next());
	    File file = new File(resdir, resource.getName() + ".properties");
	    if (!file.exists())
	    {
		file.createNewFile();
	    }
	    // Opening a PrintStream on the file truncates any existing content.
	    PrintStream out = new PrintStream(file);
	    resource.exportBundle(out);
	    out.close();
	}
    }

    public String getName()
    {
	return name;
    }
}
