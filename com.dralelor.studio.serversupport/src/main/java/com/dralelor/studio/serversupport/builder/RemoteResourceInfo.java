package com.dralelor.studio.serversupport.builder;

/**
 * Describes one resource of a WebDAV listing: its path relative to the listed directory, its
 * length, the MD5 checksum the server reports and whether it is a collection.
 */
public class RemoteResourceInfo
{
	private String path;
	private long length;
	private String md5;
	private boolean collection;

	public RemoteResourceInfo()
	{
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public long getLength()
	{
		return length;
	}

	public void setLength(long length)
	{
		this.length = length;
	}

	/**
	 * @return the checksum reported by the server, or null if it sent none
	 */
	public String getMd5()
	{
		return md5;
	}

	public void setMd5(String md5)
	{
		this.md5 = md5;
	}

	public boolean isCollection()
	{
		return collection;
	}

	public void setCollection(boolean collection)
	{
		this.collection = collection;
	}
}
