/*
 * Keeps the list of devices to connect to as a string set of JSON-serialized Device objects. The
 * set lives in the preferences file named after CallerActivity, under the key named after
 * BroadcastObject. Every add, remove and update reads the whole set, changes it and writes it back
 * with commit() while holding the shared lock, so these read-modify-write cycles do not
 * interleave. Devices are gathered in a HashSet, and since Device equality uses only the IP, each
 * IP is stored at most once. getGson supplies the serializer used here and for broadcast objects.
 */
package com.meltetec.meltetec.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.meltetec.meltetec.CallerActivity;
import com.meltetec.meltetec.connection.BroadcastObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Utils {
    /**
     * Held by every method here that reads or rewrites the stored device set.
     */
    public static final Object lock = new Object();

    /**
     * Добавить устройство в список для подключения.
     *
     * @param context Контекст устройства.
     * @param device  Устройство.
     */
    @SuppressLint({"CommitPrefEdits", "ApplySharedPref"})
    public static void addDevice(Context context, Device device) {
        synchronized (Utils.lock) {
            SharedPreferences sp = context.getSharedPreferences(CallerActivity.class.getName(), Context.MODE_PRIVATE);

            Set<String> lst = sp.getStringSet(BroadcastObject.class.getName(), new HashSet<>());
            Set<Device> lstDevices = new HashSet<>();

            Gson gson = Utils.getGson();
            // Entries that fail to parse are skipped, and because the set is then rewritten from
            // the parsed devices, they are dropped from storage.
            for (String object : lst) {
                try {
                    lstDevices.add(gson.fromJson(object, Device.class));
                } catch (Exception ignored) {
                }
            }

            // If a device with the same IP is already stored, HashSet.add keeps the stored one, so
            // the passed device's state and time are not written.
            lstDevices.add(device);

            Set<String> setString = new HashSet<>();
            for (Device object : lstDevices) setString.add(gson.toJson(object));

            // clear() empties the whole preferences file before the set is put back, so any other
            // key in it is removed; commit() writes synchronously while the lock is still held.
            sp.edit().clear().putStringSet(BroadcastObject.class.getName(), setString).commit();
        }
    }

    /**
     * Получить список устройств.
     *
     * @param context Контекст устройства.
     * @return Список уникальных устройств.
     */
    public static List<Device> getDevices(Context context) {
        synchronized (Utils.lock) {
            SharedPreferences sp = context.getSharedPreferences(CallerActivity.class.getName(), Context.MODE_PRIVATE);

            Set<String> set = sp.getStringSet(BroadcastObject.class.getName(), new HashSet<>());
            Set<Device> lstDevices = new HashSet<>();

            Gson gson = Utils.getGson();
            for (String object : set) {
                try {
                    lstDevices.add(gson.fromJson(object, Device.class));
                } catch (Exception ignored) {
                }
            }

            // The order follows the HashSet and is not stable between calls.
            return new ArrayList<>(lstDevices);
        }
    }

    /**
     * Получить формат сериализации.
     *
     * @return Формат сериализации.
     */
    public static Gson getGson() {
        // Builds a new Gson on each call. The date format must stay the same, because a stored
        // date that no longer parses makes its whole device entry be skipped on the next read.
        return new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
    }

    /**
     * Удалить устройство из списка для подключения.
     *
     * @param context Контекст устройства.
     * @param device  Устройство.
     */
    @SuppressLint({"CommitPrefEdits", "ApplySharedPref"})
    public static void removeDevice(Context context, Device device) {
        synchronized (Utils.lock) {
            SharedPreferences sp = context.getSharedPreferences(CallerActivity.class.getName(), Context.MODE_PRIVATE);

            // Without the key there is nothing to remove, and the file is left untouched.
            if (sp.contains(BroadcastObject.class.getName())) {
                Set<String> lst = sp.getStringSet(BroadcastObject.class.getName(), new HashSet<>());
                Set<Device> lstDevices = new HashSet<>();

                Gson gson = Utils.getGson();
                for (String object : lst) {
                    try {
                        lstDevices.add(gson.fromJson(object, Device.class));
                    } catch (Exception ignored) {
                    }
                }

                // Removal matches by IP only, so any Device with the same IP removes the stored
                // entry.
                lstDevices.remove(device);

                Set<String> setString = new HashSet<>();
                for (Device object : lstDevices) setString.add(gson.toJson(object));

                sp.edit().clear().putStringSet(BroadcastObject.class.getName(), setString).commit();
            }
        }
    }

    /**
     * Обновить время и состояние подключения устройства.
     *
     * @param context         Контекст устройства.
     * @param deviceIp        IP адрес подключения.
     * @param connectionState Состояние подключения.
     */
    @SuppressLint({"CommitPrefEdits", "ApplySharedPref"})
    public static void updateDevice(Context context, String deviceIp, DeviceConnectionState connectionState) {
        synchronized (Utils.lock) {
            SharedPreferences sp = context.getSharedPreferences(CallerActivity.class.getName(), Context.MODE_PRIVATE);

            Set<String> set = sp.getStringSet(BroadcastObject.class.getName(), new HashSet<>());
            Set<Device> lstDevices = new HashSet<>();

            Gson gson = Utils.getGson();
            for (String object : set) {
                try {
                    lstDevices.add(gson.fromJson(object, Device.class));
                } catch (Exception ignored) {
                }
            }

            Set<String> setString = new HashSet<>();
            for (Device object : lstDevices) {
                // Matched by IP string, and the time is always set to now rather than taken from
                // the caller. With no match, the set is written back with no changes apart from
                // dropping entries that could not be parsed.
                if (object.getIp().equals(deviceIp)) {
                    object.setLastConnectionTime(new Date());
                    object.setState(connectionState);
                }
                setString.add(gson.toJson(object));
            }

            sp.edit().clear().putStringSet(BroadcastObject.class.getName(), setString).commit();
        }
    }
}
