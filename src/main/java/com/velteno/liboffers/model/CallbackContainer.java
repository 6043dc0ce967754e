package com.velteno.liboffers.model;

/**
 * Carries the outcome of a call back to its caller: success, the result, or the reason it failed.
 */
public class CallbackContainer<T>
{
	private boolean success;
	private T result;
	private String reason;

	public boolean getSuccess()
	{
		return success;
	}

	public void setSuccess( final boolean success )
	{
		this.success = success;
	}

	public T getResult()
	{
		return result;
	}

	public void setResult( final T result )
	{
		this.result = result;
	}

	public String getReason()
	{
		return reason;
	}

	public void setReason( final String reason )
	{
		this.reason = reason;
	}
}
