/*
 * Writes STSensorDataReaderInfo objects into the ObjectBox store and reads back their ids. The
 * static property ids come from STSensorDataReaderInfo_, so they stay in step with the model built
 * in MyObjectBox. Factory is the CursorFactory that STSensorDataReaderInfo_ hands to ObjectBox,
 * and ObjectBox uses it to open a cursor for each transaction. put sends the entity's fields to
 * native code in two collect calls and copies the returned id back into the entity.
 */
package com.fenvitix.sensor.model.ping;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor class for {@link STSensorDataReaderInfo}. Implements methods to interact with the database.
 */
public final class STSensorDataReaderInfoCursor extends Cursor<STSensorDataReaderInfo> {

    /**
     * Resolves entity ids through STSensorDataReaderInfo_, which calls getId on the object.
     */
    private static final STSensorDataReaderInfo_.STSensorDataReaderInfoIdGetter ID_GETTER = STSensorDataReaderInfo_.__ID_GETTER;

    /**
     * These values are copied from the Property definitions at class load, so renumbering a
     * property there changes what put sends.
     */
    private final static int __ID_sn = STSensorDataReaderInfo_.sn.id;
    private final static int __ID_token = STSensorDataReaderInfo_.token.id;
    private final static int __ID_startDate = STSensorDataReaderInfo_.startDate.id;
    private final static int __ID_endDate = STSensorDataReaderInfo_.endDate.id;
    private final static int __ID_status = STSensorDataReaderInfo_.status.id;
    private final static int __ID_syncDateTimeMode = STSensorDataReaderInfo_.syncDateTimeMode.id;


    /**
     * Internal API, called by {@link Factory}.
     *
     * @param tx               Active transaction.
     * @param cursorHandle     Handle previously assigned to this cursor from native code.
     * @param entityBoxStore   Store the entity belongs to.
     */
    public STSensorDataReaderInfoCursor(Transaction tx, long cursorHandle, BoxStore entityBoxStore) {
        super(tx, cursorHandle, STSensorDataReaderInfo_.__INSTANCE, entityBoxStore);
    }

    @Override
    public final long getId(STSensorDataReaderInfo entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * @param entity 実体値
     * @return idが返されることに注目.
     */

    @Override
    public final long put(STSensorDataReaderInfo entity) {
        // A null string gets property id 0, so that slot is skipped and the property is not
        // written. For example, a null token sends 0 together with a null value.
        String sn = entity.getSn();
        int __id1 = sn != null ? __ID_sn : 0;

        String token = entity.getToken();
        int __id2 = token != null ? __ID_token : 0;

        String startDate = entity.getStartDate();
        int __id6 = startDate != null ? __ID_startDate : 0;

        String endDate = entity.getEndDate();
        int __id7 = endDate != null ? __ID_endDate : 0;

        // The first call passes 0 as the id and carries only the four string properties.
        collect400000(cursor, 0, 1, __id1, sn, __id2, token, __id6, startDate, __id7, endDate);

        String status = entity.getStatus();
        int __id8 = status != null ? __ID_status : 0;

        // The second call passes the entity's own id along with status and syncDateTimeMode, and
        // returns the id the store used. Writing that id back lets later puts of the same object
        // address the same record.
        long id = entity.getId();
        long __assignedId = collect313311(cursor, id, 2, __id8, status, 0, null, 0, null, 0, null, __ID_syncDateTimeMode, entity.getSyncDateTimeMode(), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        entity.setId(__assignedId);
        return __assignedId;
    }

    @Internal
    static final class Factory implements CursorFactory<STSensorDataReaderInfo> {
        @Override
        public Cursor<STSensorDataReaderInfo> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new STSensorDataReaderInfoCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

}
