/*
 * Top-level reply holding the account under the JSON key usuario; other keys are ignored, and
 * usuario is null if absent.
 */
package com.a.a.api;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class UserResponse {
    private UserAccount usuario;

    public UserAccount getUsuario() { return usuario; }
}
