/*
 * Guards logical model operations with product security checks and passes storage work to the
 * persistence manager. Both collaborators are injected through setters. initialize must run after
 * the security manager is set, because it registers the secured type that every permission check
 * names. Create, read, update and delete follow one pattern: validate the name where needed, check
 * existence in storage, check the matching permission, then act or throw a
 * LogicalModelConfigurationException built from an error code's name and detail. List and search
 * methods fetch results from storage and remove items whose owning model the caller cannot read,
 * using the model name as the security id.
 */
package com.pb.spectrum.edv.dvcore.api.model.logical.config;

import com.pb.spectrum.api.security.IdRetrievalStrategy;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.edv.dvcore.api.model.logical.Attribute;
import com.pb.spectrum.edv.dvcore.api.model.logical.Entity;
import com.pb.spectrum.edv.dvcore.api.model.logical.Link;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModel;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModelConfigurationException;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModelErrorCodes;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModelManager;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModelPersistenceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Provides implementation for logical model management functions.
 */
public class LogicalModelManagerImpl implements LogicalModelManager {

    private LogicalModelPersistenceManager logicalModelPersistenceManager;

    private ProductSecurityManager productSecurityManager;

    /**
     * Secured type under which each model is registered and checked; the model's own name is its
     * controlled-entity id.
     */
    private final static String securedEntityType = "Metadata Insights.Logical Model";
    /**
     * The first character may not be an ASCII space, digit or punctuation mark (ranges space to @,
     * [ to ` and { to ~). Later characters exclude the same sets except digits and underscore.
     * Example: "Sales_2" passes, while "2Sales", "_Sales" and "Sales Model" fail. An empty name
     * fails because at least one character is required.
     */
    private static final String VALID_NAME_PATTERN = "^[^ -@\\[-`{-~][^ -/:-@\\[-^{-~`]*$";

    public void setLogicalModelPersistenceManager(final LogicalModelPersistenceManager logicalModelPersistenceManager) {
        this.logicalModelPersistenceManager = logicalModelPersistenceManager;
    }

    public void setProductSecurityManager(final ProductSecurityManager productSecurityManager) {
        this.productSecurityManager = productSecurityManager;
    }

    /**
     * Must run once after setProductSecurityManager; registers the four permissions that the
     * methods below query for this type.
     */
    public void initialize() {
        productSecurityManager.registerControlledEntityType(securedEntityType, new ProductSecurityPermission[] {
                ProductSecurityPermission.READ, ProductSecurityPermission.WRITE, ProductSecurityPermission.CREATE,
                ProductSecurityPermission.DELETE });

    }

    @Override
    public void createLogicalModel(final LogicalModel logicalModel) throws LogicalModelConfigurationException{
        // Validation comes before the duplicate check and the CREATE permission check. The
        // security entry is registered before the model itself is stored.
        validateName(logicalModel.getName());
        // Storage looks the model up by its upper-cased name, so "sales" counts as a duplicate of
        // an existing "Sales".
        if (logicalModelPersistenceManager.getLogicalModel(logicalModel.getName()) == null) {
            // Permission is checked against the new name before that name exists as a controlled
            // entity.
            if (productSecurityManager.hasPermission(logicalModel.getName(),
                    securedEntityType,
                    ProductSecurityPermission.CREATE)) {
                productSecurityManager.createControlledEntity(securedEntityType, logicalModel.getName());
                logicalModelPersistenceManager.createLogicalModel(logicalModel);
            } else {
                throw new LogicalModelConfigurationException(LogicalModelErrorCodes.SDF_CFG_LM_ACCESS_DENIED_CREATE
                        .name(), LogicalModelErrorCodes.SDF_CFG_LM_ACCESS_DENIED_CREATE.getDetail());
            }
        } else {
            throw new LogicalModelConfigurationException(LogicalModelErrorCodes.SDF_CFG_LM_ALREADY_EXISTS.name(),
                    LogicalModelErrorCodes.SDF_CFG_LM_ALREADY_EXISTS.getDetail());
        }
    }

    @Override
    public LogicalModel getLogicalModel(final String modelName) throws LogicalModelConfigurationException {
        // READ is checked before existence, so a caller without READ gets access-denied even for a
        // model that does not exist.
        if (productSecurityManager.hasPermission(modelName, securedEntityType, ProductSecurityPermission.READ)) {
            final LogicalModel logicalModel = logicalModelPersistenceManager.getLogicalModel(modelName);
            if (logicalModel != null) {
                return logicalModel;
            } else {
                throw new LogicalModelConfigurationException(LogicalModelErrorCodes.SDF_CFG_LM_NOT_FOUND.name(),
                        String.format(LogicalModelErrorCodes.SDF_CFG_LM_NOT_FOUND.getDetail(), modelName));
            }
        } else {
            throw new LogicalModelConfigurationException(LogicalModelErrorCodes.SDF_CFG_LM_ACCESS_DENIED_READ.name(),
                    String.format(LogicalModelErrorCodes.SDF_CFG_LM_ACCESS_DENIED_READ.getDetail(), modelName));
        }
    }

