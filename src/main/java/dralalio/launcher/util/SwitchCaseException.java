/*
 * Unchecked exception for an unhandled switch value; the message names it, so case 7 reads "switch
 * default type error: case 7".
 */
package dralalio.launcher.util;

/**
 * Used in default case of switch conditions.
 */
public class SwitchCaseException extends RuntimeException {

    private final String caseValue;

    public SwitchCaseException(int caseValue) {
        this.caseValue = Integer.toString(caseValue);
    }

    @Override
    public String getMessage() {
        return "switch default type error: case " + caseValue;
    }
}
