package com.dralelor.studio.demandscript.editorsupport;

/**
 * An error is anchored to a line plus an offset in it. startPos, endPos and lineNumber are derived
 * from the line and only change when recomputePositions is called.
 */
public class SourceCodeError {
    /**
     * Severity values index SEVERITY_NAMES, so they must stay in 0..4 and keep this order.
     */
    public static final int SEVERITY_FATAL = 4;
    public static final int SEVERITY_ERROR = 3;
    public static final int SEVERITY_WARNING = 2;
    public static final int SEVERITY_INFO = 1;

    public static final String LEXICAL_ERROR = "LexicalError";
    public static final String BLOCK_ERROR = "BlockError";
    public static final String PARSE_ERROR = "ParseError";
    public static final String NAME_RESOLVE_ERROR = "NameResolveError";
    public static final String MEMBER_RESOLVE_ERROR = "MemberResolveError";
    public static final String TYPE_ERROR = "TypeError";
    public static final String XML_PARSE_ERROR = "XMLParseError";
    public static final String XML_VALIDATION_ERROR = "XMLValidationError";
    
    private static final String[] SEVERITY_NAMES = new String[] {
        "NONE", "INFO", "WARNING", "ERROR", "FATAL"
    };
    
    private String category;
    private int severity;
    private String detail;
    private SourceLine sourceLine;
    private int offsetInLine;
    private int length;
    // error positions recalculated if/when source line moves
    private int startPos, endPos, lineNumber;
    private String message;

    /**
     * Create new error object
     * @param category        error category code
     * @param severity        error severity code
     * @param detail        arbitrary extra data associated with the error
     * @param sourceLine    source line where error occurred
     * @param offsetInLine    offset in line to the error
     * @param length        length in line of the error
     * @param message        message to display associated with error
     */
    public SourceCodeError(String category, int severity, String detail,
            SourceLine sourceLine, int offsetInLine, int length, String message) {
        this.category = category;
        this.severity = severity;
        this.detail = detail;
        this.sourceLine = sourceLine;
        this.message = message;
        this.offsetInLine = offsetInLine;
        this.length = length;
        recomputePositions();
    }
    
    /**
     * Create new error object covering the entire line (or the last char on the line)
     * @param category        error category code
     * @param severity        error severity code
     * @param detail        arbitrary extra data associated with the error
     * @param sourceLine    source line where error occurred
     * @param message        message to display associated with error
     * @param coverLastCharOnly if true just cover last character on the line
     */
    public SourceCodeError(String category, int severity, String detail,
            SourceLine sourceLine, String message, boolean coverLastCharOnly) {
        this.category = category;
        this.severity = severity;
        this.detail = detail;
        this.sourceLine = sourceLine;
        this.message = message;
        // For example, for "ab;\n" (length 4) this gives offset 2 and length 1, which covers the
        // ';'.
        if (coverLastCharOnly) {
            // cover the character just before the final character of the line
            this.offsetInLine = sourceLine.getLength() - 2;
            this.length = 1;
        }
        else {
            // Covers everything but the final character, e.g. length 3 for "ab;\n".
            this.offsetInLine = 0;
            this.length = sourceLine.getLength() - 1;
        }
        recomputePositions();
    }

    /**
     * Run this after a line moves or is renumbered, or the absolute positions keep their old
     * values. A null line leaves them unchanged.
     */
    public void recomputePositions() {
        if (sourceLine != null) {
            this.startPos = sourceLine.getCharPos()+offsetInLine;
            this.endPos = startPos + length;
            lineNumber = sourceLine.getLineNum();
        }
    }

    /**
     * Return true if the given range of character positions overlaps the range of this error
     * @param start    first character position of range
     * @param end    one past the last character position of range
     */
    public boolean overlapsRange(int start, int end) {
        if (start < startPos) {
            return end > startPos;
        }
        else if (end >= endPos) {
            return start < endPos;
        }
        else {
            return true;
        }
    }

    public SourceLine getSourceLine() {
        return sourceLine;
    }

    public int getOffsetInLine() {
        return offsetInLine;
    }

    public int getLength() {
        return length;
    }

    public int getSeverity() {
        return severity;
    }

    public int getStartPos() {
        return startPos;
    }

    public int getEndPos() {
        return endPos;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public String getMessage() {
        return message;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // A severity outside 0..4 throws ArrayIndexOutOfBoundsException here.
        sb.append("<SourceCodeError severity=")
          .append(SEVERITY_NAMES[severity])
          .append(" category=")
          .append(category)
          .append(" start=")
          .append(startPos)
          .append(" end=")
          .append(endPos)
          .append(" message='")
          .append(message)
          .append("'>");
        return sb.toString();
    }
}
