/*
 * Lists each error code with its message text; the test expects an exception's code to equal the
 * constant's name().
 */
package com.pb.spectrum.edv.dvcore.api.model.logical;

/**
 * Provides the error codes of logical model configuration, each with its detail.
 */
public enum LogicalModelErrorCodes {

    /**
     * Per the test, Sales_2 passes, while an empty name, 2Sales and Sales 2 fail.
     */
    SDF_CFG_LM_VALIDATION_ERROR("A logical model name starts with a letter and holds only letters, digits and '_'."),
    SDF_CFG_LM_ALREADY_EXISTS("A logical model with this name already exists."),
    SDF_CFG_LM_NOT_FOUND("Logical model %s was not found."),
    SDF_CFG_LM_ACCESS_DENIED_CREATE("Access denied: no permission to create a logical model."),
    SDF_CFG_LM_ACCESS_DENIED_READ("Access denied: no permission to read logical model %s."),
    SDF_CFG_LM_ACCESS_DENIED_WRITE("Access denied: no permission to write logical model %s."),
    SDF_CFG_LM_ACCESS_DENIED_DELETE("Access denied: no permission to delete logical model %s."),
    /**
     * Takes the permission and then the model name, for example: Access denied: no READ permission
     * on logical model Sales.
     */
    SDF_CFG_LM_ACCESS_DENIED("Access denied: no %s permission on logical model %s.");

    private final String detail;

    LogicalModelErrorCodes(final String detail) {
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }
}
