/*
 * A time region that also carries a path string, which toString prints alongside the inherited
 * enter and exit times.
 */
package com.vivo.healthwidget.sleep.bean;

public class SnoreTimeRegin extends TimeRegin{
    public String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return "SnoreTimeRegin{" +
                "enterTime=" + enterTime +
                ", exitTime=" + exitTime +
                ", path='" + path + '\'' +
                '}';
    }

    /**
     * Leaves both times at the Long.MAX_VALUE default, so verifyData returns false until they are
     * set; the path-only constructor behaves the same way.
     */
    public SnoreTimeRegin(){}

    public SnoreTimeRegin(String path) {
        this.path = path;
    }

    public SnoreTimeRegin(long enterTime,long exitTime,String path){
        super(enterTime,exitTime);
        this.path = path;
    }

}
