/*
 * Binds the usuario block of a UserResponse. Jackson fills the private fields by their exact JSON
 * names and skips unknown keys, and the class offers getters only. allServers starts as an empty
 * array, so a reply without it still gives a zero-length array to loop over, while the other
 * fields stay null.
 */
package com.a.a.api;

import com.a.a.model.ServerInfo;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class UserAccount {
    private String isValid;
    private String comment;
    private String idUser;
    private String pin;
    private String idioma;
    private String subtitulo;
    private String tipoEpg;
    private String nombre;
    private ServerInfo[] allServers = new ServerInfo[0];

    public String getIsValid() { return isValid; }
    public String getComment() { return comment; }
    public String getIdUser() { return idUser; }
    public String getPin() { return pin; }
    public String getIdioma() { return idioma; }
    public String getSubtitulo() { return subtitulo; }
    public String getTipoEpg() { return tipoEpg; }
    public String getNombre() { return nombre; }
    public ServerInfo[] getAllServers() { return allServers; }
}
