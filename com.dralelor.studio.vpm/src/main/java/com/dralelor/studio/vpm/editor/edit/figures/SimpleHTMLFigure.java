package com.dralelor.studio.vpm.editor.edit.figures;

import com.dralelor.studio.view.htmlpresentation.reader.BeehiveStyleRange;
import com.dralelor.studio.view.htmlpresentation.reader.HTML2TextReader;
import com.dralelor.studio.vpm.VPMPlugin;

import java.io.StringReader;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.text.BlockFlow;
import org.eclipse.draw2d.text.FlowPage;
import org.eclipse.draw2d.text.TextFlow;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/**
 * A simple text figure that renders the styles read from a basic HTML text.
 */
public class SimpleHTMLFigure extends FlowPage {

	private String currentlyShown = null;
	private HTML2TextReader textReader = null;
	
	public SimpleHTMLFigure() {
		this("");
	}
	
	public SimpleHTMLFigure(String text) {
		setText(text);
	}
	

	protected void finalize() throws Throwable {
		if (textReader != null) {
			textReader.dispose();
		}
	}
	
	/**
	 * Null or empty text clears all children without parsing. Text equal to what is shown is
	 * skipped, so repeated calls do not rebuild the flow.
	 */
	public void setText(String text) {
		if (text != null && text.length() > 0) {
			
			// text unchanged
			if (currentlyShown != null && currentlyShown.equals(text)) {
				// ignore
			}
			else {
				processText(text);
			}
		}
		else {
			currentlyShown = text;
			removeAll(); // remove all
		}
	}

	public String getText() {
		return currentlyShown;
	}

	/**
	 * Clear everything and filter out the supported styles.
	 * @param text
	 */
	protected void processText(String text) {
		
		try {

			if (text == null) text = "";
			
			// reset everything
			removeAll();
			// The previous reader is disposed before a new one replaces it. The background is
			// reset only if one was applied from a reader.
			if (textReader != null) {
				// reset the background color
				setBackgroundColor(null);
				textReader.dispose();
			}
			
			currentlyShown = text;
			
			// auto encode if it's not a HTML sequence
			if (-1 == text.indexOf("<") && -1 == text.indexOf(">")) {
				text = 
					new StringBuilder()
						.append("<pre>")
						.append(text.trim())
						.append("</pre>")
						.toString();
			}
			
					
			// read in styles
			textReader = 
				new HTML2TextReader(new StringReader(text));

			// process text blocks and styles
			String procText = textReader.getProcessedString();
						
			// start is the end of text already emitted. Any gap before a style range is emitted
			// unstyled.
			int start = 0;  
			for (BeehiveStyleRange range : (List<BeehiveStyleRange>)textReader.getStyles()) {
				
				// apply non-style text 
				if (range.start > start) {
					processString(procText.substring(start, range.start), null);
				}
					
				// apply style text
				start = range.start + range.length;
				
				if (start <= procText.length()) {
					processString(procText.substring(range.start, start), range);	
				}
			}
			
			// apply the remaining text
			if (start < procText.length()) {				
				processString(procText.substring(start), null);
			}

			// update the background color
			setBackgroundColor(textReader.getBGColor());
			
			revalidate();
			
		} catch (Throwable t) {
			VPMPlugin.log(t);
		}
	}

	
	/**
	 * Split string into block and text. Also a block will be started if
	 * the first character is a line-break or carriage return. 
	 * @param text
	 */
	protected void processString(String text, BeehiveStyleRange range) {
		
        // Both \r and \n are delimiters, so "\r\n" yields no empty token. "a\r\nb" becomes text a,
        // a block, then text b. A trailing break adds nothing, and text made only of breaks adds
        // nothing.
        StringTokenizer t = new StringTokenizer(text, "\r\n");
        
        if (t.hasMoreTokens()) {

        	if (text.startsWith("\n") || text.startsWith("\r")) {
        		createBlock(range);
            }

            while (t.hasMoreTokens()) {
    			String tok = t.nextToken();
        		createText(tok.trim(), range);
        		if (t.hasMoreTokens()) {
            		createBlock(range);
        		}
        	}	
        }
	}
	
	
	private void createBlock(BeehiveStyleRange s) {
		BlockFlow b = new BlockFlow();
		applyStyle(s, b);
		add(b);
	}

	
	/**
	 * Text joins the last child when that child is a BlockFlow. Otherwise it is added at the top
	 * level.
	 */
	private void createText(String text, BeehiveStyleRange style) {
		
		OpaqueTextFlow txt = new OpaqueTextFlow(text);
		applyStyle(style, txt);
		
		IFigure lastBlock = 
			! getChildren().isEmpty() ?
				(IFigure)getChildren().get( getChildren().size() - 1 ) : null;

		if (lastBlock instanceof BlockFlow) {
			lastBlock.add(txt);
		}
		else {
			add(txt);
		}
	}

	
	private void applyStyle(BeehiveStyleRange style, BlockFlow block) {
		if (VPMPlugin.DEBUG_FIGURES) {
			block.setBorder(new LineBorder(FigureColors.getColor(FigureColors.BLUE)));
		}
		if (style != null) {
			Color color = style.getBackgroundColor();
			if (color != null) {
				block.setOpaque(true);
				block.setBackgroundColor(color);
			}

			// handle alignment
			int alignment = 
				style.alignment == BeehiveStyleRange.ALIGN_LEFT ?
					PositionConstants.LEFT :
						style.alignment == BeehiveStyleRange.ALIGN_CENTER ?
							PositionConstants.CENTER : PositionConstants.RIGHT;

			// set alignment
			block.setHorizontalAligment(alignment);
		}
	}
	
	private void applyStyle(BeehiveStyleRange style, TextFlow textFlow) {
		if (VPMPlugin.DEBUG_FIGURES) {
			textFlow.setBorder(new LineBorder(FigureColors.getColor(FigureColors.ORANGE_DARK)));
		}
		
		if (style != null) {
			// set forecolor
			Color color = style.getForegroundColor();
			if (color != null) {
				textFlow.setForegroundColor(color);
			}
			
			// set background
			color = style.getBackgroundColor();
			if (color != null) {
				textFlow.setOpaque(true);
				textFlow.setBackgroundColor(color);
			}
			
			// change font only if there are some font styles
			Font f = style.getFont(getFont());
			if (f != null) {
				textFlow.setFont(f);
			}	
		}
	}
	/**
	 * Styled fonts derive from this figure's font, so the current text is parsed again. A null
	 * font is ignored entirely.
	 */
	@Override
	public void setFont(Font f) {
		if (f != null) {
			super.setFont(f);
			processText(currentlyShown);
		}
	}
	
}
