/*
 * Checks LogicalModelManagerImpl through the manager that the example's start builds, wired to
 * this instance's own EntityManager, its model relationship manager and a security manager that
 * can be told to refuse. A Sales model from salesModel is created before each test. The tests then
 * read stored rows directly by key, call the manager, and compare error codes. JUnit creates a new
 * instance for each test by default, so the fields and the refused set start fresh every time.
 */
package com.pb.spectrum.edv.dvcore.api.model.logical.config;

import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.edv.dvcore.api.model.logical.Attribute;
import com.pb.spectrum.edv.dvcore.api.model.logical.Entity;
import com.pb.spectrum.edv.dvcore.api.model.logical.Link;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModel;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModelConfigurationException;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModelErrorCodes;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModelManager;
import com.pb.spectrum.metadata.integration.api.model.ModelRelationshipManager;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import static com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModelErrorCodes.*;
import static com.pb.spectrum.edv.dvcore.api.model.logical.example.LogicalModelExample.entity;
import static com.pb.spectrum.edv.dvcore.api.model.logical.example.LogicalModelExample.salesModel;
import static com.pb.spectrum.edv.dvcore.api.model.logical.example.LogicalModelExample.start;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Provides tests of each logical model job, through the manager wired as the example wires it.
 */
class LogicalModelManagerImplTest {

    /**
     * The type under which the test expects logical models to be registered as controlled
     * entities.
     */
    private static final String TYPE = "Metadata Insights.Logical Model";
    /**
     * The key that the places link of salesModel is expected to get.
     */
    private static final String LINK_KEY = "Sales.(Customer)-places->(Order)";

    private final EntityManager entityManager = new EntityManager();
    private final ModelRelationshipManager modelRelationshipManager = new ModelRelationshipManager();
    /**
     * Holds entries of the form permission, space, entity id, such as READ Sales; a test adds
     * entries to refuse those checks.
     */
    private final Set<String> refused = new HashSet<>();
    private final ProductSecurityManager productSecurityManager = new ProductSecurityManager() {
        @Override
        public boolean hasPermission(final String entityId, final String entityType,
                final ProductSecurityPermission permission) {
            // The permission's string form is joined to the entity id with a space, so CREATE
            // Other refuses only that check; anything not refused is left to the base class.
            return !refused.contains(permission + " " + entityId)
                    && super.hasPermission(entityId, entityType, permission);
        }
    };
    /**
     * Built as a field, so each test instance gets its own wiring over its own EntityManager.
     */
    private final LogicalModelManager manager = start(entityManager, modelRelationshipManager,
            productSecurityManager);

    @BeforeEach
    void createSales() throws LogicalModelConfigurationException {
        // Every test starts with Sales stored; the clash, rename and read filter tests rely on it.
        manager.createLogicalModel(salesModel());
    }

    @Test
    void createStoresKeysAndGlossaryRelationship() {
        // Model rows are keyed by the upper-cased name, here SALES.
        assertNotNull(entityManager.find(LogicalModel.class, "SALES"));
        assertNotNull(entityManager.find(Entity.class, "Sales.Customer"));
        assertNotNull(entityManager.find(Attribute.class, "Sales.Customer.id"));
        assertNotNull(entityManager.find(Link.class, LINK_KEY));
        assertNotNull(entityManager.find(Attribute.class, LINK_KEY + ".since"));
        // Only Customer has a glossary name, and it maps to the upper-cased key CUSTOMER.
        assertEquals("CUSTOMER", modelRelationshipManager.getGlossaryEntityKey("Sales.Customer"));
        assertNull(modelRelationshipManager.getGlossaryEntityKey("Sales.Order"));
        // Creating a model also registers it as a controlled entity under TYPE.
        assertEquals(Set.of("Sales"), productSecurityManager.getControlledEntities(TYPE));
    }

    @Test
    void getAndExists() throws LogicalModelConfigurationException {
        // Lookups ignore case: sales finds Sales, and the returned name keeps its stored case.
        assertEquals("Sales", manager.getLogicalModel("sales").getName());
        assertTrue(manager.checkIfLogicalModelExists("SALES"));
        assertFalse(manager.checkIfLogicalModelExists("Other"));
    }

    @Test
    void listsNamesModelsAndEntities() throws LogicalModelConfigurationException {
        assertEquals(List.of("Sales"), manager.listLogicalModelNames());
        assertEquals(List.of("Sales"), names(manager.listLogicalModels(), LogicalModel::getName));
        // Entities come first in model order, then links.
        assertEquals(List.of("Customer", "Order", "places"), manager.listLogicalModelEntities("Sales"));
    }

