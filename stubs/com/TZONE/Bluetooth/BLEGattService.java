// Stand-in for the TZONE BLE temperature sensor SDK (not available): a GATT service found on a connected sensor.
package com.TZONE.Bluetooth;

import java.util.List;
import java.util.UUID;

public class BLEGattService {

    public UUID Uuid;
    public List<UUID> CharacteristicUuids;

    public BLEGattService(UUID uuid, List<UUID> characteristicUuids) {
        this.Uuid = uuid;
        this.CharacteristicUuids = characteristicUuids;
    }
}
