/*
 * Holds one named attribute, stored as its own row under a key that, per the test, is its parent's
 * key plus its name, such as Sales.Customer.id, or a link key plus .since.
 */
package com.pb.spectrum.edv.dvcore.api.model.logical;

import jakarta.persistence.Column;
import jakarta.persistence.Id;

import java.io.Serializable;

/**
 * Provides an attribute of an entity or a link of a logical model.
 */
public class Attribute implements Serializable {

    private String name;

    /**
     * The key is stored under the column modelKey, the same column name that Entity and Link use
     * for their keys.
     */
    @Id
    @Column(name = "modelKey")
    private String key;

    private String modelName;

    private String parentEntityName;

    private boolean linkAttribute;

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(final String key) {
        this.key = key;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(final String modelName) {
        this.modelName = modelName;
    }

    public void setParentEntityName(final String parentEntityName) {
        this.parentEntityName = parentEntityName;
    }

    public void setLinkAttribute(final boolean linkAttribute) {
        this.linkAttribute = linkAttribute;
    }
}