    @Test
    void updateReplacesEntitiesLinksAndAttributes() throws LogicalModelConfigurationException {
        // modelWith gives only the entity Client with attribute id, so the update must drop
        // Customer, Order, places and all their attributes.
        manager.updateLogicalModel("Sales", modelWith("Sales", "Client"));
        assertEquals(List.of("Client"), manager.listLogicalModelEntities("Sales"));
        // Sales appears at the start of every key of the model, so these searches list what is
        // left of it.
        assertEquals(List.of("Sales.Client"), names(manager.searchForEntities("Sales"), Entity::getEntityKey));
        assertEquals(List.of("Sales.Client.id"), names(manager.searchForAttributes("Sales"), Attribute::getKey));
        assertTrue(manager.searchForLinks("Sales").isEmpty());
        // Updating with a model named Sales2 renames it, so Sales no longer appears in the names
        // list.
        manager.updateLogicalModel("Sales", modelWith("Sales2", "Client"));
        assertEquals(List.of("Sales2"), manager.listLogicalModelNames());
    }

    @Test
    void deleteRemovesModelAndItsParts() throws LogicalModelConfigurationException {
        manager.deleteLogicalModel("Sales");
        assertFalse(manager.checkIfLogicalModelExists("Sales"));
        assertTrue(manager.searchForEntities("Sales").isEmpty());
        assertTrue(manager.searchForLinks("Sales").isEmpty());
        assertTrue(manager.searchForAttributes("Sales").isEmpty());
        assertTrue(productSecurityManager.getControlledEntities(TYPE).isEmpty());
    }

    @Test
    void copyKeepsOriginal() throws LogicalModelConfigurationException {
        // The source comes from getLogicalModel, and the copy must be keyed under Sales2 while the
        // Sales rows stay.
        manager.copyLogicalModel(manager.getLogicalModel("Sales"), "Sales2");
        assertEquals(List.of("Sales", "Sales2"), manager.listLogicalModelNames());
        assertEquals("Sales", manager.getLogicalModel("Sales").getName());
        assertNotNull(entityManager.find(Entity.class, "Sales.Customer"));
        assertNotNull(entityManager.find(Link.class, "Sales2.(Customer)-places->(Order)"));
        assertNotNull(entityManager.find(Attribute.class, "Sales2.Customer.id"));
    }

    @Test
    void searchesIgnoreCase() {
        // Each term is a substring of a name or key in another case: sAL in Sales, CUSTOMER in
        // Sales.Customer, PLACES and Since in the link keys.
        assertEquals(List.of("Sales"), names(manager.searchForModels("sAL"), LogicalModel::getName));
        assertEquals(List.of("Sales.Customer"), names(manager.searchForEntities("CUSTOMER"), Entity::getEntityKey));
        assertEquals(List.of(LINK_KEY), names(manager.searchForLinks("PLACES"), Link::getLinkKey));
        assertEquals(List.of(LINK_KEY + ".since"), names(manager.searchForAttributes("Since"), Attribute::getKey));
    }

    @Test
    void findsRelatedEntitiesAndLinks() {
        // entities and links are the names of LogicalModel's list fields; items come back in model
        // order.
        assertEquals(List.of("Customer", "Order"),
                names(manager.findRelatedItems("Sales", "entities", Entity.class), Entity::getName));
        assertEquals(List.of("places"), names(manager.findRelatedItems("Sales", "links", Link.class), Link::getName));
    }

    @Test
    void checksPermissionsAndCreatesControlledEntity() throws LogicalModelConfigurationException {
        // Nothing is refused, so checkPermissions must return normally.
        manager.checkPermissions("Sales", ProductSecurityPermission.WRITE);
        // Registers a controlled entity for Other even though no model named Other is stored.
        manager.createControlledEntity(modelWith("Other", "Client"));
        assertEquals(Set.of("Sales", "Other"), productSecurityManager.getControlledEntities(TYPE));
    }

    @Test
    void createsAndUpdatesNonTransactional() {
        // Neither non-transactional method declares a checked exception, so this test needs no
        // throws clause.
        manager.createLogicalModelNonTransactional(modelWith("Other", "Client"));
        manager.updateLogicalModelNonTransactional("Other", modelWith("Other", "Supplier"));
        assertEquals(List.of("Other.Supplier"), names(manager.searchForEntities("Other"), Entity::getEntityKey));
    }

    @Test
    void nameRule() throws LogicalModelConfigurationException {
        // An underscore and a digit after the first letter are allowed.
        manager.createLogicalModel(modelWith("Sales_2", "Client"));
        assertTrue(manager.checkIfLogicalModelExists("Sales_2"));
        for (final String name : List.of("", "2Sales", "Sales 2")) {
            assertFails(SDF_CFG_LM_VALIDATION_ERROR, () -> manager.createLogicalModel(modelWith(name, "Client")));
        }
    }

