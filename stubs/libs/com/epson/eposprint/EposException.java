// Stand-in for the Epson ePOS-Print SDK (a device): its exception with the error codes the stand-in raises. See README.
package com.epson.eposprint;

public class EposException extends Exception {
    /**
     * Only two error codes exist here, while the SDK defines many more.
     */
    public static final int ERR_CONNECT = 1;
    public static final int ERR_ILLEGAL = 5;

    private final int errorStatus;

    public EposException(int errorStatus) {
        super("ePOS-Print error " + errorStatus);
        this.errorStatus = errorStatus;
    }

    public int getErrorStatus() {
        return errorStatus;
    }
}
