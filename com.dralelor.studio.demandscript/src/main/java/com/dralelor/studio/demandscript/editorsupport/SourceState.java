/*
 * Tracks the editor's text as a doubly linked chain of SourceLine objects, each caching its start
 * offset and line number, and routes inserts and removals to the line that holds the position. A
 * cursor, currentLine, remembers the last edited line; searches start there and offset repair
 * walks forward from it. lastValidOffset marks how far the cached offsets are trusted, so each
 * edit first repairs up to the edited range, edits the line, then renumbers the lines after it.
 * Separate sets queue lines for restyling and record which lines were retokenized or deleted since
 * the last clearModifiedAndDeletedLines.
 */
package com.dralelor.studio.demandscript.editorsupport;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

public class SourceState
{
    private AbstractDemandScriptEditor editor;
    private SourceLine firstLine;
    private SourceLine currentLine;
    /**
     * Offsets at or below this value are taken as up to date; repairOffsets walks the chain only
     * when asked for a higher one.
     */
    private int lastValidOffset;
    private TreeSet<SourceLine> linesToStyle;
    private int sourceLength;

    private HashSet<SourceLine> deletedLines;
    private TreeSet<SourceLine> tokenizedLines;

    public SourceState(AbstractDemandScriptEditor editor)
    {
        this.editor = editor;
        clear();
    }

    public synchronized void clear()
    {
        this.firstLine = new SourceLine(null, this);
        firstLine.setCharPos(0);
        firstLine.setLineNum(0);

        this.sourceLength = 0;
        this.currentLine = firstLine;
        this.lastValidOffset = 0;

        linesToStyle = new TreeSet<>();
        deletedLines = new HashSet<>();
        tokenizedLines = new TreeSet<>();
    }

    public synchronized void insertText(int position, String textStr)
    {
        // Repairs offsets through the insert position first so the search below compares against
        // current start offsets.
        repairOffsets(position);
        SourceLine line = locatePosition(position);
        SourceLine oldNextLine = line.getNext();

        // The position is turned into a column relative to the line start, and
        // SourceLine.insertText returns the line the cursor moves to.
        this.currentLine = line.insertText(position - line.getCharPos(), textStr);
        sourceLength += textStr.length();
        // A changed successor means lines were added, so every line from the cursor on is
        // renumbered; otherwise only offsets shift. For example, inserting "ab" at 10 into a line
        // starting at 8 sets lastValidOffset to 8, then repairOffsets(12) walks from that line and
        // moves each later start by 2.
        if(line.getNext()!= oldNextLine)
        {
            repairOffsets(Integer.MAX_VALUE);
        }
        else
        {
            lastValidOffset = currentLine.getCharPos();
            repairOffsets(position + textStr.length());
        }

        editor.styleSourceLine(line);
    }

    public synchronized void removeText(int position, int length)
    {
        // Repairs one past the end of the removed range so both ends are located against current
        // offsets.
        repairOffsets(position + length + 1);

        SourceLine line = locatePosition(position);
        SourceLine oldNextLine = line.getNext();
        sourceLength -= length;
        this.currentLine = line.removeText(position - line.getCharPos(), length);
        lastValidOffset = currentLine.getCharPos();
        // When the successor is unchanged, later lines keep their old offsets here; the opening
        // repairOffsets call of the next edit, being above the lastValidOffset just set, renumbers
        // them.
        if(line.getNext()!= oldNextLine)
            repairOffsets(Integer.MAX_VALUE);

        editor.styleSourceLine(currentLine);
    }

	/**
	 * Starting from the cursor's own start offset and line number, gives each following line the
	 * running sum of earlier lengths and the next line number, then records the end offset of the
	 * whole text. Calls at or below lastValidOffset do nothing.
	 */
	public synchronized void repairOffsets(int newLastValidOffset)
    {
        if(newLastValidOffset > lastValidOffset)
        {
            SourceLine sourceLine = this.currentLine;
            int charPos = sourceLine.getCharPos();
            int lineNum = sourceLine.getLineNum();

            while (sourceLine != null)
            {
                sourceLine.setLineNum(lineNum);
                sourceLine.setCharPos(charPos);
                ++lineNum;
                charPos += sourceLine.getLength();
                sourceLine = sourceLine.getNext();
            }

            lastValidOffset = charPos;
        }
    }
    
    // 0-based
    public synchronized SourceLine locatePosition(int position)
    {
    	// Searches outward from the cursor, backward when the position lies before the cursor's
    	// start and forward otherwise, and returns null after printing a message when no line
    	// contains it.
    	SourceLine line = currentLine;
        int range = currentLine.getCharPos();
        if(currentLine.containsPos(position))    
        {
            return currentLine;
        }

        if(position < range)
        {
            line = currentLine.getPrev();
            for(; line!= null; line= line.getPrev())
            {
                if(line.containsPos(position))
                {
                    return line;
                }
            }
        }
        else
        {
            line = currentLine.getNext();
            for(; line!= null; line= line.getNext())
            {
                if(line.containsPos(position))
                {
                    return line;
                }
            }
        }

        System.out.println("## Error: no SourceLine for position: " + position);
        return null;
    }

    public synchronized SourceLine getFirstLine()
    {
        return firstLine;
    }

    /**
     * TreeSet.add keeps an existing equal element, so the old entry is removed first and the given
     * instance is the one stored.
     */
    public synchronized void addLineToStyle(SourceLine line)
    {
        if(linesToStyle.contains(line))
        {
            linesToStyle.remove(line);
        }

        linesToStyle.add(line);
    }

    /**
     * Pops the lowest line in the set's ordering, or returns null when the queue is empty.
     */
    public synchronized SourceLine getFirstLineToStyle()
    {
        if(linesToStyle.size()>0)
        {
            SourceLine line= linesToStyle.first();
            linesToStyle.remove(line);
            return line;
        }

        return null;
    }

    public synchronized boolean hasLinesToStyle()
    {
        return !linesToStyle.isEmpty();
    }

    public int getSourceLength()
    {
        return sourceLength;
    }
    
    /**
     * Returns the live set rather than a copy, and without synchronization.
     */
    public Set<SourceLine> getDeletedLines()
    {
    	return deletedLines;
    }

    public Set<SourceLine> getTokenizedLines()
    {
    	return tokenizedLines;
    }
    
    /**
     * Resetting lastValidOffset to 0 makes the next repairOffsets call with any positive offset
     * renumber from the cursor onward.
     */
    public synchronized void clearModifiedAndDeletedLines()
    {
        deletedLines.clear();
        tokenizedLines.clear();
        lastValidOffset = 0; 
    }

    /**
     * A deleted line leaves the retokenized set before it is reported to the editor.
     */
    public synchronized void sourceLineDeleted(SourceLine line)
    {
    	tokenizedLines.remove(line);
    	deletedLines.add(line);
        editor.sourceLineDeleted(line);
    }
    
    public synchronized void sourceLineRetokenized(SourceLine line)
    {
    	tokenizedLines.add(line);
    }

}
