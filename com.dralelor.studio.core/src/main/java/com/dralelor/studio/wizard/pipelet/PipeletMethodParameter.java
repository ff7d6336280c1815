/*
 * Models one parameter of a pipelet method and keeps a matching pipelet property in line with how
 * the parameter's value is to be produced. The status picks one of five generation options, and
 * canUseMapping tells which fit the parameter: in-parameters of primitive or String type allow
 * more. The constructor and the setters for status, access name and constant all rerun
 * prepareProperty. That method creates, reshapes or removes the property and its dictionary access
 * context inside one element change on the pipelet. The type name is a JDT signature, turned into
 * readable names with wrapper types for primitives.
 */
package com.dralelor.studio.wizard.pipelet;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;
import com.dralelor.studio.core.pipelet.java.DictionaryAccessCreationContext;
import com.dralelor.studio.util.JavaTools;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.views.properties.IPropertySource;

public class PipeletMethodParameter extends PlatformObject {

	/** The generation option - generate/use dictionary access.*/
	public static final int GENERATION_DICTIONARY = 1;
	/** The generation option - do not generate anything.*/
	public static final int GENERATION_DO_NOT = 2;
	/** The generation option - use a configuration parameter directly.*/
	public static final int GENERATION_CONFIG_PARAMETER = 3;
	/** The generation option - use from string conversion method.*/
	public static final int GENERATION_FROM_STRING = 4;
	/** The generation option - use a constant value.*/
	public static final int GENERATION_CONSTANT = 5;
	
	private CartridgePipelet pipelet;
	private String name;
	private String typeName;
	private boolean isInParameter;
	private String dictAccessName;
	private int status;
	private String constant;
	private CartridgePipeletProperty pipeletProperty;
	
	/**
	 * Created on first request in getAdapter and reused afterwards.
	 */
	IPropertySource propertySource;
	
	public PipeletMethodParameter(CartridgePipelet pipelet, String name, String typeName, boolean isInParameter) {
		this.pipelet = pipelet;
		this.name = name;
		this.typeName = typeName;
		this.isInParameter = isInParameter;
		// New parameters start with dictionary access, so the constructor's prepareProperty
		// creates a property.
		this.status = GENERATION_DICTIONARY;
		
		prepareProperty();
	}
	
	public boolean canUseMapping(int generation) {
		switch (generation) {
		   case GENERATION_DICTIONARY:
			   return true;
		   case GENERATION_DO_NOT:
			   return true;
		   case GENERATION_CONFIG_PARAMETER:
			   return canUseConfigParameter();
		   case GENERATION_FROM_STRING:
			   return canUseFromString();
		   case GENERATION_CONSTANT:
			   return canUseConstant();
		   default:
			   return false;
		}	
	}
	
	public boolean canUseConfigParameter() {
		// typeName is a signature. "Ljava.lang.String;" prints as "java.lang.String" and
		// qualifies, while the unresolved "QString;" prints as "String" and does not.
		return (isInParameter && (isPrimitive() || (Signature.toString(typeName).equals("java.lang.String")))); //$NON-NLS-1$
	}
	
	public boolean canUseConstant() {
		return (isInParameter && (isPrimitive() || (Signature.toString(typeName).equals("java.lang.String")))); //$NON-NLS-1$
	}
	
	public boolean canUseFromString() {
		return (isInParameter && isPrimitive());
	}
	
