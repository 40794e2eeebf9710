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
    public void setIsValid(String isValid) { this.isValid = isValid; }
    public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }
    public String getIdUser() { return idUser; }
    public void setIdUser(String idUser) { this.idUser = idUser; }
    public String getPin() { return pin; }
    public void setPin(String pin) { this.pin = pin; }
    public String getIdioma() { return idioma; }
    public void setIdioma(String idioma) { this.idioma = idioma; }
    public String getSubtitulo() { return subtitulo; }
    public void setSubtitulo(String subtitulo) { this.subtitulo = subtitulo; }
    public String getTipoEpg() { return tipoEpg; }
    public void setTipoEpg(String tipoEpg) { this.tipoEpg = tipoEpg; }
    public String getNombre() { return nombre; }
    public void setNombre(String nombre) { this.nombre = nombre; }
    public ServerInfo[] getAllServers() { return allServers; }
    public void setAllServers(ServerInfo[] allServers) { this.allServers = allServers; }
}
