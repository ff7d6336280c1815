/*
 * Handles controller resources, inheriting all behaviour from the controller element handler.
 */
package com.dralelor.studio.core.controller;

@SuppressWarnings({"rawtypes", "unchecked"})
public class CartridgeControllerResourceHandler extends CartridgeControllerElementResourceHandler 
{

}