    @Override
    public void deleteLogicalModel(final String modelName) throws LogicalModelConfigurationException {
        // Unlike getLogicalModel, existence is checked first, so a missing model gives not-found
        // whatever the caller's permissions. The model is removed from storage before its security
        // entry.
        if (logicalModelPersistenceManager.getLogicalModel(modelName) != null) {
            if (productSecurityManager.hasPermission(modelName, securedEntityType, ProductSecurityPermission.DELETE)) {
                logicalModelPersistenceManager.deleteLogicalModel(modelName);
                productSecurityManager.deleteControlledEntity(securedEntityType, modelName);
            } else {
                throw new LogicalModelConfigurationException(LogicalModelErrorCodes.SDF_CFG_LM_ACCESS_DENIED_DELETE
                        .name(), String.format(LogicalModelErrorCodes.SDF_CFG_LM_ACCESS_DENIED_DELETE.getDetail(),
                        modelName));
            }
        } else {
            throw new LogicalModelConfigurationException(LogicalModelErrorCodes.SDF_CFG_LM_NOT_FOUND.name(),
                    String.format(LogicalModelErrorCodes.SDF_CFG_LM_NOT_FOUND.getDetail(), modelName));
        }
    }

    @Override
    public List<String> listLogicalModelNames() throws LogicalModelConfigurationException {
        final List<String> logicalModelNames = logicalModelPersistenceManager.listLogicalModelNames();
        // Filters the storage result in place; the identity strategy uses each name as its own
        // security id, and the intersection cast makes the lambda Serializable.
        productSecurityManager.filterCollection(logicalModelNames,
                securedEntityType,
                ProductSecurityPermission.READ,
                (IdRetrievalStrategy<String> & Serializable) obj -> obj);
        return logicalModelNames;
    }

    @Override
    public List<LogicalModel> listLogicalModels() throws LogicalModelConfigurationException {
        // Filtering runs on a copy made in filterReadableModels, keyed by each model's name.
        return filterReadableModels(logicalModelPersistenceManager.listLogicalModels(),
                (IdRetrievalStrategy<LogicalModel> & Serializable) LogicalModel::getName);
    }

    @Override
    public List<String> listLogicalModelEntities(final String modelName) throws LogicalModelConfigurationException {
        if (productSecurityManager.hasPermission(modelName, securedEntityType, ProductSecurityPermission.READ)) {
            final LogicalModel logicalModel = logicalModelPersistenceManager.getLogicalModel(modelName);
            if (logicalModel != null) {
                // Entity names come first, in model order, and link names are appended after them,
                // so the result mixes both kinds in one list.
                final List<String> logicalModelEntities = logicalModel.getEntities()
                        .stream()
                        .map(Entity::getName)
                        .collect(Collectors.toList());
                for (final Link link : logicalModel.getLinks()){
                    logicalModelEntities.add(link.getName());
                }
                return logicalModelEntities;
            } else {
                throw new LogicalModelConfigurationException(LogicalModelErrorCodes.SDF_CFG_LM_NOT_FOUND.name(),
                        String.format(LogicalModelErrorCodes.SDF_CFG_LM_NOT_FOUND.getDetail(), modelName));
            }
        } else {
            throw new LogicalModelConfigurationException(LogicalModelErrorCodes.SDF_CFG_LM_ACCESS_DENIED_READ.name(),
                    String.format(LogicalModelErrorCodes.SDF_CFG_LM_ACCESS_DENIED_READ.getDetail(), modelName));
        }
    }

    @Override
    public boolean checkIfLogicalModelExists(String modelName) {
        // No permission check; only reports whether a record exists under the upper-cased key.
        return logicalModelPersistenceManager.getLogicalModel(modelName) != null;
    }

    @Override
    public void createControlledEntity(final LogicalModel logicalModel) {
        // Registers only the security entry without storing anything; it pairs with
        // createLogicalModelNonTransactional, which does no security work.
        productSecurityManager.createControlledEntity(securedEntityType, logicalModel.getName());
    }

    @Override
    public void checkPermissions(final String logicalModelName, final ProductSecurityPermission permission) throws
            LogicalModelConfigurationException {
        // General form of the per-operation checks; the detail is formatted with the permission
        // name first and then the model name.
        if (!productSecurityManager.hasPermission(logicalModelName, securedEntityType, permission)) {
            throw new LogicalModelConfigurationException(LogicalModelErrorCodes.SDF_CFG_LM_ACCESS_DENIED.name(),
                    String.format(LogicalModelErrorCodes.SDF_CFG_LM_ACCESS_DENIED.getDetail(), permission.name(),
                            logicalModelName));
        }
    }

