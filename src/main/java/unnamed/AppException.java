/*
 * Checked exception with no message or cause, carrying only its type.
 */
package unnamed;

public final class AppException extends Exception {
    
    private static final long serialVersionUID = 7_234_796_519_009_099_506L;

    public AppException() {
        super();
    }

}
