// Stand-in for the TZONE BLE temperature sensor SDK (not available): the sensor's GATT characteristics. The value
// layout of each is given in CharacteristicHandle.
package com.TZONE.Bluetooth.Temperature.Model;

public enum CharacteristicType {
    Token,
    SyncMode,
    Sync,
    Data,
    SN,
    Name,
    TransmitPower,
    SaveInterval,
    SaveCount,
    Alarm,
    TripStatus
}
