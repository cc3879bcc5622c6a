// Stand-in for the host platform's metadata service: relationships between glossary and model entities.
package com.pb.spectrum.metadata.integration.api.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides the glossary entity that each model entity is related to.
 */
public class ModelRelationshipManager {

    private final Map<String, String> glossaryEntityKeys = new HashMap<>();

    public void createGlossaryModelRelationship(final String glossaryEntityKey, final String modelEntityKey) {
        glossaryEntityKeys.put(modelEntityKey, glossaryEntityKey);
    }

    public String getGlossaryEntityKey(final String modelEntityKey) {
        return glossaryEntityKeys.get(modelEntityKey);
    }
}
