/*
 * Base request for drops from outside the editor, holding an untyped payload and the drop point.
 * Subclasses pass their own type id and cast the payload to the type they expect, so setData must
 * receive that type.
 */
package com.dralelor.studio.vpm.editor.edit.requests;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.Request;

public class NativeDropRequest extends Request {

    /**
     * Type used by the no-argument constructor when no subclass id is given.
     */
    public static final String ID = "$Native Drop Request";
    private Object data;
    private Point dropLocation;

    public NativeDropRequest() {
        super(ID);
    }

    /**
     * Constructor.
     * 
     * @param type
     *            type of the request
     */
    public NativeDropRequest(Object type) {
        super(type);
    }

    /**
     * @return the data
     */
    public Object getData() {
        return data;
    }

    /**
     * @param data
     *            the data to set
     */
    public void setData(Object data) {
        this.data = data;
    }

    public void setDropLocation(Point p) {
        this.dropLocation = p;
    }

    public Point getDropLocation() {
        return dropLocation;
    }

}
