/*
 * Reader base whose subclasses supply only the single-character read; bulk reads and getString are
 * built by calling it until it returns -1.
 */
package com.dralelor.studio.view.htmlpresentation.reader;

import java.io.IOException;
import java.io.Reader;

public abstract class SingleCharReader extends Reader {
	@Override
	public abstract int read() throws IOException;

	@Override
	public int read(char cbuf[], int off, int len) throws IOException {
		// A short count is returned when input ends mid-buffer, e.g. len 5 with 3 chars left
		// returns 3.
		for (int i = off; i < off +len; i++) {
			int c = read();
			if( c == -1){
				if(i == off ){
					return -1; // end reached, nothing in this round
				}else{
					return i - off; // return how far we got
				}
			} else{
				cbuf[i] = (char)c;
			}
		}
		return len;
	}

	@Override
	public boolean ready() throws IOException {
		return true;
	}

	/**
	 * Read whole content into String
	 */
	public String getString() throws IOException {
		StringBuffer sf = new StringBuffer();
		int c = -1;
		while ((c = read()) != -1) {
			sf.append((char) c);
		}
		return sf.toString();
	}
}
