/*
 * Holds a named entity of one model, its attribute list and an optional glossary entity name; the
 * test expects it stored under the model name and entity name joined by a dot, such as
 * Sales.Customer.
 */
package com.pb.spectrum.edv.dvcore.api.model.logical;

import jakarta.persistence.Column;
import jakarta.persistence.Id;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides an entity of a logical model, with its attributes.
 */
public class Entity implements Serializable {

    private String name;

    @Id
    @Column(name = "modelKey")
    private String entityKey;

    private String modelName;

    /**
     * Left null for entities with no glossary counterpart; per the test, Customer maps to the
     * glossary key CUSTOMER, while Order, which has none, gets no glossary relationship.
     */
    private String glossaryEntityName;

    private final List<Attribute> attributes = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(final String entityKey) {
        this.entityKey = entityKey;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(final String modelName) {
        this.modelName = modelName;
    }

    public String getGlossaryEntityName() {
        return glossaryEntityName;
    }

    public void setGlossaryEntityName(final String glossaryEntityName) {
        this.glossaryEntityName = glossaryEntityName;
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }
}
