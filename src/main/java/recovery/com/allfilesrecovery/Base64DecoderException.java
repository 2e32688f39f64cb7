/*
 * Checked exception that carries only a message string.
 */
package recovery.com.allfilesrecovery;

public class Base64DecoderException extends Exception {
    private static final long serialVersionUID = 1;

    public Base64DecoderException(String s) {
        super(s);
    }
}
