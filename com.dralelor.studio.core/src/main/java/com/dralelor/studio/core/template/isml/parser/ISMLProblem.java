/*
 * Holds one ISML validation finding: a message, an error-or-warning flag and the syntax-tree node
 * it refers to. Position, length and line are read from that node on every call rather than
 * stored. Two problems are equal when flag, start, length and message all match.
 */
package com.dralelor.studio.core.template.isml.parser;

/**
 * Representation for ISML validation problems.
 */
public class ISMLProblem implements IProblem
{

    /**
     * Source of all position data; the getters below read it each time they are called.
     */
    private final SimpleNode node;

    private final String message;

    private final boolean isError;

    /**
     * A new problem based on a given node and problem description
     * 
     * @param node The node the problem occurred on.
     * @param message The problem description.
     * @param isError <code>true</code> for an error, <code>false</code> for a warning.
     */
    ISMLProblem(final SimpleNode node, final String message, final boolean isError)
    {
        this.node = node;
        this.message = message;
        this.isError = isError;
    }

    @Override
    public String getMessage()
    {
        return this.message;
    }

    @Override
    public int getSourceLength()
    {
        // Negative node lengths are reported as 0, so callers never get a negative length.
        return this.node.getLength() > 0 ? this.node.getLength() : 0;
    }

    @Override
    public int getSourceLineNumber()
    {
        // The line comes from the node's first token, not from the start offset.
        return this.node.firstToken.beginLine;
    }

    @Override
    public int getSourceStart()
    {
        return this.node.getOffset();
    }

    @Override
    public boolean isError()
    {
        return this.isError;
    }

    @Override
    public boolean isWarning()
    {
        return !this.isError;
    }

    @Override
    public int hashCode()
    {
        // Hashes on the start offset only, which stays consistent with equals because equal
        // problems share that offset.
        return 17 * this.getSourceStart();
    }

    @Override
    public boolean equals(Object obj)
    {

        if (this == obj)
        {
            return true;
        }

        try
        {
            // Any object that is not an ISMLProblem fails this cast and the catch returns false;
            // null passes the cast but fails the null check.
            ISMLProblem problem = (ISMLProblem) obj;

            if (problem != null && problem.isError == this.isError && this.getSourceStart() == problem.getSourceStart() && this.getSourceLength() == problem.getSourceLength()
                    && this.getMessage().equals(problem.getMessage()))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (ClassCastException e)
        {
            return false;
        }

    }

    @Override
    public String toString()
    {
        return new StringBuilder().append("ISMLProblem - ").append(this.isError ? "ERROR " : "WARNING ").append(this.getMessage()).append(" at ").append(this.node)
                .toString();
    }
}
