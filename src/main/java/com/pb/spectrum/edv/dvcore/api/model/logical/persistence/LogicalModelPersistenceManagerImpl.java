/*
 * Stores a logical model and each of its entities, links and attributes as separate records
 * through the entity manager, giving each one a string key derived from the model name. initialize
 * registers the four record types and the graph transitions that metadata lineage, impact analysis
 * and glossary traversal follow, so it must run before any storage call. Creating a model sets
 * keys and back-references on every child, stores the attributes before their parent, and stores
 * the model last. Deleting removes the model record and then each child by its stored key, and an
 * update is a delete followed by a create. The transactional public methods wrap non-transactional
 * variants, which callers that already hold a transaction can call directly.
 */
package com.pb.spectrum.edv.dvcore.api.model.logical.persistence;

import com.pb.spectrum.api.metadata.Inclusion;
import com.pb.spectrum.api.metadata.MetadataPersisterProvider;
import com.pb.spectrum.api.metadata.Transitions;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.RelationshipManager;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;
import com.pb.spectrum.edv.dvcore.api.model.logical.Attribute;
import com.pb.spectrum.edv.dvcore.api.model.logical.Entity;
import com.pb.spectrum.edv.dvcore.api.model.logical.Link;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModel;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModelPersistenceManager;
import com.pb.spectrum.metadata.integration.api.model.ModelRelationshipManager;

import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.springframework.transaction.annotation.Transactional;

/**
 * Provides implementation for logical model persistence functions.
 */
public class LogicalModelPersistenceManagerImpl implements LogicalModelPersistenceManager {

    /**
     * Entity key is "<model>.<entity>" and attribute key is "<parent key>.<attribute>". Example:
     * model Sales, entity Customer and attribute Id give "Sales.Customer" and "Sales.Customer.Id".
     */
    private static final String KEY_FORMAT = "%s.%s";
    /**
     * Link key is "<model>.(<source>)-<link>->(<target>)". Example: Sales, Customer, places and
     * Order give "Sales.(Customer)-places->(Order)".
     */
    private static final String LINK_KEY_FORMAT = "%s.(%s)-%s->(%s)";
    private static final String KEY_COLUMN = "modelKey";
    /**
     * Surrounds the quoted term with wildcards so it can match anywhere in the key, and (?i)
     * ignores case. Example: "cust" becomes ".*(?i)\Qcust\E.*", which matches "SALES.CUSTOMER".
     */
    private static final String SEARCH_REGEX = ".*(?i)%s.*";

    /**
     * Node labels that the transitions in initialize refer to.
     */
    private static final String GLOSSARY_ENTITY_LABEL = "platform_GlossaryEntityDefinition";
    private static final String MODEL_ENTITY_LABEL = "metadatainsights_Entity";
    private static final String MODEL_LINK_LABEL = "metadatainsights_Link";
    private static final String LOGICAL_MODEL_COLUMN_LABEL = "metadatainsights_Attribute";
    private static final String LOGICAL_MODEL_LABEL = "metadatainsights_LogicalModel";

    /**
     * Edge names between the labelled nodes.
     */
    private static final String ATTRIBUTES_TRANSITION = "attributes";
    private static final String ENTITIES_TRANSITION = "entities";
    private static final String LINKS_TRANSITION = "links";

    private static final String GLOSSARY_MODEL_RELATION_LABEL = "used_in_model";

    private EntityManager entityManager;

    private RelationshipManager relationshipManager;

    private MetadataPersisterProvider metadataPersisterProvider;

    private ModelRelationshipManager modelRelationshipManager;

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public void setRelationshipManager(RelationshipManager relationshipManager) {
        this.relationshipManager = relationshipManager;
    }

    public void setMetadataPersisterProvider(MetadataPersisterProvider metadataPersisterProvider) {
        this.metadataPersisterProvider = metadataPersisterProvider;
    }

    public void setModelRelationshipManager(ModelRelationshipManager modelRelationshipManager) {
        this.modelRelationshipManager = modelRelationshipManager;
    }

