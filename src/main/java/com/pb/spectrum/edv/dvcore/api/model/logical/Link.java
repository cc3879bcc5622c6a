/*
 * Holds a named, directed link between two entities of one model plus its own attributes. Per the
 * test, its key joins the model name, the source entity name in parentheses, the link name between
 * - and ->, and the target entity name in parentheses, so Customer places Order in Sales becomes
 * Sales.(Customer)-places->(Order).
 */
package com.pb.spectrum.edv.dvcore.api.model.logical;

import jakarta.persistence.Column;
import jakarta.persistence.Id;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides a link of a logical model from a source entity to a target entity, with its attributes.
 */
public class Link implements Serializable {

    private String name;

    @Id
    @Column(name = "modelKey")
    private String linkKey;

    private String modelName;

    /**
     * Whole Entity objects are held, so serializing a link also serializes both of its entities
     * and their attributes.
     */
    private Entity sourceEntity;

    private Entity targetEntity;

    private final List<Attribute> attributes = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getLinkKey() {
        return linkKey;
    }

    public void setLinkKey(final String linkKey) {
        this.linkKey = linkKey;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(final String modelName) {
        this.modelName = modelName;
    }

    public Entity getSourceEntity() {
        return sourceEntity;
    }

    public void setSourceEntity(final Entity sourceEntity) {
        this.sourceEntity = sourceEntity;
    }

    public Entity getTargetEntity() {
        return targetEntity;
    }

    public void setTargetEntity(final Entity targetEntity) {
        this.targetEntity = targetEntity;
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }
}
