/*
 * Holds per-pipelet settings for generating a pipelet method: the target method, its parameters
 * and a bit set of exception handling options. getOptions caches one instance in a custom property
 * of the pipelet, so repeated calls for the same pipelet share state until dispose clears that
 * property.
 */
package com.dralelor.studio.core.pipelet.java;

import com.dralelor.studio.core.pipelet.CartridgePipelet;

import java.util.Collection;

import org.eclipse.jdt.core.IMethod;

public class PipeletMethodGenerationOptions {

	/**
	 * Bit flags combined in status; 4 and 8 do not overlap, so both can be on at once.
	 */
	public static final int EXCEPTION_HANDLING_RETHROW = 4;
	public static final int EXCEPTION_HANDLING_ERROR_EXIT = 8;

	private static final String CUSTOM_PROPERTY_METHOD_GENERATION_OPTIONS = "methodGenerationOptions";

	private CartridgePipelet pipelet;
	private IMethod method;
	private Collection parameters;
	
	private int status;

	public static PipeletMethodGenerationOptions getOptions(CartridgePipelet pipelet) {
		// The first call creates and stores the options; later calls return the stored object.
		PipeletMethodGenerationOptions options = (PipeletMethodGenerationOptions) pipelet.getProperty(CUSTOM_PROPERTY_METHOD_GENERATION_OPTIONS);
        if (options == null)
        {
            options = new PipeletMethodGenerationOptions(pipelet);
    		pipelet.setProperty(CUSTOM_PROPERTY_METHOD_GENERATION_OPTIONS, options);
        }
		return options;
	}
	
    public void dispose()
    {
        pipelet.setProperty(CUSTOM_PROPERTY_METHOD_GENERATION_OPTIONS, null);
    }
    
	private PipeletMethodGenerationOptions(CartridgePipelet pipelet) {
        this.pipelet = pipelet;
	}
	
	public IMethod getMethod() {
		return method;
	}
	
	public void setMethod(IMethod method) {
		this.method = method;
	}
	
	public Collection getParameters() {
		return parameters;
	}
	
	public void setParameters(Collection parameters) {
		this.parameters = parameters;
	}
	
	/**
	 * True if any of the given bits is set, e.g. hasStatus(EXCEPTION_HANDLING_RETHROW |
	 * EXCEPTION_HANDLING_ERROR_EXIT) is true when only EXCEPTION_HANDLING_ERROR_EXIT is on.
	 */
	public boolean hasStatus(int status) {
		return (this.status & status) != 0;
	}
	
	/**
	 * Sets or clears the given bits and leaves the others untouched; e.g. with status 12,
	 * setStatus(4, false) gives 12 & ~4 = 8.
	 */
	public void setStatus(int status, boolean on) {
		if (on) {
			this.status |= status;
		}
		else {
			this.status &= ~status;
		}
	}
}
