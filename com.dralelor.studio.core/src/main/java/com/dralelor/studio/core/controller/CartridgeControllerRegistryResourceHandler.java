/*
 * Handles resources of the controller registry, inheriting all behaviour from the folder handler.
 */
package com.dralelor.studio.core.controller;

@SuppressWarnings({"rawtypes", "unchecked"})
public class CartridgeControllerRegistryResourceHandler extends CartridgeControllerFolderResourceHandler 
{

}
