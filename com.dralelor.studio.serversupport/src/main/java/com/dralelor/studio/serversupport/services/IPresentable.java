/*
 * Supplies a display name and a description for showing an object.
 */
package com.dralelor.studio.serversupport.services;

public interface IPresentable
{
    public String getDisplayName();

    public String getDescription();
}
