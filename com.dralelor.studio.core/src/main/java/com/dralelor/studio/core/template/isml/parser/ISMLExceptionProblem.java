/*
 * Reports a parser error recorded on a syntax tree node as an error-level IProblem. The message
 * comes from the node's parserError, and the position comes from the node's offset, length and
 * first token. Two instances are equal when their start, length and message all match.
 */
package com.dralelor.studio.core.template.isml.parser;

public class ISMLExceptionProblem implements IProblem
  {

  private final SimpleNode node;
  
  ISMLExceptionProblem(SimpleNode nodeIn)
    {
    this.node = nodeIn;
    }

  @Override
  public String getMessage ()
    {
    // Requires node.parserError to be set. When the error has a cause, the result takes the form
    // "<message>(<cause message>)".
    if(this.node.parserError.getCause() != null)
      {
      return this.node.parserError.getLocalizedMessage() + "(" + this.node.parserError.getCause().getLocalizedMessage() + ")";
      }
    return this.node.parserError.getLocalizedMessage();
    }

  @Override
  public int getSourceLength ()
    {
    return this.node.getLength();
    }

  @Override
  public int getSourceLineNumber ()
    {
    return this.node.firstToken.beginLine;
    }

  @Override
  public int getSourceStart ()
    {
    return this.node.getOffset();
    }

  @Override
  public boolean isError ()
    {
    return true;
    }

  @Override
  public boolean isWarning ()
    {
    return false;
    }

  @Override
  public int hashCode ()
    {
    final int prime = 31;
    // Uses only the start offset, so problems that are equal always share a hash code.
    return prime * getSourceStart();
    }

  @Override
  public boolean equals (Object obj)
    {
    if (this == obj)
      {
      return true;
      }  
    if (obj == null)
      {
      return false;
      }
    try
      {
      ISMLExceptionProblem other = (ISMLExceptionProblem) obj;
      if(this.getSourceStart() != other.getSourceStart() || this.getSourceLength() != other.getSourceLength() || !this.getMessage().equals(other.getMessage()))
        {
        return false;
        }
      return true;
      }
    catch (ClassCastException e)
      {
      return false;
      }
    
    }

  @Override
  public String toString ()
    {
    return "ISMLExceptionProblem - " + getMessage() + " at " + this.node;
    }

  }
