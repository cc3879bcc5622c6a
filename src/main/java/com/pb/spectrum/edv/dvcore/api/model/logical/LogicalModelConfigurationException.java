package com.pb.spectrum.edv.dvcore.api.model.logical;

/**
 * Provides the error raised when a logical model can't be configured, with its error code.
 */
public class LogicalModelConfigurationException extends Exception {

    /**
     * This holds the name() of a LogicalModelErrorCodes constant, which the tests compare against.
     */
    private final String errorCode;

    public LogicalModelConfigurationException(final String errorCode, final String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
