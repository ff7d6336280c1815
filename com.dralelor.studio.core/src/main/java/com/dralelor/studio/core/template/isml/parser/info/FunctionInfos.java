/*
 * Builds the fixed catalog of template functions: each public field is a FunctionInfo with an id
 * constant from ISML2ASTConstants, a result-type flag, a localized description and its parameter
 * list, and FUNCTIONS gathers all of them. Static initializers run in textual order and the code
 * depends on it: the locale and currency value lists are built before Action uses them, and Action
 * exists before the URL parameter list refers to it. The URL functions are written into Action's
 * parent array afterwards, and FUNCTIONS comes last so none of its entries is still null.
 */
package com.dralelor.studio.core.template.isml.parser.info;

import com.dralelor.studio.core.template.isml.parser.ISML2ASTConstants;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class FunctionInfos implements ISML2ASTConstants
{

    /**
     * A required parameter that may be an expression, value or object path (status 15), shared
     * through ONE_SIMPLE_EXPRESSION.
     */
    private static ParameterInfo SIMPLE_EXPRESSION =  new ParameterInfo(AttributeInfo.STATUS_REQUIRED | AttributeInfo.STATUS_MAY_BE_ALL, "value", Messages.getString("FunctionInfos.SIMPLE_EXPRESSION")); //$NON-NLS-1$ //$NON-NLS-2$
    
    /**
     * This one array instance becomes the parameter list of getHeader, isDefined, stringToHtml,
     * stringToXml, trim, lcase, ucase, len, val and getCookie, and getParameters returns it
     * unchanged, so writing into it would change all ten.
     */
    private static ParameterInfo[] ONE_SIMPLE_EXPRESSION = new ParameterInfo[]{SIMPLE_EXPRESSION};
    
    /**
     * Unlike the shared parameter, its path argument also carries STATUS_COLLECTION, and the
     * function's own status marks a boolean result.
     */
    public static FunctionInfo FUNCTION_HAS_LOOP_ELEMENTS=
        new FunctionInfo(F1, 
                AttributeInfo.STATUS_BOOLEAN,
                "hasLoopElements", //$NON-NLS-1$ 
                Messages.getString("FunctionInfos.HAS_LOOP_ELEMENTS_DESCRIPTION"), //$NON-NLS-1$
                new ParameterInfo[]{new ParameterInfo(AttributeInfo.STATUS_REQUIRED|AttributeInfo.STATUS_MAY_BE_ALL|AttributeInfo.STATUS_COLLECTION, "path", Messages.getString("FunctionInfos.SIMPLE_EXPRESSION"))}); //$NON-NLS-1$ //$NON-NLS-2$
	
    /**
     * Takes no parameters: the array stays null and getParameters reports it as empty.
     */
    public static FunctionInfo FUNCTION_IS_SSS_ENABLED=
        new FunctionInfo(F2, 
                AttributeInfo.STATUS_BOOLEAN,
                "isSSSenabled",  //$NON-NLS-1$
                Messages.getString("FunctionInfos.ISSSSENABLED_DESCRIPTION")); //$NON-NLS-1$

    /**
     * Status 0 sets no result-type flag; only the boolean and number functions in this class set
     * one.
     */
    public static FunctionInfo FUNCTION_GET_HEADER=
        new FunctionInfo(F3, 
                0,
                "getHeader",  //$NON-NLS-1$
                Messages.getString("FunctionInfos.GETHEADER_DESCRIPTION"), //$NON-NLS-1$
                ONE_SIMPLE_EXPRESSION);

    /**
     * The optional style parameter takes its choices from TagInfos.STYLE_VALUES and is given a
     * formatter entry as a further argument.
     */
    public static FunctionInfo FUNCTION_GET_VALUE=
        new FunctionInfo(F4, 
                0,
                "getValue", //$NON-NLS-1$
                Messages.getString("FunctionInfos.GETVALUE_DESCRIPTION"), //$NON-NLS-1$
                new ParameterInfo[] {
                    new ParameterInfo(AttributeInfo.STATUS_REQUIRED | AttributeInfo.STATUS_MAY_BE_ALL, "value", Messages.getString("FunctionInfos.SIMPLE_EXPRESSION")), //$NON-NLS-1$ //$NON-NLS-2$
                    new ParameterInfo(0, "style", Messages.getString("FunctionInfos.GETVALUE_STYLE"),TagInfos.STYLE_VALUES, //$NON-NLS-1$ //$NON-NLS-2$
                            new ParameterInfo(0, "formatter", Messages.getString("FunctionInfos.GETVALUE_FORMATTER") ))}); //$NON-NLS-1$ //$NON-NLS-2$
    
    
    /**
     * Both key and value are required but carry no MAY_BE flags, unlike the expression parameters.
     */
    public static FunctionInfo FUNCTION_PARAMETER=
        new FunctionInfo(F8, 
                0,
                "Parameter", //$NON-NLS-1$
                Messages.getString("FunctionInfos.PARAMETER_DESCRIPTION"), //$NON-NLS-1$
                new ParameterInfo[] {
                new ParameterInfo(AttributeInfo.STATUS_REQUIRED, "key", Messages.getString("FunctionInfos.PARAMETER_PARAMETER_KEY")), //$NON-NLS-1$ //$NON-NLS-2$
                new ParameterInfo(AttributeInfo.STATUS_REQUIRED, "value", Messages.getString("FunctionInfos.PARAMETER_PARAMETER_VALUE"))  //$NON-NLS-1$ //$NON-NLS-2$
            });
    
    public static FunctionInfo FUNCTION_WEB_ROOT=
        new FunctionInfo(F9, 
                0,
                "WebRoot", //$NON-NLS-1$
                Messages.getString("FunctionInfos.WEBROOT_DESCRIPTION"));  //$NON-NLS-1$
    
    public static FunctionInfo FUNCTION_IS_DEFINED=
        new FunctionInfo(F10, 
                AttributeInfo.STATUS_BOOLEAN,
                "isDefined", //$NON-NLS-1$  
                "",  //$NON-NLS-1$
                ONE_SIMPLE_EXPRESSION);

    
    public static FunctionInfo FUNCTION_STRING_TO_HTML=
        new FunctionInfo(F11, 
                0,
                "stringToHtml", //$NON-NLS-1$ 
                Messages.getString("FunctionInfos.STRINGTOHTML_DESCRIPTION"), //$NON-NLS-1$ 
                ONE_SIMPLE_EXPRESSION);

    
    public static FunctionInfo FUNCTION_STRING_TO_XML=
        new FunctionInfo(F13, 
                0,
                "stringToXml", //$NON-NLS-1$ 
                "", //$NON-NLS-1$ 
                ONE_SIMPLE_EXPRESSION);
    
    /**
     * padding is required and flagged as a number, next to the usual expression argument.
     */
    public static FunctionInfo FUNCTION_PAD=
        new FunctionInfo(F12, 
                0,
                "pad",  //$NON-NLS-1$
                Messages.getString("FunctionInfos.PAD_DESCRIPTION"), //$NON-NLS-1$
                new ParameterInfo[] { new ParameterInfo(AttributeInfo.STATUS_REQUIRED | AttributeInfo.STATUS_MAY_BE_ALL, "value", Messages.getString("FunctionInfos.SIMPLE_EXPRESSION")), new ParameterInfo(AttributeInfo.STATUS_REQUIRED|AttributeInfo.STATUS_NUMBER,"padding", "Padding.")}); //$NON-NLS-1$ //$NON-NLS-2$
    
    public static FunctionInfo FUNCTION_TRIM=
        new FunctionInfo(F14, 
                0,
                "trim", //$NON-NLS-1$
                Messages.getString("FunctionInfos.TRIM_DESCRIPTION"), //$NON-NLS-1$
                ONE_SIMPLE_EXPRESSION);
    
    public static FunctionInfo FUNCTION_LCASE=
        new FunctionInfo(F15, 
                0,
                "lcase", //$NON-NLS-1$
                Messages.getString("FunctionInfos.LCASE_DESCRIPTION"), //$NON-NLS-1$
                ONE_SIMPLE_EXPRESSION);
    
    public static FunctionInfo FUNCTION_UCASE=
        new FunctionInfo(F16, 
                0,
                "ucase",  //$NON-NLS-1$
                Messages.getString("FunctionInfos.UCASE_DESCRIPTION"), //$NON-NLS-1$
                ONE_SIMPLE_EXPRESSION);
    
    public static FunctionInfo FUNCTION_LEN=
                    new FunctionInfo(F17, 
                            AttributeInfo.STATUS_NUMBER,
                            "len", //$NON-NLS-1$
                            Messages.getString("FunctionInfos.LEN_DESCRIPTION"), //$NON-NLS-1$
                            ONE_SIMPLE_EXPRESSION);

    public static FunctionInfo FUNCTION_VAL=
                    new FunctionInfo(F18, 
                            AttributeInfo.STATUS_NUMBER,
                            "val", //$NON-NLS-1$
                            Messages.getString("FunctionInfos.VAL_DESCRIPTION"), //$NON-NLS-1$
                            ONE_SIMPLE_EXPRESSION);

    public static FunctionInfo FUNCTION_GET_COOKIE=
        new FunctionInfo(F19 ,
                0,
                "getCookie", //$NON-NLS-1$
                Messages.getString("FunctionInfos.GETCOOKIE_DESCRIPTION"), //$NON-NLS-1$
                ONE_SIMPLE_EXPRESSION);
	
    public static FunctionInfo FUNCTION_SERVLET=
        new FunctionInfo(F20, 
                0,
                "Servlet", //$NON-NLS-1$
                Messages.getString("FunctionInfos.SERVLET_DESCRIPTION")); //$NON-NLS-1$
	
    public static FunctionInfo FUNCTION_CONTENT_URL=
        new FunctionInfo(F21, 
                0,
                "ContentURL", //$NON-NLS-1$ 
                Messages.getString("FunctionInfos.CONTENTURL_DESCRIPTION")); //$NON-NLS-1$
	
    /**
     * The four URL fields stay null until a later static block assigns them, because their
     * parameter lists depend on FUNCTION_ACTION, which is built after the locale and currency
     * lists.
     */
    public static FunctionInfo FUNCTION_URL;
    
    public static FunctionInfo FUNCTION_URLEX;
    
    public static FunctionInfo FUNCTION_SESSION_LESS_URL;

    public static FunctionInfo FUNCTION_SESSION_LESS_URL_EX;
    
    private static AttributeValue[] LOCALE_ATTRIBUTE_VALUES = null;
    private static AttributeValue[] CURRENCY_ATTRIBUTE_VALUES = null;
    
    /**
     * Walks every installed locale once: each adds one locale value named by its toString form,
     * and each currency not seen before adds one currency value. A currency shared by several
     * locales is therefore described with the country of the first locale that has it.
     */
    static 
    {
        Locale[] availableLocales = Locale.getAvailableLocales();
        Set currencySet = new HashSet();
        List currencyList = new ArrayList();
        LOCALE_ATTRIBUTE_VALUES = new AttributeValue[availableLocales.length];
        for (int i = 0; i < availableLocales.length; i++)
        {
            LOCALE_ATTRIBUTE_VALUES[i] = new AttributeValue(0, availableLocales[i].toString(), availableLocales[i].getDisplayName());
            // Currency.getInstance throws IllegalArgumentException for a locale without a
            // supported country, such as a language-only one; both catches just skip the currency
            // for that locale, whose locale value is already stored.
            try
            {
                Currency c = Currency.getInstance(availableLocales[i]);
                if (!currencySet.contains(c))
                {
                    currencyList.add(new AttributeValue(0, c.getCurrencyCode(), "Currency " + c.getSymbol() + " of " + availableLocales[i].getDisplayCountry())); //$NON-NLS-1$ //$NON-NLS-2$
                    currencySet.add(c);
                }
            }
            catch (IllegalArgumentException ex)
            {
            }
            catch (NullPointerException ex)
            {
            }
        }
        // The list keeps first-seen order, so currency values follow the order of
        // Locale.getAvailableLocales.
        CURRENCY_ATTRIBUTE_VALUES = (AttributeValue[]) currencyList.toArray(new AttributeValue[0]);
    }
    
    /**
     * Created empty here and passed by reference to Action as its parents; FunctionInfo stores the
     * array itself, so the later assignments of URL and URLEx show up in
     * FUNCTION_ACTION.getParents().
     */
    private static FunctionInfo[] ACTION_RELATED_FUNCTIONS = new FunctionInfo[2];

    /**
     * Must follow the static block, since its locale and currency parameters read the two value
     * arrays that block fills.
     */
    public static FunctionInfo FUNCTION_ACTION = new FunctionInfo(F7, 
            0,
            "Action", //$NON-NLS-1$ 
            Messages.getString("FunctionInfos.ACTION_DESCRIPTION"), //$NON-NLS-1$ 
            new ParameterInfo[] { 
                new ParameterInfo(AttributeInfo.STATUS_MAIN, "pipeline", Messages.getString("FunctionInfos.ACTION_PARAM_PIPELINE")), //$NON-NLS-1$ //$NON-NLS-2$
                new ParameterInfo(AttributeInfo.STATUS_CUSTOM_VALUE, "serverGroup", Messages.getString("FunctionInfos.ACTION_PARAM_SERVERGROUP"), //$NON-NLS-1$ //$NON-NLS-2$
                    new AttributeValue[] {
                        new AttributeValue(0, "WFS", "Webfront Service"), //$NON-NLS-1$ //$NON-NLS-2$
                        new AttributeValue(0, "BOS", "Backoffice Service"), //$NON-NLS-1$ //$NON-NLS-2$
                    }),
                new ParameterInfo(0, "site", Messages.getString("FunctionInfos.ACTION_PARAM_SITE")), //$NON-NLS-1$ //$NON-NLS-2$
                new ParameterInfo(AttributeInfo.STATUS_CUSTOM_VALUE, "locale", Messages.getString("FunctionInfos.ACTION_PARAM_LOCALE"), LOCALE_ATTRIBUTE_VALUES), //$NON-NLS-1$ //$NON-NLS-2$
                new ParameterInfo(0, "currency", Messages.getString("FunctionInfos.ACTION_PARAM_CURRRENCY"), CURRENCY_ATTRIBUTE_VALUES), //$NON-NLS-1$ //$NON-NLS-2$
            }, ACTION_RELATED_FUNCTIONS );
    
    /**
     * Its two entries are built from FUNCTION_ACTION and FUNCTION_PARAMETER, so both must already
     * be assigned; URL and sessionlessURL share this same array.
     */
    private static ParameterInfo[] URL_PARAMETERS = new ParameterInfo[] {
        new ParameterInfo(AttributeInfo.STATUS_REQUIRED, FUNCTION_ACTION),
        new ParameterInfo(AttributeInfo.STATUS_MAIN|AttributeInfo.STATUS_COLLECTION, FUNCTION_PARAMETER) 
    };
    
    private static ParameterInfo[] URL_EX_PARAMETERS;
    static
    {
        // With URL_PARAMETERS holding 2 entries the array has 4, and the copy below starts at
        // index URL_PARAMETERS.length, which is 2, leaving slots 0 and 1 for protocol and port.
        URL_EX_PARAMETERS = new ParameterInfo[URL_PARAMETERS.length + 2];

        // protocol and port come first, followed by the plain URL parameters
        System.arraycopy(URL_PARAMETERS, 0, URL_EX_PARAMETERS, URL_PARAMETERS.length, URL_PARAMETERS.length);
        URL_EX_PARAMETERS[0] = new ParameterInfo(AttributeInfo.STATUS_REQUIRED, "protocol", Messages.getString("FunctionInfos.URL_PARAMETER_PROTOCOL_DESCRTIPTION"), //$NON-NLS-1$ //$NON-NLS-2$
                new AttributeValue[] { 
                    new AttributeValue(0, "http", Messages.getString("FunctionInfos.URL_PARAMETER_PROTOCOL_HTTP")), //$NON-NLS-1$ //$NON-NLS-2$
                    new AttributeValue(0, "https", Messages.getString("FunctionInfos.URL_PARAMETER_PROTOCOL_HTTPS")), //$NON-NLS-1$ //$NON-NLS-2$
                    new AttributeValue(AttributeValue.STATUS_ALL, "", "") //$NON-NLS-1$ //$NON-NLS-2$
                });
        // Among the port values 80 is flagged STATUS_DEFAULT and 443 is a plain choice, and a
        // STATUS_ALL entry closes the list as it does for protocol.
        URL_EX_PARAMETERS[1] = new ParameterInfo(AttributeInfo.STATUS_REQUIRED|AttributeInfo.STATUS_NUMBER, "port", Messages.getString("FunctionInfos.URL_PARAMETER_PORTNUMBER"), //$NON-NLS-1$ //$NON-NLS-2$
                new AttributeValue[] { 
                    new AttributeValue(AttributeValue.STATUS_DEFAULT, "80", ""), //$NON-NLS-1$ //$NON-NLS-2$
                    new AttributeValue(0, "443", ""), //$NON-NLS-1$ //$NON-NLS-2$
                    new AttributeValue(AttributeValue.STATUS_ALL, "", "") //$NON-NLS-1$ //$NON-NLS-2$ 
                });
    }

    /**
     * Runs after URL_EX_PARAMETERS is complete, so URLEx and sessionlessURLEx get all four
     * entries.
     */
    static
    {
        FUNCTION_URL =   new FunctionInfo(F5, 
                0,
                "URL", //$NON-NLS-1$
                Messages.getString("FunctionInfos.URL_DESCRIPTION"), //$NON-NLS-1$
                URL_PARAMETERS);
        
        FUNCTION_URLEX = new FunctionInfo(F6, 
                0,
                "URLEx", //$NON-NLS-1$
                Messages.getString("FunctionInfos.URLEX_DESCRIPTION"), //$NON-NLS-1$
                URL_EX_PARAMETERS);
        // Fills the parent array Action already holds; from here on both of its slots are
        // non-null.
        ACTION_RELATED_FUNCTIONS[0] = FUNCTION_URL;
        ACTION_RELATED_FUNCTIONS[1] = FUNCTION_URLEX;
        
        
        // The sessionless variants reuse the very same parameter arrays as URL and URLEx.
        FUNCTION_SESSION_LESS_URL =  new FunctionInfo(F25, 
                0,
                "sessionlessURL", //$NON-NLS-1$
                Messages.getString("FunctionInfos.SESSIONLESSURL_DESCRIPTION"), //$NON-NLS-1$
                URL_PARAMETERS);

        FUNCTION_SESSION_LESS_URL_EX =  new FunctionInfo(F26, 
                0,
                "sessionlessURLEx", //$NON-NLS-1$
                Messages.getString("FunctionInfos.SESSIONLESSURLEX_DESCRIPTION"), //$NON-NLS-1$
                URL_EX_PARAMETERS);
    }

    
    /**
     * Lists every function declared above, 23 in all, in alphabetical order of their names
     * ignoring case; it must stay after the static blocks or the URL entries would be null.
     */
    public static FunctionInfo[] FUNCTIONS =
    {
        FUNCTION_ACTION,
        FUNCTION_CONTENT_URL,
        FUNCTION_GET_COOKIE,
        FUNCTION_GET_HEADER,
        FUNCTION_GET_VALUE,
        FUNCTION_HAS_LOOP_ELEMENTS,
        FUNCTION_IS_DEFINED,
        FUNCTION_IS_SSS_ENABLED,
        FUNCTION_LCASE,
        FUNCTION_LEN,
        FUNCTION_PAD,
        FUNCTION_PARAMETER,
        FUNCTION_SERVLET,
        FUNCTION_SESSION_LESS_URL,
        FUNCTION_SESSION_LESS_URL_EX,
        FUNCTION_STRING_TO_HTML,
        FUNCTION_STRING_TO_XML,
        FUNCTION_TRIM,
        FUNCTION_UCASE,
        FUNCTION_URL,
        FUNCTION_URLEX,
        FUNCTION_VAL,
        FUNCTION_WEB_ROOT,
    };
}
