/*
 * Holds a game's id and nom as @Expose fields for Gson; both getters use StringUtils.notNull, and
 * only setNom applies StringUtils.copy, with limit 40.
 */
package com.torvitra.puzzlechristmas.score;

import cat.lib.utils.StringUtils;

import com.google.gson.annotations.Expose;

public class RecordGame {

    @Expose private String id = null;
    @Expose private String nom = null;

    public String toString(){ return "GAME."+id; }

    public String getId(){ return StringUtils.notNull(this.id); }
    public String getNom(){ return StringUtils.notNull(this.nom); }
    public void setId(String id){ this.id = id; }
    public void setNom(String nom){ this.nom = StringUtils.copy(nom,40); }
}