    public void initialize() {
        // Record types must be registered before any persist, find or query uses them.
        entityManager.registerEntity(Attribute.class);
        entityManager.registerEntity(Entity.class);
        entityManager.registerEntity(Link.class);
        entityManager.registerEntity(LogicalModel.class);

        // Each parent-child edge is registered in both directions for impact analysis and for
        // lineage, so traversal can move from model to entity and back. The same four
        // registrations repeat for entity to attribute, model to link and link to attribute.
        metadataPersisterProvider.registerTailImpactAnalysisTransition(Transitions.label(LOGICAL_MODEL_LABEL)
                        .outgoing(ENTITIES_TRANSITION)
                        .label(MODEL_ENTITY_LABEL),
                Inclusion.Include,
                new String[] {});

        metadataPersisterProvider.registerTailImpactAnalysisTransition(Transitions.label(MODEL_ENTITY_LABEL)
                        .incoming(ENTITIES_TRANSITION)
                        .label(LOGICAL_MODEL_LABEL),
                Inclusion.Include,
                new String[] {});

        metadataPersisterProvider.registerTailLineageTransition(Transitions.label(LOGICAL_MODEL_LABEL)
                        .outgoing(ENTITIES_TRANSITION)
                        .label(MODEL_ENTITY_LABEL),
                Inclusion.Include,
                new String[] {});

        metadataPersisterProvider.registerTailLineageTransition(Transitions.label(MODEL_ENTITY_LABEL)
                        .incoming(ENTITIES_TRANSITION)
                        .label(LOGICAL_MODEL_LABEL),
                Inclusion.Include,
                new String[] {});

        metadataPersisterProvider.registerTailImpactAnalysisTransition(Transitions.label(MODEL_ENTITY_LABEL)
                        .outgoing(ATTRIBUTES_TRANSITION)
                        .label(LOGICAL_MODEL_COLUMN_LABEL),
                Inclusion.Include,
                new String[] {});

        metadataPersisterProvider.registerTailImpactAnalysisTransition(Transitions.label(LOGICAL_MODEL_COLUMN_LABEL)
                        .incoming(ATTRIBUTES_TRANSITION)
                        .label(MODEL_ENTITY_LABEL),
                Inclusion.Include,
                new String[] {});

        metadataPersisterProvider.registerTailLineageTransition(Transitions.label(MODEL_ENTITY_LABEL)
                        .outgoing(ATTRIBUTES_TRANSITION)
                        .label(LOGICAL_MODEL_COLUMN_LABEL),
                Inclusion.Include,
                new String[] {});

        metadataPersisterProvider.registerTailLineageTransition(Transitions.label(LOGICAL_MODEL_COLUMN_LABEL)
                        .incoming(ATTRIBUTES_TRANSITION)
                        .label(MODEL_ENTITY_LABEL),
                Inclusion.Include,
                new String[] {});

        metadataPersisterProvider.registerTailImpactAnalysisTransition(Transitions.label(LOGICAL_MODEL_LABEL)
                        .outgoing(LINKS_TRANSITION)
                        .label(MODEL_LINK_LABEL),
                Inclusion.Include,
                new String[] {});

        metadataPersisterProvider.registerTailImpactAnalysisTransition(Transitions.label(MODEL_LINK_LABEL)
                        .incoming(LINKS_TRANSITION)
                        .label(LOGICAL_MODEL_LABEL),
                Inclusion.Include,
                new String[] {});

        metadataPersisterProvider.registerTailLineageTransition(Transitions.label(LOGICAL_MODEL_LABEL)
                        .outgoing(LINKS_TRANSITION)
                        .label(MODEL_LINK_LABEL),
                Inclusion.Include,
                new String[] {});

        metadataPersisterProvider.registerTailLineageTransition(Transitions.label(MODEL_LINK_LABEL)
                        .incoming(LINKS_TRANSITION)
                        .label(LOGICAL_MODEL_LABEL),
                Inclusion.Include,
                new String[] {});

        metadataPersisterProvider.registerTailImpactAnalysisTransition(Transitions.label(MODEL_LINK_LABEL)
                        .outgoing(ATTRIBUTES_TRANSITION)
                        .label(LOGICAL_MODEL_COLUMN_LABEL),
                Inclusion.Include,
                new String[] {});

        metadataPersisterProvider.registerTailImpactAnalysisTransition(Transitions.label(LOGICAL_MODEL_COLUMN_LABEL)
                        .incoming(ATTRIBUTES_TRANSITION)
                        .label(MODEL_LINK_LABEL),
                Inclusion.Include,
                new String[] {});

        metadataPersisterProvider.registerTailLineageTransition(Transitions.label(MODEL_LINK_LABEL)
                        .outgoing(ATTRIBUTES_TRANSITION)
                        .label(LOGICAL_MODEL_COLUMN_LABEL),
                Inclusion.Include,
                new String[] {});

        metadataPersisterProvider.registerTailLineageTransition(Transitions.label(LOGICAL_MODEL_COLUMN_LABEL)
                        .incoming(ATTRIBUTES_TRANSITION)
                        .label(MODEL_LINK_LABEL),
                Inclusion.Include,
                new String[] {});

        // The glossary edge is registered only in the outgoing direction, from glossary entity to
        // model entity, and through the general tail transition.
        metadataPersisterProvider.registerTailTransition(Transitions.label(GLOSSARY_ENTITY_LABEL)
                        .outgoing(GLOSSARY_MODEL_RELATION_LABEL)
                        .label(MODEL_ENTITY_LABEL),
                Inclusion.Include,
                new String[] {});
    }

