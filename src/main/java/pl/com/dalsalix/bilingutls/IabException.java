/*
 * Checked exception that carries an IabResult. Every constructor ends in the (IabResult,
 * Exception) one, which uses the result's message as the exception message and keeps the result
 * for getResult.
 */
package pl.com.dalsalix.bilingutls;

public class IabException extends Exception {

	IabResult mResult;

    public IabException(IabResult r) {
        this(r, (Exception)null);
    }
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the resulting IabResult from the failed operation. */
    public IabResult getResult() { return mResult; }
	
	private static final long serialVersionUID = 1086697306263696188L;

}
