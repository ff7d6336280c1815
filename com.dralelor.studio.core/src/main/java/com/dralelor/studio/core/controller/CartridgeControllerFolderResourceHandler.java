package com.dralelor.studio.core.controller;

/**
 * The resource handler for CartridgeControllerFolder resources
 */
public class CartridgeControllerFolderResourceHandler extends CartridgeControllerElementResourceHandler {

}
