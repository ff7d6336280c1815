/*
 * Drop request typed by its own id whose payload is read back as a single text string.
 */
package com.dralelor.studio.vpm.editor.edit.requests;

public class TextDropRequest extends NativeDropRequest {

    public static final String TEXT_DROP_REQUEST_ID = "textDropRequest";

    public TextDropRequest() {
        super(TEXT_DROP_REQUEST_ID);
    }

    public String getText(){
        return (String) getData();
    }

}
