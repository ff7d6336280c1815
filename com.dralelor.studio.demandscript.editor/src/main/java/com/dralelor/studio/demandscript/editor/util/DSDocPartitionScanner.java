package com.dralelor.studio.demandscript.editor.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;

/**
 * Splits the document into javadoc and multi-line comment partitions. Strings and line comments
 * yield UNDEFINED, so comment markers inside them open no partition.
 */
public class DSDocPartitionScanner extends RuleBasedPartitionScanner {

	// multiline comment node
    public final static String DS_MULTILINE_COMMENT = "__ds_multiline_comment";
    // javadoc comment node
    public final static String DS_DOC = "__ds_javadoc";
    
    public final static String[] DS_PARTITION_TYPES = new String[] {
        DS_MULTILINE_COMMENT,
        DS_DOC
    };
    
    public DSDocPartitionScanner() {
        IToken docToken = new Token(DS_DOC);
        IToken mlCommentToken = new Token(DS_MULTILINE_COMMENT);
        
        List rules = new ArrayList();
        
        // order is important
        rules.add(new EndOfLineRule("//", Token.UNDEFINED)); 
        rules.add(new SingleLineRule("\"", "\"", Token.UNDEFINED, '\\'));
		rules.add(new SingleLineRule("'", "'", Token.UNDEFINED, '\\'));
        rules.add(new WordPredicateRule(mlCommentToken));
        rules.add(new MultiLineRule("/**", "*/", docToken, (char) 0, true)); 
        rules.add(new MultiLineRule("/*", "*/", mlCommentToken, (char) 0, true));
    
        IPredicateRule[] result = new IPredicateRule[rules.size()];
        rules.toArray(result);
        setPredicateRules(result);
    }
    
	static class EmptyCommentDetector implements IWordDetector {

		/*
		 * @see org.eclipse.jface.text.rules.IWordDetector#isWordStart(char)
		 */
		public boolean isWordStart(char c) {
			switch (c) {
			case '/':
				return true;
			}
			return false;
		}

		/*
		 * @see org.eclipse.jface.text.rules.IWordDetector#isWordPart(char)
		 */
		public boolean isWordPart(char c) {
			switch (c) {
			case '*':
			case '/':
				return true;
			}
			return false;
		}
	}

	/**
	 * WordPredicateRule
	 */
	static class WordPredicateRule extends WordRule implements IPredicateRule {

		private IToken fSuccessToken;

		public WordPredicateRule(IToken successToken) {
			super(new EmptyCommentDetector());
			fSuccessToken = successToken;
			addWord("/**/", fSuccessToken);
		}

		/*
		 * @see org.eclipse.jface.text.rules.IPredicateRule#evaluate(ICharacterScanner,
		 *      boolean)
		 */
		public IToken evaluate(ICharacterScanner scanner, boolean resume) {
			// The resume flag is ignored; evaluation always starts at the current scanner
			// position.
			return super.evaluate(scanner);
		}

		/*
		 * @see org.eclipse.jface.text.rules.IPredicateRule#getSuccessToken()
		 */
		public IToken getSuccessToken() {
			return fSuccessToken;
		}
	}

    
    
}
