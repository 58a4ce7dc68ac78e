/*
 * Plain mutable bean describing one ad entry: an id, a name and three long time values (cache,
 * reward, buffer), each with a getter and setter. AdManager and AdCacheStore keep instances in
 * string-keyed maps.
 */
package com.beldezo.app.ad;

public class AdMate {
    private String id;
    private long cacheTime;
    private long rewardTime;
    private long bufferTime;
    private String name;

    /**
     * Strings stay null and times stay zero until the setters run.
     */
    public AdMate(){

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public long getRewardTime() {
        return rewardTime;
    }

    public void setRewardTime(long rewardTime) {
        this.rewardTime = rewardTime;
    }

    public long getBufferTime() {
        return bufferTime;
    }

    public void setBufferTime(long bufferTime) {
        this.bufferTime = bufferTime;
    }

    public String getName(){
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
