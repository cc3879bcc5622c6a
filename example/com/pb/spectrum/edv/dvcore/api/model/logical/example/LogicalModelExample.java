/*
 * Builds a working LogicalModelManager and runs it on one sample model. start gives a persistence
 * manager the EntityManager, a RelationshipManager over that same EntityManager, a metadata
 * persister provider and the model relationship manager, then initializes it. It then hands that
 * persistence manager and the security manager to the manager and initializes the manager.
 * salesModel and entity assemble model objects without keys, which the manager's create call fills
 * in. The test reuses start, salesModel and entity as its fixtures, so changes here change what it
 * checks.
 */
package com.pb.spectrum.edv.dvcore.api.model.logical.example;

import com.pb.spectrum.api.metadata.MetadataPersisterProvider;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.RelationshipManager;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.edv.dvcore.api.model.logical.Attribute;
import com.pb.spectrum.edv.dvcore.api.model.logical.Entity;
import com.pb.spectrum.edv.dvcore.api.model.logical.Link;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModel;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModelConfigurationException;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModelManager;
import com.pb.spectrum.edv.dvcore.api.model.logical.config.LogicalModelManagerImpl;
import com.pb.spectrum.edv.dvcore.api.model.logical.persistence.LogicalModelPersistenceManagerImpl;
import com.pb.spectrum.metadata.integration.api.model.ModelRelationshipManager;

/**
 * Provides the start of the logical model manager, wired to the stand-ins as the host wires its services.
 */
public final class LogicalModelExample {

    private LogicalModelExample() {
    }

    public static void main(final String[] args) throws LogicalModelConfigurationException {
        // Any name rule failure or refused permission during create leaves main through the
        // declared LogicalModelConfigurationException.
        final LogicalModelManager logicalModelManager = start(new EntityManager(), new ModelRelationshipManager(),
                new ProductSecurityManager());
        logicalModelManager.createLogicalModel(salesModel());
        System.out.println("Models: " + logicalModelManager.listLogicalModelNames());
        // The test expects entity names first and then link names, so this prints [Customer,
        // Order, places].
        System.out.println("Sales entities and links: " + logicalModelManager.listLogicalModelEntities("Sales"));
    }

    public static LogicalModelManager start(final EntityManager entityManager,
            final ModelRelationshipManager modelRelationshipManager,
            final ProductSecurityManager productSecurityManager) {
        final LogicalModelPersistenceManagerImpl logicalModelPersistenceManager =
                new LogicalModelPersistenceManagerImpl();
        logicalModelPersistenceManager.setEntityManager(entityManager);
        // The RelationshipManager reads through the same EntityManager, so findRelatedItems looks
        // up the rows the persistence manager stored.
        logicalModelPersistenceManager.setRelationshipManager(new RelationshipManager(entityManager));
        logicalModelPersistenceManager.setMetadataPersisterProvider(new MetadataPersisterProvider());
        logicalModelPersistenceManager.setModelRelationshipManager(modelRelationshipManager);
        // Every collaborator is set before initialize is called. The persistence manager is
        // initialized before it is handed to the manager.
        logicalModelPersistenceManager.initialize();

        final LogicalModelManagerImpl logicalModelManager = new LogicalModelManagerImpl();
        logicalModelManager.setLogicalModelPersistenceManager(logicalModelPersistenceManager);
        logicalModelManager.setProductSecurityManager(productSecurityManager);
        logicalModelManager.initialize();
        return logicalModelManager;
    }

    /**
     * Only Customer gets a glossary name, so the test finds a glossary relationship for
     * Sales.Customer and none for Sales.Order. No keys or model names are set here, yet the test
     * finds keys such as Sales.Customer.id after create.
     */
    public static LogicalModel salesModel() {
        final Entity customer = entity("Customer", "id");
        customer.setGlossaryEntityName("Customer");
        final Entity order = entity("Order", "total");
        final Link places = new Link();
        places.setName("places");
        places.setSourceEntity(customer);
        places.setTargetEntity(order);
        places.getAttributes().add(attribute("since"));

        final LogicalModel logicalModel = new LogicalModel();
        logicalModel.setName("Sales");
        logicalModel.getEntities().add(customer);
        logicalModel.getEntities().add(order);
        logicalModel.getLinks().add(places);
        return logicalModel;
    }

    /**
     * Public so the test can build its own entities; each entity gets exactly one attribute.
     */
    public static Entity entity(final String name, final String attributeName) {
        final Entity entity = new Entity();
        entity.setName(name);
        entity.getAttributes().add(attribute(attributeName));
        return entity;
    }

    private static Attribute attribute(final String name) {
        final Attribute attribute = new Attribute();
        attribute.setName(name);
        return attribute;
    }
}
