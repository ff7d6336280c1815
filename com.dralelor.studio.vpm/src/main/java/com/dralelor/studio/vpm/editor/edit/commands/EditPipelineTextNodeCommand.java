package com.dralelor.studio.vpm.editor.edit.commands;

import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTextNode;
import com.dralelor.studio.view.LocalizedString;

import org.eclipse.core.runtime.Assert;

/**
 * This command changes the text of a text node
 */
public class EditPipelineTextNodeCommand extends PipelineEditorCommand
{
  private String newText;

  private LocalizedString oldLocString;

  private CartridgePipelineTextNode textNode;

  /**
   * Changes the text of a TextNode
   * 
   * @param textNode
   *            The TextNode
   * @param newText
   *            the new Text it should get.
   */
  public EditPipelineTextNodeCommand(CartridgePipelineTextNode textNode, String newText)
  {
    super("Edit Text");
    // The node must not be null. The new text is not checked and may be null.
    Assert.isNotNull(textNode);
    this.newText = newText;
    this.textNode = textNode;
  }

  /**
   * Sets the new text and stores the old one
   * 
   * @throws BeehiveCoreException
   */
  @Override
  protected void doExecute() throws BeehiveCoreException
  {
    // The old string is captured only on the first execute, so a redo keeps the original for undo.
    if (oldLocString == null)
      oldLocString = textNode.getLocalizedString("Description");
    // A new LocalizedString is built from the current one and only its text is replaced.
    LocalizedString newLocString = new LocalizedString(textNode.getLocalizedString("Description"));
    newLocString.setText(newText);
    textNode.setLocalizedString(newLocString, "Description");
  }

  /**
   * Restores the old text
   * 
   * @throws BeehiveCoreException
   */
  @Override
  protected void doUndo() throws BeehiveCoreException
  {
    // If execute never ran, undo changes nothing.
    if (oldLocString != null)
      textNode.setLocalizedString(oldLocString, "Description");
  }

  /**
   * Returns true if not readonly
   * 
   * @see com.dralelor.studio.vpm.editor.edit.commands.PipelineEditorCommand#canExecute()
   */
  @Override
  public boolean canExecute()
  {
    return !textNode.isReadOnly();
  }
}
