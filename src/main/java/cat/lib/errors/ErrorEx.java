/*
 * Records the first failure of a chain of library calls, so later steps can check getError and
 * skip their work without overwriting the cause.
 */
package cat.lib.errors;

/**
 * Error holder handed through the library calls. getError is null while no error was set, and the
 * code of the first error set afterwards; its detail lines are kept beside it.
 */
public class ErrorEx
{
	private String error = null;
	private String[] details = null;
	
	public String getError()
	{
		return error;
	}
	
	public void setError(String error, String... details)
	{
		// Later errors are dropped until clearErrors is called.
		if (this.error == null)
		{
			this.error = error;
			this.details = details;
		}
	}
	
	public void clearErrors()
	{
		error = null;
		details = null;
	}
	
	public String toString()
	{
		return error == null ? "" : error + (details == null ? "" : " " + String.join(", ", details));
	}
}
