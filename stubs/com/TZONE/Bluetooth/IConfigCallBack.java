// Stand-in for the TZONE BLE temperature sensor SDK (not available): what Temperature.ConfigService reports about its
// GATT session with a sensor.
package com.TZONE.Bluetooth;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public interface IConfigCallBack {

    void OnConnected();

    /** The link is down: lost, closed by Dispose, or not made within the connection timeout. */
    void OnDisConnected();

    /** The sensor's services are known; commands can be sent from here on. */
    void OnServicesed(List<BLEGattService> services);

    /**
     * A ReadConfig_* call ended; state is false if any value could not be read. configMap holds
     * each value read, keyed by CharacteristicType name (see ConfigService.GetCofing).
     */
    void OnReadConfigCallBack(boolean state, HashMap<String, byte[]> configMap);

    /** A WriteConfig_* call ended; isSuccess is false if any value was refused. */
    void OnWriteConfigCallBack(boolean isSuccess);

    /** A notification from the sensor (logged-data packets during Sync). */
    void OnReceiveCallBack(UUID uuid, byte[] data);

    /** A single command write (CheckToken, SetSyncDateTime*, Sync) was accepted (state) or refused. */
    void OnWriteCallBack(UUID uuid, boolean state);

    /** One value read during ReadConfig_*. */
    void OnReadCallBack(UUID uuid, byte[] data);
}
