/*
 * Describes the STSensorDataReaderInfo entity to ObjectBox: its class, name, entity id, every
 * property with its position and id, the id property, the cursor factory and the id getter.
 * MyObjectBox registers __INSTANCE, and the cursor reads the property ids from here to label the
 * values it writes. The numbers here have to agree with the model in MyObjectBox, with entity id 1
 * and property ids 1 to 7.
 */
package com.fenvitix.sensor.model.ping;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "STSensorDataReaderInfo". Can be used for QueryBuilder and for referencing DB names.
 */
public final class STSensorDataReaderInfo_ implements EntityInfo<STSensorDataReaderInfo> {

    public final static String __DB_NAME = "STSensorDataReaderInfo";

    public final static Class<STSensorDataReaderInfo> __ENTITY_CLASS = STSensorDataReaderInfo.class;

    public final static String __ENTITY_NAME = "STSensorDataReaderInfo";

    public final static int __ENTITY_ID = 1;

    /**
     * ObjectBox calls this factory to create an STSensorDataReaderInfoCursor whenever it needs a
     * cursor for this entity.
     */
    public final static CursorFactory<STSensorDataReaderInfo> __CURSOR_FACTORY = new STSensorDataReaderInfoCursor.Factory();

    @Internal
    final static STSensorDataReaderInfoIdGetter __ID_GETTER = new STSensorDataReaderInfoIdGetter();

    public final static STSensorDataReaderInfo_ __INSTANCE = new STSensorDataReaderInfo_();

    /**
     * The first argument is the property's position in __ALL_PROPERTIES and the second is its
     * model id. For example, syncDateTimeMode is at position 3 with id 4, and that id is also used
     * in the MyObjectBox model and in the cursor.
     */
    public final static Property id = new Property(0, 1, Long.TYPE, "id", true, "id");
    public final static Property sn = new Property(1, 2, String.class, "sn");
    public final static Property token = new Property(2, 3, String.class, "token");
    public final static Property syncDateTimeMode = new Property(3, 4, Integer.TYPE, "syncDateTimeMode");
    public final static Property startDate = new Property(4, 5, String.class, "startDate");
    public final static Property endDate = new Property(5, 6, String.class, "endDate");
    public final static Property status = new Property(6, 7, String.class, "status");

@SuppressWarnings("unchecked")
public final static Property[] __ALL_PROPERTIES = {
    id,
        sn,
        token,
        syncDateTimeMode,
        startDate,
        endDate,
            status
        };

    /**
     * id is the only property created with the id flag set to true, so it serves as the key.
     */
    public final static Property __ID_PROPERTY = id;

    @Override
    public Class<STSensorDataReaderInfo> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public CursorFactory<STSensorDataReaderInfo> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<STSensorDataReaderInfo> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public Property getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public Property[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Internal
    static final class STSensorDataReaderInfoIdGetter implements IdGetter<STSensorDataReaderInfo> {
        @Override
        public long getId(STSensorDataReaderInfo object) {
            return object.getId();
        }
    }

}
