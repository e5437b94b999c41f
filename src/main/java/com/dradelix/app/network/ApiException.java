/*
 * Exception that wraps a cause along with a numeric code, a details string and a message for
 * display. The code can only be set through a constructor, while details and the display message
 * are filled in afterwards with setters. toString prints all three values.
 */
package com.dradelix.app.network;

public class ApiException extends Exception
{
	private int code;
	private String displayMessage;
	private String details;

	public String getDetails()
	{
		return details;
	}

	public void setDetails(String details)
	{
		this.details = details;
	}

	@Override
	public String toString()
	{
		return "ApiException{" +
				"code=" + code +
				", displayMessage='" + displayMessage + '\'' +
				", details='" + details + '\'' +
				'}';
	}

	public ApiException(Throwable throwable, int code)
	{
		super(throwable);
		this.code = code;
	}

	/**
	 * This constructor leaves code at its int default of 0, the same value the mapper gives HTTP
	 * errors.
	 */
	public ApiException(Throwable throwable)
	{
		super(throwable);
	}

	public void setDisplayMessage(String displayMessage)
	{
		this.displayMessage = displayMessage;
	}

	public String getDisplayMessage()
	{
		return displayMessage;
	}


}
