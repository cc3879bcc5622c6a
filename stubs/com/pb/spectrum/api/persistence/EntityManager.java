// Stand-in for the host platform's persistence service, kept in memory.
package com.pb.spectrum.api.persistence;

import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;
import jakarta.persistence.Column;
import jakarta.persistence.Id;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Provides a table for each registered class, holding serialized copies of its rows by their {@link Id} key.
 */
public class EntityManager {

    private final Map<Class<?>, Map<Object, byte[]>> tables = new HashMap<>();

    public void registerEntity(final Class<?> entityClass) {
        tables.put(entityClass, new LinkedHashMap<>());
    }

    public void persist(final Object entity) {
        tables.get(entity.getClass()).put(read(entity, field -> field.isAnnotationPresent(Id.class)), copy(entity));
    }

    public <T> T find(final Class<T> entityClass, final Object key) {
        final byte[] row = tables.get(entityClass).get(key);
        return row == null ? null : entityClass.cast(restore(row));
    }

    public void remove(final Class<?> entityClass, final Object key) {
        tables.get(entityClass).remove(key);
    }

    public StatementBuilder createStatementBuilder() {
        return new StatementBuilder();
    }

    @SuppressWarnings("unchecked")
    public <T> Query<T> createQuery(final Select select) {
        return () -> () -> tables.get(select.entityClass()).values().stream()
                .map(row -> (T) restore(row))
                .filter(row -> select.condition() == null || Pattern.matches(select.condition().pattern(),
                        String.valueOf(columnValue(row, select.condition().column()))))
                .collect(Collectors.toList());
    }

    static Object columnValue(final Object row, final String column) {
        return read(row, field -> column.equals(field.isAnnotationPresent(Column.class)
                ? field.getAnnotation(Column.class).name() : field.getName()));
    }

    private static Object read(final Object row, final Predicate<Field> wanted) {
        for (final Field field : row.getClass().getDeclaredFields()) {
            if (wanted.test(field)) {
                try {
                    field.setAccessible(true);
                    return field.get(row);
                } catch (final IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }

    private static byte[] copy(final Object row) {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(row);
        } catch (final IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static Object restore(final byte[] row) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(row))) {
            return in.readObject();
        } catch (final IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
