/*
 * Stores four settings in the RMS record store "app_configuration" as text records 1 to 4, in the
 * fixed order configDate, width, height and maxItems. load starts from the field defaults and
 * overwrites each field from the record at its position. save appends the four records to an empty
 * store and otherwise overwrites records 1 to 4. The record position is the only link between a
 * field and its record, so load and save must keep the same order. Failures are logged and never
 * thrown to the caller.
 */
package com.ixletor.j2me;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import unnamed.Log;

public class AppConfiguration {
    // Server config: configDate is its version, width/height the TV/radio play-time limits and
    // maxItems the reminder time, all in seconds.
    /**
     * soundEnabled is never saved or loaded, so it always starts false.
     */
    public String configDate = "19700101";
    public int width = 600;
    public int height = 600;
    public int maxItems = 10;
    public boolean soundEnabled = false;

    /**
     * Private, so instances come only from load.
     */
    private AppConfiguration() {
    }

    /**
     * 从RMS读取应用程序的配置参数
     */
    public static AppConfiguration load() {
        AppConfiguration config = new AppConfiguration();

        try {
            // Passing false makes this throw RecordStoreNotFoundException when nothing was ever
            // saved, which the first catch turns into a defaults-only result.
            RecordStore database = RecordStore.openRecordStore("app_configuration", false);
            int totalRecords = database.getNumRecords();

            // RMS record ids start at 1, so ids 1..getNumRecords line up with the order save
            // writes. Records past the fourth are ignored, and with fewer records the remaining
            // fields keep their defaults.
            for (int i = 1; i <= totalRecords; i++) {
                switch (i) {
                    case 1:
                        config.configDate = new String(database.getRecord(i));
                        break;
                    case 2:
                        // parseInt throws on non-numeric text. The generic catch then returns the
                        // object with the fields read so far and defaults for the rest.
                        config.width = Integer.parseInt(new String(database.getRecord(i)));
                        break;
                    case 3:
                        config.height = Integer.parseInt(new String(database.getRecord(i)));
                        break;
                    case 4:
                        config.maxItems = Integer.parseInt(new String(database.getRecord(i)));
                        break;
                }
            }
            database.closeRecordStore();

            Log.info("configuration @ " + config.configDate + "(" + config.width + "," + config.height + "," + config
                    .maxItems + "," + ") loaded.");
        }
        catch (RecordStoreNotFoundException e) {
            // 没有保存过配置, 使用默认值
            Log.info(e.getMessage());
            Log.info("configuration defaults: " + config.configDate + "(" + config.width + "," + config.height + "," + config
                    .maxItems + "," + ").");
        }
        catch (Exception e) {
            // Any other failure is only logged, and the partly or fully default config is still
            // returned.
            Log.error(e.getMessage(), e);
        }

        return config;
    }

    /**
     * 保存应用程序的配置参数到RMS
     */
    public static void save(AppConfiguration configuration) {
        RecordStore database = null;
        try {
            // Passing true creates the store if it is missing, so a first save starts with zero
            // records.
            database = RecordStore.openRecordStore("app_configuration", true);
            int totalRecords = database.getNumRecords();
            // The records of a fresh store get ids 1, 2, 3 and 4 in the order they are added here.
            // Otherwise records 1 to 4 are assumed to exist and are overwritten in place.
            if (totalRecords == 0) {
                byte[] bytes = configuration.configDate.getBytes();
                database.addRecord(bytes, 0, bytes.length);
                // Numbers are stored as decimal text, so 600 becomes "600", which load reads back
                // with parseInt.
                bytes = (configuration.width + "").getBytes();
                database.addRecord(bytes, 0, bytes.length);
                bytes = (configuration.height + "").getBytes();
                database.addRecord(bytes, 0, bytes.length);
                bytes = (configuration.maxItems + "").getBytes();
                database.addRecord(bytes, 0, bytes.length);
            } else {
                byte[] bytes = configuration.configDate.getBytes();
                database.setRecord(1, bytes, 0, bytes.length);
                bytes = (configuration.width + "").getBytes();
                database.setRecord(2, bytes, 0, bytes.length);
                bytes = (configuration.height + "").getBytes();
                database.setRecord(3, bytes, 0, bytes.length);
                bytes = (configuration.maxItems + "").getBytes();
                database.setRecord(4, bytes, 0, bytes.length);
            }

            Log.info("configuration @ " + configuration.configDate + "(" + configuration.width + "," + configuration
                    .height + "," + configuration
                    .maxItems + "," + ") saved.");
        }
        catch (Exception e) {
            Log.error(e.getMessage(), e);
        }
        finally {
            // Runs after both success and failure, so the store is closed either way. A failure on
            // close is also only logged.
            try {
                if (database != null) {
                    database.closeRecordStore();
                }
            }
            catch (Exception e) {
                Log.error(e.getMessage(), e);
            }
        }
    }
}