    /**
     * Rollback covers any Exception, including checked ones, so children that were already stored
     * are undone if a later step fails.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void createLogicalModel(final LogicalModel logicalModel) {
        createLogicalModelNonTransactional(logicalModel);
    }

    @Override
    public LogicalModel getLogicalModel(final String modelName) {
        // Lookup uses the upper-cased name as the key, so names that differ only in case resolve
        // to the same record.
        return entityManager.find(LogicalModel.class, getModelKey(modelName));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateLogicalModel(final String modelName, final LogicalModel logicalModel) {
        updateLogicalModelNonTransactional(modelName, logicalModel);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteLogicalModel(final String modelName) {
        deleteLogicalModelNonTransactional(modelName);
    }


    @Override
    public List<String> listLogicalModelNames() {
        // Loads every stored model only to read its name; nothing is filtered here.
        final Select select = entityManager.createStatementBuilder().select(LogicalModel.class);
        final Query<LogicalModel> query = entityManager.createQuery(select);
        return query.execute().asList().stream().map(LogicalModel::getName).collect(Collectors.toList());
    }

    @Override
    public List<LogicalModel> listLogicalModels() {
        final Select select = entityManager.createStatementBuilder().select(LogicalModel.class);
        final Query<LogicalModel> query = entityManager.createQuery(select);
        return query.execute().asList();
    }

    @Override
    public List<LogicalModel> searchForModels(final String searchTerm){

        // Pattern.quote makes the term literal, so "." or "*" in the input match only themselves;
        // the match runs against the modelKey column.
        final Select select = (Select) entityManager.createStatementBuilder()
                .select(LogicalModel.class)
                .where(StatementBuilder.regex(KEY_COLUMN, String.format(SEARCH_REGEX, Pattern.quote(searchTerm))));

        final Query<LogicalModel> query = entityManager.createQuery(select);
        return query.execute().asList();
    }

    @Override
    public List<Entity> searchForEntities(final String searchTerm){

        // Same literal, case-insensitive match on modelKey as for models, applied to entity
        // records.
        final Select select = (Select) entityManager.createStatementBuilder()
                .select(Entity.class)
                .where(StatementBuilder.regex(KEY_COLUMN, String.format(SEARCH_REGEX, Pattern.quote(searchTerm))));

        final Query<Entity> query = entityManager.createQuery(select);
        return query.execute().asList();
    }

    @Override
    public List<Attribute> searchForAttributes(final String searchTerm){

        // Same literal, case-insensitive match on modelKey, applied to attribute records.
        final Select select = (Select) entityManager.createStatementBuilder()
                .select(Attribute.class)
                .where(StatementBuilder.regex(KEY_COLUMN, String.format(SEARCH_REGEX, Pattern.quote(searchTerm))));

        final Query<Attribute> query = entityManager.createQuery(select);
        return query.execute().asList();
    }

    @Override
    public List<Link> searchForLinks(final String searchTerm){

        // Same literal, case-insensitive match on modelKey, applied to link records.
        final Select select = (Select) entityManager.createStatementBuilder()
                .select(Link.class)
                .where(StatementBuilder.regex(KEY_COLUMN, String.format(SEARCH_REGEX, Pattern.quote(searchTerm))));

        final Query<Link> query = entityManager.createQuery(select);
        return query.execute().asList();
    }

    @Override
    public void updateLogicalModelNonTransactional(final String modelName, final LogicalModel logicalModel) {
        // The old model and its children are removed before the new one is stored, so a rename
        // stores everything under keys rebuilt from the new name. This needs a surrounding
        // transaction, as updateLogicalModel provides; otherwise a failure during create leaves
        // the old model already deleted.
        deleteLogicalModelNonTransactional(modelName);

        createLogicalModelNonTransactional(logicalModel);
    }

    @Override
    public <T> List<T> findRelatedItems(final String modelName, final String relationshipType, final Class<T> relatedItemClass) {
        // The relationship is found through the model's upper-cased key.
        return relationshipManager.findRelated(LogicalModel.class, getModelKey(modelName), relationshipType,
                relatedItemClass).asList();
    }

    @Override
    public void createLogicalModelNonTransactional(final LogicalModel logicalModel) {
        String entityKey;
        for (final Entity entity : logicalModel.getEntities()) {
            // Child keys use the model name exactly as given; only the model key itself is
            // upper-cased.
            entityKey = String.format(KEY_FORMAT, logicalModel.getName(), entity.getName());
            entity.setEntityKey(entityKey);
            entity.setModelName(logicalModel.getName());
            for (final Attribute attribute : entity.getAttributes()) {
                attribute.setKey(String.format(KEY_FORMAT, entityKey, attribute.getName()));
                attribute.setModelName(logicalModel.getName());
                attribute.setParentEntityName(entity.getName());
                attribute.setLinkAttribute(false);
                // Each attribute is stored before the entity that contains it.
                entityManager.persist(attribute);
            }
            entityManager.persist(entity);

            // A glossary edge is created only for a non-empty glossary name; that name is
            // upper-cased and the edge points at the entity key built above.
            if ((entity.getGlossaryEntityName() != null) && (!entity.getGlossaryEntityName().isEmpty())) {
                modelRelationshipManager.createGlossaryModelRelationship(entity.getGlossaryEntityName().toUpperCase(),
                        entityKey);
            }
        }
        String linkKey;
        for (final Link link : logicalModel.getLinks()) {
            // Source and target must both be set, because their names form part of the link key.
            linkKey = String.format(LINK_KEY_FORMAT, logicalModel.getName(), link.getSourceEntity().getName(),
                    link.getName(), link.getTargetEntity().getName());
            link.setLinkKey(linkKey);
            link.setModelName(logicalModel.getName());
            // Recomputed in the same format as the entity loop, so these keys equal those of the
            // stored entities with the same names; the endpoints are not stored again here.
            link.getSourceEntity().setEntityKey(String.format(KEY_FORMAT, logicalModel.getName(),
                    link.getSourceEntity().getName()));
            link.getTargetEntity().setEntityKey(String.format(KEY_FORMAT, logicalModel.getName(),
                    link.getTargetEntity().getName()));
            for (final Attribute attribute : link.getAttributes()) {
                attribute.setKey(String.format(KEY_FORMAT, linkKey, attribute.getName()));
                attribute.setModelName(logicalModel.getName());
                attribute.setParentEntityName(link.getName());
                // Marks the attribute as a link attribute, in contrast to the false set in the
                // entity loop.
                attribute.setLinkAttribute(true);
                entityManager.persist(attribute);
            }
            entityManager.persist(link);
        }
        // The timestamp is refreshed on every save, including updates, because an update recreates
        // the model.
        logicalModel.setLastModifiedDateTime(new Date());
        logicalModel.setModelKey(getModelKey(logicalModel.getName()));
        entityManager.persist(logicalModel);
    }

    private void deleteLogicalModelNonTransactional(final String modelName) {
        final LogicalModel logicalModel = getLogicalModel(modelName);

        if (logicalModel != null) {
            // A missing model is skipped silently, so updating an unknown name simply creates the
            // new model. The model record is removed first, and its children are then removed by
            // the keys held on the loaded copy.
            entityManager.remove(LogicalModel.class, getModelKey(modelName));
            deleteLinksAndEntities(logicalModel);
        }
    }

    private void deleteLinksAndEntities(final LogicalModel logicalModel) {
        // Children are removed by the keys assigned at create time, with attributes removed before
        // their parent link or entity.
        for (final Link link : logicalModel.getLinks()) {
            link.getAttributes().forEach((attribute) -> entityManager.remove(Attribute.class,
                    attribute.getKey()));
            entityManager.remove(Link.class, link.getLinkKey());
        }
        for (final Entity entity : logicalModel.getEntities()) {
            entity.getAttributes().forEach((attribute) -> entityManager.remove(Attribute.class,
                    attribute.getKey()));
            entityManager.remove(Entity.class, entity.getEntityKey());
        }
    }

    private String getModelKey(final String modelName) {
        // Keys are upper-cased with the JVM default locale.
        return modelName.toUpperCase();
    }

}
