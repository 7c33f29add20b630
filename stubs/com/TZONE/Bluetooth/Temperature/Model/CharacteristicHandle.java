// Stand-in for the TZONE BLE temperature sensor SDK (not available): the UUIDs of the sensor's GATT service and
// characteristics. All are in one service, 0000FFF0-0000-1000-8000-00805F9B34FB; numbers are big-endian.
//
//   type           UUID (16-bit)  access        value
//   Token          FFF1  write          6 ASCII digits. The first write of a connection checks the token (the
//                                       sensor refuses the write when it does not match); a write after a
//                                       successful check replaces the token.
//   SyncMode       FFF2  write          [sync mode 1][begin 4][end 4]: which records Sync sends, begin and end in
//                                       UTC seconds since 1970; 0 and 0 = all records.
//   Sync           FFF3  write          [1] = start sending the chosen records through Data, [0] = stop.
//   Data           FFF4  notify         logged-data packets (layout in ConfigService.GetDataBytes).
//   SN             FFF5  read           4 bytes, shown as 8 hex digits.
//   Name           FFF6  read           UTF-8 text.
//   TransmitPower  FFF7  read/write     1 byte, signed dBm.
//   SaveInterval   FFF8  read/write     [logging interval 2][second logging interval 2], seconds.
//   SaveCount      FFF9  read           [number of stored records 2].
//   Alarm          FFFA  read/write     [low limit x10 2][high limit x10 2], signed degrees Celsius.
//   TripStatus     FFFB  read/write     1 byte, 1 = trip started, 0 = not.
package com.TZONE.Bluetooth.Temperature.Model;

import java.util.Locale;
import java.util.UUID;

public class CharacteristicHandle {

    private static final String BASE_UUID = "0000%04X-0000-1000-8000-00805F9B34FB";
    private static final int SERVICE_SHORT_UUID = 0xFFF0;

    public CharacteristicHandle() {
    }

    public UUID GetServiceUUID() {
        return UUID.fromString(String.format(Locale.ROOT, BASE_UUID, SERVICE_SHORT_UUID));
    }

    public UUID GetCharacteristicUUID(CharacteristicType type) {
        return UUID.fromString(String.format(Locale.ROOT, BASE_UUID, SERVICE_SHORT_UUID + 1 + type.ordinal()));
    }
}
