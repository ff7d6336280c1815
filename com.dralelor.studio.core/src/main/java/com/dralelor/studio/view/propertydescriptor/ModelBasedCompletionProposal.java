/*
 * Turns any model object into a content assist proposal. The display string and image come from
 * the given label provider, or from AdapterTool when there is none, and the text inserted defaults
 * to that display string unless an explicit replacement string is supplied. Applying it replaces
 * replacementLength characters at the replacement offset and puts the caret right after the
 * inserted text. The shorter constructors funnel into the five-argument one, filling in a zero
 * length, meaning pure insertion, or a null replacement string where none is given.
 */
package com.dralelor.studio.view.propertydescriptor;

import com.dralelor.studio.core.common.AdapterTool;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * Completion proposal adaption being able to create completion proposals based
 * on a given model Object. It is working similar like the {@link ILabelProvider}.
 * 
 * 
 */
public class ModelBasedCompletionProposal implements ICompletionProposal{

	private final Object model;
	private final ILabelProvider labelProvider;
	private final int offset;
	private final int replacementLength;
	
	//keep default relevance
	private int relevance=50;
	
	//holds optional alternative text 
	private String replacementString;
	
	public ModelBasedCompletionProposal (Object model, int replacementOffset, ILabelProvider labelProvider) {
		this(model,replacementOffset,labelProvider,0);
	}
	
	public ModelBasedCompletionProposal (Object model, int replacementOffset, ILabelProvider labelProvider, int replacementLength) {
		this(model,replacementOffset,labelProvider,null,replacementLength);
	}
	
	public ModelBasedCompletionProposal (Object model, int replacementOffset, ILabelProvider labelProvider, String replacementString) {
		this(model,replacementOffset,labelProvider,replacementString,0);
	}

	public ModelBasedCompletionProposal (Object model, int replacementOffset, ILabelProvider labelProvider, String replacementString, int replacementLength) {
		this.model=model;
		this.offset=replacementOffset;
		this.labelProvider=labelProvider;
		this.replacementString=replacementString;
		// Negative lengths are clamped, e.g. -3 becomes 0, so the proposal then only inserts.
		this.replacementLength=(replacementLength>0)?replacementLength:0;
	}
	
	/* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.ICompletionProposal#apply(org.eclipse.jface.text.IDocument)
     */
    public void apply(IDocument document) {
        try {
        	// A range outside the document leaves it unchanged, with no error reported.
        	document.replace(getReplacementStartOffset(), getReplacementLength(), getReplacementString());
        } catch (BadLocationException x) {
            // ignore
        }
    }
    
    /* (non-Javadoc)
    * @see org.eclipse.jface.text.contentassist.ICompletionProposal#getSelection(org.eclipse.jface.text.IDocument)
    */
    public Point getSelection(IDocument document) {
        // Caret after the inserted text with nothing selected: offset 0 and 'java.util.List' give
        // position 14.
        return new Point(getReplacementStartOffset() + getReplacementString().length(), 0);        
    }
	
	/* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.ICompletionProposal#getAdditionalProposalInfo()
     */
    public String getAdditionalProposalInfo() {
    	// Extra proposal info is the model's description as supplied by AdapterTool.
    	return AdapterTool.getDescription(getModel());
    }
    
  
    public String getDisplayString(){
    	// Without a label provider the model's adapter label is used.
    	return labelProvider!=null?labelProvider.getText(getModel()):AdapterTool.getLabel(getModel());
    }
    
  
    public Image getImage(){
    	return labelProvider!=null?labelProvider.getImage(getModel()):null;
    }
    
    public IContextInformation getContextInformation() {
        return null;
    }
    
    protected Object getModel(){
    	return model;
    }
    
    protected ILabelProvider getLabelProvider(){
    	return this.labelProvider;
    }
    
    protected String getReplacementString(){
    	// Without an explicit replacement the visible label itself is inserted.
    	return replacementString!=null?replacementString:getDisplayString();
    }

    protected int getReplacementStartOffset(){
        return offset;
    }
    
    protected int getReplacementLength(){
    	return replacementLength;
    } 
    

    protected int getRelevance(){
    	return relevance;
    }
    
    protected void setRelevance(int relevance){
    	this.relevance=relevance;
    }
    
    
    
    
    
   
}
