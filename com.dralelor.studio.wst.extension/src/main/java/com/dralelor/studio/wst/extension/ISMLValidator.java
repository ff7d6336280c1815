/*
 * Checks ISML templates by parsing them into a syntax tree and turning each problem on its nodes
 * into a validation message. It serves two callers. The batch validator reads the workspace files
 * named in the validation context. The editor's as-you-type validation reads the text of the
 * document given to connect, which is held in fDocument until disconnect or cleanup. Both paths
 * end in validate(InputStream, IResource, IReporter).
 */
package com.dralelor.studio.wst.extension;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.template.isml.parser.ASTISML;
import com.dralelor.studio.core.template.isml.parser.IProblem;
import com.dralelor.studio.core.template.isml.parser.ISML2AST;
import com.dralelor.studio.core.template.isml.parser.ISMLASTVisitor;
import com.dralelor.studio.core.template.isml.parser.SimpleNode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.wst.sse.ui.internal.reconcile.validator.ISourceValidator;
import org.eclipse.wst.validation.internal.core.Message;
import org.eclipse.wst.validation.internal.core.ValidationException;
import org.eclipse.wst.validation.internal.provisional.core.IMessage;
import org.eclipse.wst.validation.internal.provisional.core.IReporter;
import org.eclipse.wst.validation.internal.provisional.core.IValidationContext;
import org.eclipse.wst.validation.internal.provisional.core.IValidator;

public class ISMLValidator implements ISourceValidator, IValidator
{
  /**
   * Set by connect; while it is null the editor-side validate does nothing.
   */
  IDocument fDocument = null;

  public ISMLValidator()
  {
    super();
  }

  public void cleanup(IReporter reporter)
  {
    fDocument = null;
  }

  /**
   * Validates the ISML files the context names (workspace paths) and reports their problems on
   * the files.
   */
  public void validate(IValidationContext helper, IReporter reporter)
    throws ValidationException
  {
    String[] uris = helper.getURIs();
    // Cancelling the reporter stops the loop before the next file.
    for (int i = 0; i < uris.length && !reporter.isCancelled(); i++)
    {
      IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(uris[i]));
      // A file that no longer exists is skipped, and its earlier messages are left in place.
      if (file.exists())
      {
        // Old messages are removed before the file is parsed again, so each run replaces the
        // file's messages instead of adding to them.
        reporter.removeAllMessages(this, file);
        try
        {
          InputStream in = file.getContents();
          try
          {
            validate(in, file, reporter);
          }
          finally
          {
            // Closing in finally releases the stream also when parsing throws.
            in.close();
          }
        }
        catch (CoreException e)
        {
          // A file that cannot be read is logged, and the loop goes on with the next one.
          BeehivePlugin.getLogger().log(e);
        }
        catch (IOException e)
        {
          BeehivePlugin.getLogger().log(e);
        }
      }
    }
  }

  /**
   * Parses the template and reports every problem of its syntax tree, the parser's errors and
   * the attribute rules ASTNodeChecker checks, at its position in the template.
   */
  protected void validate(InputStream in, IResource target, final IReporter reporter)
    throws IOException
  {
    ASTISML ast = new ISML2AST(new NullProgressMonitor(), in).ast();
    final IResource targetObject = target;
    ast.jjtAccept(new ISMLASTVisitor()
    {
      @Override
      protected void defaultVisit(SimpleNode node, Object data)
      {
        IProblem problem = node.getProblem();
        if (problem != null)
        {
          // Error maps to high, warning to normal and anything else to low severity.
          int severity = problem.isError() ? IMessage.HIGH_SEVERITY : problem.isWarning() ? IMessage.NORMAL_SEVERITY : IMessage.LOW_SEVERITY;
          LocalizedMessage message = new LocalizedMessage(severity, problem.getMessage(), targetObject);
          message.setOffset(problem.getSourceStart());
          message.setLength(problem.getSourceLength());
          message.setLineNo(problem.getSourceLineNumber());
          reporter.addMessage(ISMLValidator.this, message);
        }
      }
    }, null);
  }

  public void connect(IDocument document)
  {
    fDocument = document;
  }

  public void disconnect(IDocument document)
  {
    fDocument = null;
  }

  /**
   * Validates the whole connected document (the validator runs with scope total), so the
   * region is not looked at.
   */
  public void validate(IRegion dirtyRegion, IValidationContext helper,
    IReporter reporter)
  {
    if (fDocument == null)
    {
      return;
    }
    try
    {
      // The editor text is handed over as UTF-8 bytes with a null target, so these messages are
      // tied to no resource.
      validate(new ByteArrayInputStream(fDocument.get().getBytes(StandardCharsets.UTF_8)), null, reporter);
    }
    catch (IOException e)
    {
      BeehivePlugin.getLogger().log(e);
    }
  }
  /**
   * Message whose text is a fixed string rather than a bundle lookup. Every getText variant
   * returns it and ignores locale and class loader.
   */
  protected class LocalizedMessage extends Message
  {
	public LocalizedMessage(int sev, String messageText)
	  {
	    // The cast to Object selects the general constructor rather than the IResource one.
	    this(sev, messageText, (Object)null);
	  }
	  public LocalizedMessage(int sev, String messageText, IResource targetObject)
	  {
	    this(sev, messageText, (Object)targetObject);
	  }
	  public LocalizedMessage(int sev, String messageText, Object targetObject)
	  {
	    super(null, sev, null);
	    setLocalizedMessage(messageText);
	    setTargetObject(targetObject);
	  }
	  public void setLocalizedMessage(String message)
	  {
	    _message = message;
	  }
	  public String getLocalizedMessage()
	  {
	    return _message;
	  }
	  public String getText()
	  {
	    return getLocalizedMessage();
	  }
	  public String getText(ClassLoader cl) {
	    return getLocalizedMessage();
	  }
	  public String getText(Locale locale) {
	    return getLocalizedMessage();
	  }
	  public String getText(Locale locale, ClassLoader cl) {
	    return getLocalizedMessage();
	  }

	  private String _message = null;
	}
 }