	protected void prepareProperty() {
		pipelet.startBeehiveElementChange();
		try {
			// Do-not-generate and constant options need no property. An existing one is removed
			// from the pipelet and forgotten, so a later status change creates a fresh one.
			if (GENERATION_DO_NOT == getStatus() || GENERATION_CONSTANT == getStatus()) {
				if (pipeletProperty != null) {
					pipelet.removeProperty(pipeletProperty);
					pipeletProperty = null;
				}
				return;
			}
			String group;
			// The group is "config" for a configuration parameter, otherwise "dictionary-in" or
			// "dictionary-out".
			if (GENERATION_CONFIG_PARAMETER == getStatus()) {
				group = "config"; //$NON-NLS-1$
			}
			else {
				String inOut = isInParameter ? "in" : "out"; //$NON-NLS-1$ //$NON-NLS-2$
				group = "dictionary-" + inOut; //$NON-NLS-1$
			}
			// The required or guaranteed flag is set only when the property is first created.
			// Later updates only regroup, rekey and retype it.
			if (pipeletProperty == null) {
				pipeletProperty = pipelet.createProperty(group, true);
				if (isInParameter) {
					pipeletProperty.setInputRequired(true);
				} 
				else {
					pipeletProperty.setOutputGuaranteed(true);
				}
				
			}
			DictionaryAccessCreationContext result = DictionaryAccessCreationContext.getAccessCreationContext(pipeletProperty);
			pipeletProperty.setPropertyGroup(group);
			// An explicitly set access name wins over the parameter name as the key.
			pipeletProperty.setPropertyKey(dictAccessName != null ? dictAccessName : name);
			
			// For from-string, the property is typed as String and the context is told to parse it
			// into the readable type. Other options clear that parse target.
			if (GENERATION_FROM_STRING != getStatus()) {
				pipeletProperty.setPropertyClass(getReadableTypeName());
				result.setParseStringToType(null);
			}
			else {
				pipeletProperty.setPropertyClass("java.lang.String"); //$NON-NLS-1$
				result.setParseStringToType(getReadableTypeName());
			}
			
			// Out-parameters get no dictionary access. Their value comes from a local variable
			// named "result" of the parameter's printed type.
			result.setDoNotCreate(!isInParameter);
			if (!isInParameter) {
				result.setLocalVarName("result"); //$NON-NLS-1$
				result.setLocalVarType(Signature.toString(typeName));
			}
			result.applyDefault();
		}
		catch (CoreException e) {
			// A CoreException is only logged, so the property may be left partly updated; the
			// finally block still ends the change.
			BeehivePlugin.log(e);
		}
		finally {
			pipelet.finishBeehiveElementChange();
		}
	}
	
	public int getArrayCount() {
		// Counts the array dimensions of the signature, e.g. "[[I" gives 2.
		return Signature.getArrayCount(typeName);
	}
	
	/**
	 * Only in-parameters have dictionary access.
	 * @return
	 */
	public boolean isInParameter() {
		return isInParameter;
	}
	
	public String getName() {
		return name;
	}
	
	/** 
	 * Returns the element type (if it was an array) if it is primitive then puts the wrapper for it.
	 * @return
	 * @throws JavaModelException
	 */
	public IType getType() throws JavaModelException {
		// Array dimensions are stripped, and a primitive is looked up by its wrapper name.
		// findType may return null.
		String typeName = Signature.toString(Signature.getElementType(this.typeName));
		if (isPrimitive()) {
			typeName = JavaTools.getWrapperTypeName(Signature.getElementType(this.typeName));
		}
		return pipelet.getJavaProject().findType(typeName);
	}
	
	public String getTypeName() {
		return typeName;
	}
	
	public String getReadableTypeName() {
		if (isPrimitive()) {
			String result = JavaTools.getWrapperTypeName(Signature.getElementType(typeName));
			// Adds one "[]" per array dimension of the signature to the wrapper name.
			for (int i=0;i<getArrayCount();i++) {
				result += "[]"; //$NON-NLS-1$
			}
			return result;
		}
		return Signature.toString(typeName);
	}
	
	public boolean isPrimitive() {
		// A parameter counts as primitive whenever JavaTools returns a wrapper name for its full
		// signature.
		if (JavaTools.getWrapperTypeName(typeName) != null) {
			return true;
		}
		return false;
	}
	
	public String getDictAccessName() {
		// Without a property (do-not-generate or constant), the parameter name is returned even if
		// an access name was set.
		return getPipeletProperty() != null ? getPipeletProperty().getKey() : name;
	}
	
	public void setDictAccessName(String dictAccessName) {
		this.dictAccessName = dictAccessName;
		prepareProperty();
	}
	
	public int getStatus() {
		return status;
	}
	
	public void setStatus(int status) {
		this.status = status;
		prepareProperty();
	}
	
	@Override
	public Object getAdapter(Class adapter) {
		if (adapter == IWorkbenchAdapter.class) {
			return PipeletMethodParameterWorkbenchAdapter.workbenchAdapter;
		}
		if (adapter == IPropertySource.class) {
			if (propertySource == null) {
				propertySource = new PipeletMethodParameterPropertySourceAdapter(this);
			}
			return propertySource;
		}
        return super.getAdapter(adapter);
	}

	public CartridgePipeletProperty getPipeletProperty() {
		return pipeletProperty;
	}
	
	public String getConstantValue() {
		// An unset constant reads as the empty string.
		return constant != null ? constant : ""; //$NON-NLS-1$
	}
	
	public void setConstantValue(String value) {
		this.constant = value;
		prepareProperty();
	}
}
