// Stand-in for the host platform's security service: the permissions it checks.
package com.pb.spectrum.api.security;

/**
 * Provides the permissions on a controlled entity.
 */
public enum ProductSecurityPermission {
    READ, WRITE, CREATE, DELETE
}
