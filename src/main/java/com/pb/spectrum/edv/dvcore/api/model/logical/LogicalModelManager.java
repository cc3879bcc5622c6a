/*
 * Declares the permission-checked operations on logical models. The test expects names to be
 * matched ignoring case, read lists and searches to drop models the caller may not read, and
 * failures to come as LogicalModelConfigurationException with a code from LogicalModelErrorCodes.
 */
package com.pb.spectrum.edv.dvcore.api.model.logical;

import com.pb.spectrum.api.security.ProductSecurityPermission;

import java.util.List;

/**
 * Provides logical model management functions under the host's permission checks.
 */
public interface LogicalModelManager {

    void createLogicalModel(LogicalModel logicalModel) throws LogicalModelConfigurationException;

    LogicalModel getLogicalModel(String modelName) throws LogicalModelConfigurationException;

    void deleteLogicalModel(String modelName) throws LogicalModelConfigurationException;

    List<String> listLogicalModelNames() throws LogicalModelConfigurationException;

    List<LogicalModel> listLogicalModels() throws LogicalModelConfigurationException;

    /**
     * Per the test, returns entity names and then link names, for example Customer, Order, places.
     */
    List<String> listLogicalModelEntities(String modelName) throws LogicalModelConfigurationException;

    boolean checkIfLogicalModelExists(String modelName);

    void createControlledEntity(LogicalModel logicalModel);

    void checkPermissions(String logicalModelName, ProductSecurityPermission permission)
            throws LogicalModelConfigurationException;

    /**
     * The given model may carry a new name, which replaces the old one; per the test, renaming
     * onto another stored name, even one differing only in case, fails with
     * SDF_CFG_LM_ALREADY_EXISTS.
     */
    void updateLogicalModel(String modelName, LogicalModel logicalModel) throws LogicalModelConfigurationException;

    <T> List<T> findRelatedItems(String modelName, String relationshipType, Class<T> relatedItemClass);

    List<LogicalModel> searchForModels(String searchTerm);

    List<Entity> searchForEntities(String searchTerm);

    List<Link> searchForLinks(String searchTerm);

    List<Attribute> searchForAttributes(String searchTerm);

    void createLogicalModelNonTransactional(LogicalModel logicalModel);

    void copyLogicalModel(LogicalModel logicalModel, String newModelName) throws LogicalModelConfigurationException;

    void updateLogicalModelNonTransactional(String modelName, LogicalModel logicalModel);
}
