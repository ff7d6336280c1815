package com.dralelor.studio.serversupport.services;

public interface IStudioService extends IRemoteService
{
    /**
     * Name to pass to IRemoteBeehiveServerInstance.getService to obtain this service.
     */
    public static final String STUDIO_SERVICE = "StudioService";

    /**
     * Gets the sites for the specified dralelor server
     * 
     * @return Array of ISite objects
     */
    public ISite[] getSites() throws ServiceException;

    /**
     * Gets the names of all cartridges in the correct order for the specified open site alias, excluding system cartridges
     * 
     * @return An array of cartridge names
     */
    public String[] getCartridgeList(String siteName) throws ServiceException;
    
    /**
     * Returns the API version the server reports for the given site.
     */
    public String getAPIVersionNumber(String siteName) throws ServiceException;
}
