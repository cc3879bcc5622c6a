/*
 * Declares the storage operations behind the manager. Unlike LogicalModelManager, none of its
 * methods declares a checked exception, and it has no copy, existence, permission or controlled
 * entity operations.
 */
package com.pb.spectrum.edv.dvcore.api.model.logical;

import java.util.List;

/**
 * Provides logical model persistence functions.
 */
public interface LogicalModelPersistenceManager {

    void createLogicalModel(LogicalModel logicalModel);

    LogicalModel getLogicalModel(String modelName);

    void updateLogicalModel(String modelName, LogicalModel logicalModel);

    void deleteLogicalModel(String modelName);

    List<String> listLogicalModelNames();

    List<LogicalModel> listLogicalModels();

    List<LogicalModel> searchForModels(String searchTerm);

    List<Entity> searchForEntities(String searchTerm);

    List<Attribute> searchForAttributes(String searchTerm);

    List<Link> searchForLinks(String searchTerm);

    void updateLogicalModelNonTransactional(String modelName, LogicalModel logicalModel);

    <T> List<T> findRelatedItems(String modelName, String relationshipType, Class<T> relatedItemClass);

    void createLogicalModelNonTransactional(LogicalModel logicalModel);
}
