/*
 * Holds a model's name, key, entities, links and last modified time; both lists are final and
 * handed out live, so content is added through the getters.
 */
package com.pb.spectrum.edv.dvcore.api.model.logical;

import jakarta.persistence.Id;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Provides a logical model: its entities and the links between them.
 */
public class LogicalModel implements Serializable {

    private String name;

    @Id
    private String modelKey;

    private final List<Entity> entities = new ArrayList<>();

    private final List<Link> links = new ArrayList<>();

    private Date lastModifiedDateTime;

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setModelKey(final String modelKey) {
        this.modelKey = modelKey;
    }

    public List<Entity> getEntities() {
        return entities;
    }

    public List<Link> getLinks() {
        return links;
    }

    public void setLastModifiedDateTime(final Date lastModifiedDateTime) {
        this.lastModifiedDateTime = lastModifiedDateTime;
    }
}
