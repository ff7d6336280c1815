package com.dralelor.studio.wst.extension.tags;

/**
 * Shared by isif and iselseif; always required and always an expression.
 */
public class Condition extends AbstractAttr {
	@Override
	public String getName() {
		return "condition";
	}

	@Override
	public Type getType() {
		return Type.EXPRESSION;
	}

	@Override
	public boolean isRequired(){
		return true;
	}
}
