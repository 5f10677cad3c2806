/*
 * Checked exception for failed downloads, tagged with one of three integer type codes; wrapping
 * another exception always sets the code to SERVICE_EXCEPTION.
 */
package uk.brabeto.hayfever.exceptions;

public class DownloadException extends Exception {
	public static final int XML_MISFORMAT = 1;
	public static final int NETWORK_ERROR = 2;
	public static final int SERVICE_EXCEPTION = 3;
	private static final long serialVersionUID = 1882311204533812969L;
	
	private int type;
	
	public DownloadException(int _type)
	{
		type = _type;
	}
	
	public DownloadException(Exception parent)
	{
		super(parent);
		type = SERVICE_EXCEPTION;
	}
	
	public int getType()
	{
		return type;
	}
}