    @Override
    public void updateLogicalModel(final String modelName, final LogicalModel logicalModel) throws
            LogicalModelConfigurationException {
        // The incoming model's name is validated, the old model must exist, and WRITE is checked
        // on the old name, not the new one.
        validateName(logicalModel.getName());
        if (logicalModelPersistenceManager.getLogicalModel(modelName) != null) {
            if (productSecurityManager.hasPermission(modelName, securedEntityType, ProductSecurityPermission.WRITE)) {
                // A clash check is needed only when the name changes by more than case, since
                // storage keys are upper-cased. Example: renaming "Sales" to "SALES" skips the
                // check, while renaming it to "Orders" throws already-exists if "ORDERS" is
                // stored.
                if (!modelName.equalsIgnoreCase(logicalModel.getName())
                        && logicalModelPersistenceManager.getLogicalModel(logicalModel.getName()) != null) {
                    throw new LogicalModelConfigurationException(LogicalModelErrorCodes.SDF_CFG_LM_ALREADY_EXISTS
                            .name(), LogicalModelErrorCodes.SDF_CFG_LM_ALREADY_EXISTS.getDetail());
                }
                logicalModelPersistenceManager.updateLogicalModel(modelName, logicalModel);
            } else {
                throw new LogicalModelConfigurationException(LogicalModelErrorCodes.SDF_CFG_LM_ACCESS_DENIED_WRITE
                        .name(), String.format(LogicalModelErrorCodes.SDF_CFG_LM_ACCESS_DENIED_WRITE.getDetail(),
                        modelName));
            }
        } else {
            throw new LogicalModelConfigurationException(LogicalModelErrorCodes.SDF_CFG_LM_NOT_FOUND.name(),
                    String.format(LogicalModelErrorCodes.SDF_CFG_LM_NOT_FOUND.getDetail(), modelName));
        }
    }

    @Override
    public <T> List<T> findRelatedItems(final String modelName, final String relationshipType, final Class<T> relatedItemClass) {
        // Passes straight through with no permission check.
        return logicalModelPersistenceManager.findRelatedItems(modelName, relationshipType, relatedItemClass);
    }

    @Override
    public List<LogicalModel> searchForModels(final String searchTerm){
        return filterReadableModels(logicalModelPersistenceManager.searchForModels(searchTerm),
                (IdRetrievalStrategy<LogicalModel> & Serializable) LogicalModel::getName);
    }

    @Override
    public List<Entity> searchForEntities(final String searchTerm){
        // Entities, links and attributes are filtered by the name of the model that owns them, so
        // their visibility follows that model's READ permission.
        return filterReadableModels(logicalModelPersistenceManager.searchForEntities(searchTerm),
                (IdRetrievalStrategy<Entity> & Serializable) Entity::getModelName);
    }

    @Override
    public List<Link> searchForLinks(final String searchTerm){
        return filterReadableModels(logicalModelPersistenceManager.searchForLinks(searchTerm),
                (IdRetrievalStrategy<Link> & Serializable) Link::getModelName);
    }

    @Override
    public List<Attribute> searchForAttributes(final String searchTerm){
        return filterReadableModels(logicalModelPersistenceManager.searchForAttributes(searchTerm),
                (IdRetrievalStrategy<Attribute> & Serializable) Attribute::getModelName);
    }

    @Override
    public void createLogicalModelNonTransactional(final LogicalModel logicalModel) {
        // Skips name validation, the duplicate check and security registration.
        logicalModelPersistenceManager.createLogicalModelNonTransactional(logicalModel);
    }

    @Override
    public void copyLogicalModel(final LogicalModel logicalModel, final String newModelName) throws LogicalModelConfigurationException {
        // Changes the caller's object in place: name and key are overwritten before
        // createLogicalModel runs its full validation, duplicate and permission checks. Storage
        // recomputes the key the same way.
        logicalModel.setName(newModelName);
        logicalModel.setModelKey(newModelName.toUpperCase());
        this.createLogicalModel(logicalModel);
    }

    @Override
    public void updateLogicalModelNonTransactional(final String modelName, final LogicalModel logicalModel) {
        logicalModelPersistenceManager.updateLogicalModelNonTransactional(modelName, logicalModel);
    }

    private <T> List<T> filterReadableModels(final List<T> items, final IdRetrievalStrategy<T> modelName) {
        // Copies the input into a new ArrayList so the security manager can remove unreadable
        // items without altering the list that storage returned.
        final List<T> readableItems = new ArrayList<>(items);
        productSecurityManager.filterCollection(readableItems,
                securedEntityType,
                ProductSecurityPermission.READ,
                modelName);
        return readableItems;
    }

    private void validateName(String name) throws LogicalModelConfigurationException {
        Pattern validationPattern = Pattern.compile(VALID_NAME_PATTERN);
        Matcher validationMatcher = validationPattern.matcher(name);
        // The pattern is anchored at both ends, so find succeeds only when the whole name matches.
        if (!validationMatcher.find()) {
            throw new LogicalModelConfigurationException(LogicalModelErrorCodes.SDF_CFG_LM_VALIDATION_ERROR.name(),
                    LogicalModelErrorCodes.SDF_CFG_LM_VALIDATION_ERROR.getDetail());
        }
    }
}
