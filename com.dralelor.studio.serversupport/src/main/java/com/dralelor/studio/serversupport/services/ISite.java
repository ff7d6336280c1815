/*
 * Describes a named site, its cartridge list and its nested sub-sites.
 */
package com.dralelor.studio.serversupport.services;

public interface ISite
{
   public String getName();
   
   public String[] getCartridgeList();
   
   public ISite[] getSubSites();
}
