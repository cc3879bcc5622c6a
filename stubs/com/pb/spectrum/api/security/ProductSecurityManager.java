// Stand-in for the host platform's sign-in and permission service: a plain in-memory grant table.
package com.pb.spectrum.api.security;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Provides the permissions granted on each registered entity type, and the controlled entities of each type.
 */
public class ProductSecurityManager {

    private final Map<String, Set<ProductSecurityPermission>> grants = new HashMap<>();

    private final Map<String, Set<String>> controlledEntities = new HashMap<>();

    public void registerControlledEntityType(final String entityType, final ProductSecurityPermission[] permissions) {
        grants.put(entityType, Set.of(permissions));
    }

    public boolean hasPermission(final String entityId, final String entityType,
            final ProductSecurityPermission permission) {
        return grants.getOrDefault(entityType, Set.of()).contains(permission);
    }

    public void createControlledEntity(final String entityType, final String entityId) {
        getControlledEntities(entityType).add(entityId);
    }

    public void deleteControlledEntity(final String entityType, final String entityId) {
        getControlledEntities(entityType).remove(entityId);
    }

    public Set<String> getControlledEntities(final String entityType) {
        return controlledEntities.computeIfAbsent(entityType, type -> new HashSet<>());
    }

    public <T> void filterCollection(final Collection<T> items, final String entityType,
            final ProductSecurityPermission permission, final IdRetrievalStrategy<T> idRetrievalStrategy) {
        items.removeIf(item -> !hasPermission(idRetrievalStrategy.getId(item), entityType, permission));
    }
}
