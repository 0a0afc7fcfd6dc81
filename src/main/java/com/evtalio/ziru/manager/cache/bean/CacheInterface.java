/*
 * Describes a cacheable service call by service name, transaction name, life and storage mode. All
 * four are public string fields that the constructor sets to "", so none starts null. Getters
 * cover three of them; Life is read only through the field or toString.
 */
package com.evtalio.ziru.manager.cache.bean;

public class CacheInterface {
    public String ServiceName;
    public String TransName;
    public String Life;
    public String StorageMode;

    public CacheInterface(){
        this.ServiceName="";
        this.TransName="";
        this.Life="";
        this.StorageMode="";
    }
    public String getServiceName() {
        return ServiceName;
    }
    public String getTransName() {
        return TransName;
    }
    public String getStorageMode() {
        return StorageMode;
    }
    @Override
    public String toString(){
        return "CacheInterFace [ServiceName=" + ServiceName + ", TransName="
                + TransName + ", Life=" + Life + ", StorageMode=" + StorageMode
                + "]";
    }
}
