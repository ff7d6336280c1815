/*
 * Colors DemandScript code in the default partition with a rule-based scanner whose token
 * attributes come from TextStyle objects loaded from the plugin preference store. The constructor
 * calls initStylesFromPreferences, which resets the TextStyle defaults, applies background,
 * foreground, bold and italic preferences, and only then rebuilds the rules, so styles are always
 * loaded before tokens are made. Built TextAttributes are cached per TextStyle, and colors come
 * from the shared DSColorProvider, with pure white standing for the widget default.
 * getTextAttribute is public so other scanners can reuse the comment style.
 */
package com.dralelor.studio.demandscript.editor;

import com.dralelor.studio.demandscript.editor.util.DSColorProvider;
import com.dralelor.studio.demandscript.editor.util.DSWhitespaceDetector;
import com.dralelor.studio.demandscript.editor.util.DSWordDetector;
import com.dralelor.studio.demandscript.editorsupport.TextStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class DSCodeScanner extends RuleBasedScanner {

	/**
	 * Token kind names accepted by getTextAttribute; any other string yields a null attribute.
	 */
	public static final String KEYWORD = "keyword"; //$NON-NLS-1$
	public static final String TYPE = "type"; //$NON-NLS-1$
	public static final String CONSTANT = "constant"; //$NON-NLS-1$

	public static final String MULTI_LINE_COMMENT = "multi_line_comment"; //$NON-NLS-1$
	public static final String SINGLE_LINE_COMMENT = "single_line_comment"; //$NON-NLS-1$

	public static final String JS_STRING = "js_string"; //$NON-NLS-1$
	public static final String DEFAULT = "default"; //$NON-NLS-1$

	/**
	 * Matched by the word rule exactly as written, so case matters: "If" is not a keyword.
	 */
	private static String fgKeywords[] = { "break", "case", "catch", "class", "continue", "default", "delete", "do", "each", "else", "export", "finally", "for", "function", "if", "import", "importClass", "importPackage", "importScript", "interface", "let", "new", "package", "return", "switch", "this", "throw", "try", "var", "while", "with", "yield" };

	private static String fgTypes[] = { "void", "boolean", "char", "byte", "short", "int", "long", "float", "double" };

	/**
	 * initRules gives these words the type token, so they are drawn in the type-name style, not
	 * the CONSTANT style.
	 */
	private static String fgConstants[] = { "false", "null", "true" };

	private DSColorProvider provider;

	/**
	 * Emptied on every preference reload so attributes built from old colors are never handed out
	 * again.
	 */
	private HashMap<TextStyle, TextAttribute> styleCache = new HashMap<TextStyle, TextAttribute>();

	/**
	 * DSCodeScanner constructor
	 */
	public DSCodeScanner(DSColorProvider provider) {
		super();

		this.provider = provider;

		// Rules are installed at the end of this call; before it returns the scanner has no rules.
		initStylesFromPreferences();
	}

	// ======================================================================
	// RuleBasedScanner super class methods

	/** @see RuleBasedScanner#getColumn() */
	@Override
	public int getColumn() {
		// These overrides delegate unchanged to RuleBasedScanner and add no behavior.
		return super.getColumn();
	}

	/** @see RuleBasedScanner#getLegalLineDelimiters() */
	@Override
	public char[][] getLegalLineDelimiters() {
		return super.getLegalLineDelimiters();
	}

	/** @see RuleBasedScanner#getTokenLength() */
	@Override
	public int getTokenLength() {
		return super.getTokenLength();
	}

	/** @see RuleBasedScanner#getTokenOffset() */
	@Override
	public int getTokenOffset() {
		return super.getTokenOffset();
	}

	/** @see RuleBasedScanner#nextToken() */
	@Override
	public IToken nextToken() {
		return super.nextToken();
	}

	/** @see RuleBasedScanner#read() */
	@Override
	public int read() {
		return super.read();
	}

	/** @see RuleBasedScanner#setDefaultReturnToken(IToken) */
	@Override
	public void setDefaultReturnToken(IToken defaultReturnToken) {
		super.setDefaultReturnToken(defaultReturnToken);
	}

	/** @see RuleBasedScanner#setRange(IDocument,int,int) */
	@Override
	public void setRange(IDocument document, int offset, int length) {
		super.setRange(document, offset, length);
	}

	/** @see RuleBasedScanner#setRules(IRule[]) */
	@Override
	public void setRules(IRule[] rules) {
		super.setRules(rules);
	}

	/** @see RuleBasedScanner#unread() */
	@Override
	public void unread() {
		super.unread();
	}

	// ======================================================================
	// initialization

	/**
	 * Initialize the rules for the scanner
	 */
	private void initRules() {
		// Attributes are looked up on each rebuild, so the tokens pick up the styles just loaded;
		// no token is made here for CONSTANT or MULTI_LINE_COMMENT.
		Token keyword = new Token(getTextAttribute(KEYWORD));
		Token type = new Token(getTextAttribute(TYPE));
		Token string = new Token(getTextAttribute(JS_STRING));
		Token comment = new Token(getTextAttribute(SINGLE_LINE_COMMENT));
		Token other = new Token(getTextAttribute(DEFAULT));

		// Rules are tried in list order at each position, so "//" wins over a quote inside a
		// comment, and strings are matched before words, which keeps keywords inside quotes
		// uncolored.
		List<IRule> rules = new ArrayList<IRule>();

		// Single-line comments
		rules.add(new EndOfLineRule("//", comment)); //$NON-NLS-1$

		// Strings
		rules.add(new SingleLineRule("\"", "\"", string, '\\')); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The backslash is the escape character, so \' or \" inside a string does not end it.
		rules.add(new SingleLineRule("'", "'", string, '\\')); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		rules.add(new WhitespaceRule(new DSWhitespaceDetector()));

		// Any word the detector accepts that is not added below gets the default token.
		WordRule wordRule = new WordRule(new DSWordDetector(), other);
		int i;
		for (i = 0; i < fgKeywords.length; i++) {
			wordRule.addWord(fgKeywords[i], keyword);
		}
		for (i = 0; i < fgTypes.length; i++) {
			wordRule.addWord(fgTypes[i], type);
		}
		for (i = 0; i < fgConstants.length; i++) {
			wordRule.addWord(fgConstants[i], type);
		}
		rules.add(wordRule);

		// Copied into an array because setRules takes IRule[].
		IRule[] result = new IRule[rules.size()];
		rules.toArray(result);
		// Replaces any earlier rule set, so a preference reload swaps in new tokens on the same
		// scanner.
		setRules(result);
	}

	/**
	 * Returns the text attribute for the given token kind.
	 * 
	 * @param name
	 *            the token kind, e.g. {@link #KEYWORD}
	 */
	public TextAttribute getTextAttribute(String name) {

		TextStyle style = null;
		TextAttribute ta = null;

		// A null name throws NullPointerException here; both comment kinds share one style, and
		// CONSTANT maps to the identifier style.
		if (name.equals(KEYWORD))
			style = TextStyle.STYLE_JS_KEYWORD;
		else if (name.equals(MULTI_LINE_COMMENT))
			style = TextStyle.STYLE_JS_COMMENT;
		else if (name.equals(SINGLE_LINE_COMMENT))
			style = TextStyle.STYLE_JS_COMMENT;
		else if (name.equals(TYPE))
			style = TextStyle.STYLE_JS_TYPENAME;
		else if (name.equals(CONSTANT))
			style = TextStyle.STYLE_JS_IDENTIFIER;
		else if (name.equals(JS_STRING))
			style = TextStyle.STYLE_JS_STRING;
		else if (name.equals(DEFAULT))
			style = TextStyle.STYLE_UNSPECIFIED;

		// Unknown names fall through with style still null, so the method returns null instead of
		// throwing.
		if (style != null)
			ta = convertTextStyleToTextAttribute(style);
		return ta;

	}

	// ======================================================================
	// implicitly updates the styles from the preference store

	public void initStylesFromPreferences() {
		// Cleared first so no attribute built from the previous styles survives.
		styleCache.clear();

		// Resets the static TextStyle state to defaults before the stored preferences overwrite
		// it.
		TextStyle.clearCachedStyles();
		TextStyle.initializeDefaultStyles();

		IPreferenceStore store = DemandScriptEditorPlugin.getDefault().getPreferenceStore();

		// Language styles receive only a background; the other groups receive only foreground,
		// bold and italic.
		initLanguageBackgroundStyles(store, TextStyle.LANGUAGE_STYLES);
		initTextStyles(store, TextStyle.GENERAL_STYLES);
		initTextStyles(store, TextStyle.SCRIPT_STYLES);
		initTextStyles(store, TextStyle.XML_STYLES);

		// Built last so the tokens use the freshly loaded styles.
		initRules();

	}

	protected void initLanguageBackgroundStyles(IPreferenceStore store, TextStyle[] styles) {
		String BACKGROUND_SUFFIX = ".background"; //$NON-NLS-1$
		String prefname;
		RGB color;

		for (TextStyle s : styles) {
			prefname = DSEditorPreferencePage.cleanName(s.getName());
			// Key is the cleaned style name plus ".background"; the color is stored as a packed
			// int via rgbToInt.
			color = PreferenceConverter.getColor(store, prefname + BACKGROUND_SUFFIX);
			s.setBackgroundRGB(rgbToInt(color));
		}
	}

	protected void initTextStyles(IPreferenceStore store, TextStyle[] styles) {

		final String FOREGROUND_SUFFIX = ".foreground"; //$NON-NLS-1$
		final String BOLD_SUFFIX = ".bold"; //$NON-NLS-1$
		final String ITALIC_SUFFIX = ".italic"; //$NON-NLS-1$

		String prefname;
		RGB color;

		for (TextStyle s : styles) {
			prefname = DSEditorPreferencePage.cleanName(s.getName());

			color = PreferenceConverter.getColor(store, prefname + FOREGROUND_SUFFIX);
			s.setForegroundRGB(rgbToInt(color));

			// IPreferenceStore.getBoolean returns false for a missing key, so absent bold or
			// italic settings mean plain text.
			s.setBold(store.getBoolean(prefname + BOLD_SUFFIX));

			s.setItalic(store.getBoolean(prefname + ITALIC_SUFFIX));
		}

	}

	// ======================================================================

	public TextAttribute convertTextStyleToTextAttribute(TextStyle style) {

		// A cache hit returns the same TextAttribute object built earlier for that style.
		TextAttribute ta = styleCache.get(style);
		if (ta == null) {

			// -1 marks a color the style leaves unset.
			int fgColor = style.getForegroundRGB();
			int bgColor = style.getBackgroundRGB();

			// use default colors if a style does not specify colors
			if (fgColor == -1)
				fgColor = 0x000000;
			// With the default white, convertToColor returns null, so the widget's own background
			// shows.
			if (bgColor == -1)
				bgColor = 0xFFFFFF;

			boolean bold = style.isBold();
			boolean italic = style.isItalic();

			Color fg = convertToColor(fgColor);
			Color bg = convertToColor(bgColor);

			// Bold only gives SWT.BOLD, both give SWT.BOLD | SWT.ITALIC, neither gives 0.
			int attribute = (bold ? SWT.BOLD : 0) | (italic ? SWT.ITALIC : 0);

			ta = new TextAttribute(fg, bg, attribute);
			styleCache.put(style, ta);
		}
		return ta;
	}

	private int rgbToInt(RGB color) {
		// Packs channels as 0xRRGGBB; RGB(255, 128, 0) becomes 0xFF8000, which is 16744448.
		return (color.red & 0xFF) << 16 | (color.green & 0xFF) << 8 | (color.blue & 0xFF) << 0;
	}

	private Color convertToColor(int rgb) {
		// white means "no color", i.e. the widget default
		if (rgb == 0xFFFFFF)
			return null;

		// Colors come from the shared provider rather than being created here, so this class never
		// disposes them; an unset foreground becomes 0x000000 and is fetched as black.
		RGB color = DSColorProvider.convertToRGB(rgb);

		return provider.getColor(color);
	}

}
