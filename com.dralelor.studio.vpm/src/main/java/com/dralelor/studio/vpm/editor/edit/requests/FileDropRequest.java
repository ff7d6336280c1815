/*
 * Drop request typed by its own id whose payload is read back as an array of file name strings.
 */
package com.dralelor.studio.vpm.editor.edit.requests;

public class FileDropRequest extends NativeDropRequest {

    public static final String FILE_DROP_REQUEST_ID = "fileDropRequest";

    public FileDropRequest() {
        super(FILE_DROP_REQUEST_ID);
    }

    public String[] getFileNames(){
        return (String[])getData();
    }
}
