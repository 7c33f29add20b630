/*
 * Creates the ObjectBox store builder for a model with a single entity type,
 * STSensorDataReaderInfo. getModel describes that entity and its seven properties with the same
 * ids that STSensorDataReaderInfo_ declares. builder passes this model together with the entity's
 * info instance to ObjectBox.
 */
package com.fenvitix.sensor.model.ping;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

/**
 * A starting point to access ObjectBox, see {@link #builder()}.
 */
public class MyObjectBox {

    /**
     * Builder for the BoxStore, which is the main access point for the ObjectBox database.
     */
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());

        // Registers the entity metadata so the store can create cursors for
        // STSensorDataReaderInfo.
        builder.entity(STSensorDataReaderInfo_.__INSTANCE);

        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();

        // The last entity id and uid must be the same pair given to the entity below. The last
        // index and relation ids are zero because the model declares no index or relation.
        modelBuilder.lastEntityId(1, 3253770260935830240L);

        modelBuilder.lastIndexId(0, 0L);

        modelBuilder.lastRelationId(0, 0L);

        // STSensorDataReaderInfo

        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("STSensorDataReaderInfo");

        // lastPropertyId repeats the id and uid of the status property, which is the highest
        // property id, 7.
        entityBuilder.id(1, 3253770260935830240L).lastPropertyId(7, 5420132786439850558L);

        // Property ids 1 to 7 here must match the second argument of each Property in
        // STSensorDataReaderInfo_.
        entityBuilder.property("id", 6).id(1, 5895675006396925407L).flags(5);

        entityBuilder.property("sn", 9).id(2, 4254219284118044268L);

        entityBuilder.property("token", 9).id(3, 4678370152085003892L);

        entityBuilder.property("syncDateTimeMode", 5).id(4, 9181648719539869053L).flags(4);

        entityBuilder.property("startDate", 9).id(5, 3729810650969670817L);

        entityBuilder.property("endDate", 9).id(6, 3364277343670032212L);

        entityBuilder.property("status", 9).id(7, 5420132786439850558L);
        entityBuilder.entityDone();

        return modelBuilder.build();
    }
}
