/*
 * Holds one score entry as @Expose fields for Gson, with a getter and setter for each; idGame and
 * nom pass through StringUtils.notNull when read and StringUtils.copy with a limit of 12 when set,
 * while the other fields are stored and returned as given.
 */
package com.torvitra.puzzlechristmas.score;

import cat.lib.utils.StringUtils;

import com.google.gson.annotations.Expose;

public class Record {

    @Expose private int id =  0;
    @Expose private String idGame = null;
    @Expose private String nom = null;
    @Expose private int punts = 0;
    @Expose private String data = null;
    @Expose private int posicio = 0;

    /**
     * Builds a label from the id alone, so id 7 gives "RECORD.7" whatever the other fields hold.
     */
    public String toString(){ return "RECORD."+id; }

    public int getId(){ return this.id; }
    public String getIdGame(){ return StringUtils.notNull(this.idGame); }
    public String getNom(){ return StringUtils.notNull(this.nom); }
    public String getData(){ return this.data; }
    public int getPunts(){ return this.punts; }
    public int getPosicio(){ return this.posicio; }
    public void setId(int id){ this.id = id; }
    public void setIdGame(String idGame){ this.idGame = StringUtils.copy(idGame,12); }
    public void setNom(String nom){ this.nom = StringUtils.copy(nom,12); }
    public void setData(String data){ this.data = data; }
    public void setPunts(int punts){ this.punts = punts; }
    public void setPosicio(int posicio){ this.posicio = posicio; }
}