    @Test
    void existingAndMissingModels() {
        // SALES clashes with the stored Sales because names are compared ignoring case.
        assertFails(SDF_CFG_LM_ALREADY_EXISTS, () -> manager.createLogicalModel(modelWith("SALES", "Client")));
        assertFails(SDF_CFG_LM_NOT_FOUND, () -> manager.getLogicalModel("Other"));
        assertFails(SDF_CFG_LM_NOT_FOUND, () -> manager.listLogicalModelEntities("Other"));
        assertFails(SDF_CFG_LM_NOT_FOUND, () -> manager.updateLogicalModel("Other", modelWith("Other", "Client")));
        assertFails(SDF_CFG_LM_NOT_FOUND, () -> manager.deleteLogicalModel("Other"));
        // Other is stored through a method with no checked exception, so the next update can try
        // to rename Sales onto it.
        manager.createLogicalModelNonTransactional(modelWith("Other", "Client"));
        // other differs from Other only in case and still counts as taken; the next assertion
        // shows Other's entities were left untouched.
        assertFails(SDF_CFG_LM_ALREADY_EXISTS, () -> manager.updateLogicalModel("Sales", modelWith("other", "Order")));
        assertEquals(List.of("Other.Client"), names(manager.searchForEntities("Other"), Entity::getEntityKey));
    }

    @Test
    void refusedPermissions() {
        // Each entry refuses one permission on one model, so each call below meets exactly one
        // refusal.
        refused.addAll(List.of("CREATE Other", "READ Sales", "WRITE Sales", "DELETE Sales"));
        // Creation is checked against the new model's name.
        assertFails(SDF_CFG_LM_ACCESS_DENIED_CREATE, () -> manager.createLogicalModel(modelWith("Other", "Client")));
        assertFails(SDF_CFG_LM_ACCESS_DENIED_READ, () -> manager.getLogicalModel("Sales"));
        // Listing a model's entities needs READ on it, as getLogicalModel does.
        assertFails(SDF_CFG_LM_ACCESS_DENIED_READ, () -> manager.listLogicalModelEntities("Sales"));
        assertFails(SDF_CFG_LM_ACCESS_DENIED_WRITE, () -> manager.updateLogicalModel("Sales", salesModel()));
        assertFails(SDF_CFG_LM_ACCESS_DENIED_DELETE, () -> manager.deleteLogicalModel("Sales"));
        // The refused create stored nothing.
        assertFalse(manager.checkIfLogicalModelExists("Other"));
        // The generic code fills its message with the permission and then the model name.
        assertEquals("Access denied: no READ permission on logical model Sales.", assertFails(SDF_CFG_LM_ACCESS_DENIED,
                () -> manager.checkPermissions("Sales", ProductSecurityPermission.READ)).getMessage());
    }

    @Test
    void listsDropModelsThatMayNotBeRead() throws LogicalModelConfigurationException {
        manager.createLogicalModel(modelWith("Other", "Client"));
        // READ Sales is refused only after both models exist.
        refused.add("READ Sales");
        assertEquals(List.of("Other"), manager.listLogicalModelNames());
        assertEquals(List.of("Other"), names(manager.listLogicalModels(), LogicalModel::getName));
        // An empty search term matches every model, so only the read filter removes Sales.
        assertEquals(List.of("Other"), names(manager.searchForModels(""), LogicalModel::getName));
        assertEquals(List.of("Other.Client"), names(manager.searchForEntities(""), Entity::getEntityKey));
        assertEquals(List.of("Other.Client.id"), names(manager.searchForAttributes(""), Attribute::getKey));
        // Other has no links and the Sales link is hidden, so no link remains.
        assertTrue(manager.searchForLinks("").isEmpty());
    }

    /**
     * Builds a model with one entity carrying attribute id; links and keys are left empty.
     */
    private static LogicalModel modelWith(final String name, final String entityName) {
        final LogicalModel logicalModel = new LogicalModel();
        logicalModel.setName(name);
        logicalModel.getEntities().add(entity(entityName, "id"));
        return logicalModel;
    }

    /**
     * Maps items to strings in list order, so assertions on the result also check the order.
     */
    private static <T> List<String> names(final List<T> items, final Function<T, String> name) {
        return items.stream().map(name).collect(Collectors.toList());
    }

    /**
     * Fails the test unless the job throws LogicalModelConfigurationException with a code equal to
     * the constant's name; returns the exception so callers can check its message.
     */
    private static LogicalModelConfigurationException assertFails(final LogicalModelErrorCodes code,
            final Executable job) {
        final LogicalModelConfigurationException e = assertThrows(LogicalModelConfigurationException.class, job);
        assertEquals(code.name(), e.getErrorCode());
        return e;
    }
}
