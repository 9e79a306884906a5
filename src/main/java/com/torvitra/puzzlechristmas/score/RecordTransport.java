/*
 * Groups one request or reply for JSON through Gson: an api string, a result string, a game, a
 * single record and an array of records, each marked @Expose. clear empties the array slot by slot
 * and then nulls every field, so the object can be filled again.
 */
package com.torvitra.puzzlechristmas.score;

import com.google.gson.annotations.Expose;

public class RecordTransport {

    @Expose private String api = null;
    @Expose private String result = null;
    @Expose private RecordGame game = null;
    @Expose private Record record = null;
    @Expose private Record[] records = null;

    public String getApi(){ return this.api; }
    public String getResult(){ return this.result; }
    public RecordGame getGame(){ return this.game; }
    public Record getRecord(){ return this.record; }
    public Record[] getRecords(){ return this.records; }
    public void setApi(String api){ this.api = api; }
    public void setResult(String result){ this.result = result; }
    public void setGame(RecordGame game){ this.game = game; }
    public void setRecord(Record record){ this.record = record; }
    public void setRecords(Record[] records){ this.records = records; }

    /**
     * Writes null into each slot of the given array in place, so any other holder of the same
     * array sees it emptied; a null array is skipped.
     */
    public void clearArray(Object[] array){
        if(array!=null) for(int cont1=0;cont1<array.length;cont1++) array[cont1] = null;
    }

    public void clear(){
        clearArray(this.records); this.records = null;
        this.record = null;
        this.game = null;
        this.api = null;
        this.result = null;
    }
}
