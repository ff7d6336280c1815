package com.dralelor.studio.core.template.isml.parser;

import java.util.ArrayList;
import java.util.List;

/* JJTree state. */
class JJTISML2ASTState
{
    /**
     * nodes is the node stack and sp mirrors its size. mk is the stack height where the current
     * scope begins, and marks holds the mk of each enclosing scope.
     */
    private List nodes = new ArrayList();

    private List marks = new ArrayList();

    private int sp = 0; // number of nodes on stack

    private int mk = 0; // current mark

    private boolean node_created;

    boolean nodeCreated()
    {
        return this.node_created;
    }

    void reset()
    {
        this.nodes.clear();
        this.marks.clear();
        this.sp = 0;
        this.mk = 0;
    }

    Node rootNode()
    {
        // The root is the bottom of the stack, so this is only meaningful after the outermost
        // scope has closed.
        return (Node) this.nodes.get(0);
    }

    /*
     * Push a node onto the top of the node stack.
     */

    void pushNode(Node n)
    {
        this.nodes.add(n);
        this.sp++;
    }

    /*
     * Returns the node on the top of the stack, and remove it from the stack.
     */

    Node popNode()
    {
        // Popping below the current mark means this scope's start has been consumed, so the
        // enclosing mark is restored.
        if (--this.sp < this.mk)
        {
            this.mk = ((Integer) this.marks.remove(this.marks.size() - 1)).intValue();
        }
        return (Node) this.nodes.remove(this.nodes.size() - 1);
    }

    /*
     * Returns the node currently on the top of the stack.
     */

    Node peekNode()
    {
        return (Node) this.nodes.get(this.nodes.size() - 1);
    }

    /*
     * Returns the number of children on the stack in the current node scope.
     */

    int nodeArity()
    {
        return this.sp - this.mk;
    }

    void clearNodeScope(Node n)
    {
        // Discards everything pushed since the scope opened, then restores the enclosing mark. n
        // itself is not used.
        while (this.sp > this.mk)
        {
            popNode();
        }
        this.mk = ((Integer) this.marks.remove(this.marks.size() - 1)).intValue();
    }

    void openNodeScope(Node n)
    {
        // Saves the enclosing mark. The new scope starts at the current stack height.
        this.marks.add(new Integer(this.mk));
        this.mk = this.sp;
        n.jjtOpen();
    }

    /*
     * A definite node is constructed from a specified number of children. That number of nodes are popped from the stack and made the children of the definite node. Then the definite
     * node is pushed on to the stack.
     */

    void closeNodeScope(Node n, int num)
    {
        // The mark is restored before popping. Children come off the top and are assigned indices
        // from num-1 down to 0, so they keep push order. Example: with A, B, C pushed and num 3, C
        // gets index 2 and A gets index 0.
        this.mk = ((Integer) this.marks.remove(this.marks.size() - 1)).intValue();
        while (num-- > 0)
        {
            Node c = popNode();
            c.jjtSetParent(n);
            n.jjtAddChild(c, num);
        }
        n.jjtClose();
        pushNode(n);
        this.node_created = true;
    }

    /*
     * A conditional node is constructed if its condition is true. All the nodes that have been pushed since the node was opened are made children of the conditional node, which is then
     * pushed on to the stack. If the condition is false the node is not constructed and they are left on the stack.
     */

    void closeNodeScope(Node n, boolean condition)
    {
        if (condition)
        {
            int a = nodeArity();
            this.mk = ((Integer) this.marks.remove(this.marks.size() - 1)).intValue();
            while (a-- > 0)
            {
                Node c = popNode();
                c.jjtSetParent(n);
                n.jjtAddChild(c, a);
            }
            n.jjtClose();
            pushNode(n);
            this.node_created = true;
        }
        else
        {
            // On a false condition the scope's nodes stay on the stack and belong to the enclosing
            // scope.
            this.mk = ((Integer) this.marks.remove(this.marks.size() - 1)).intValue();
            this.node_created = false;
        }
    }
}
