package com.dralelor.studio.view.action;

/**
 * This interface simply marks actions usable in the menu bar of a view.
 * 
 */
public interface IViewMenu {
    
}
