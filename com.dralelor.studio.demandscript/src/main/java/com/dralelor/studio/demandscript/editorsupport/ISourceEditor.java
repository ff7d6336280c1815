/*
 * Lets styling code set styles on text ranges, get the lexer, and report each styled line.
 */
package com.dralelor.studio.demandscript.editorsupport;

public interface ISourceEditor {

    public void setTextStyle(int position, int length, TextStyle textStyle, boolean repairing);

    public StringLexer getStringLexer();

    public void lineStyled(SourceLine sourceLine);
}
