/*
 * Holds a device's IP, its last known connection state and the time of its last connection, with
 * equality and hash code both taken from the IP alone. Because of that, two Device objects with
 * the same IP count as one in sets and maps and share one single-thread executor from the static
 * executors map, so tasks queued for one IP run one after another.
 */
package com.meltetec.meltetec.utils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Device {
    /**
     * Keyed by IP through equals and hashCode; getExecutor creates entries on demand and nothing
     * here removes them.
     */
    public static final Map<Device, Executor> executors = new HashMap<>();

    public final String ip;
    public DeviceConnectionState state;
    public Date lastConnectionTime;

    public Device(String ip) {
        // A new device starts in the unknown state with the current time.
        this(ip, DeviceConnectionState.unknown, new Date());
    }

    public Device(String ip, DeviceConnectionState state, Date lastConnectionTime) {
        this.ip = ip;
        this.state = state;
        this.lastConnectionTime = lastConnectionTime;
    }

    public void setLastConnectionTime(Date lastConnectionTime) {
        this.lastConnectionTime = lastConnectionTime;
    }

    public void setState(DeviceConnectionState state) {
        this.state = state;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Device)) {
            return false;
        }
        String other = ((Device) obj).ip;
        return this.ip.equals(other);
    }

    /**
     * Получить исполнитель для устройства.
     *
     * @return Исполнитель.
     */
    public Executor getExecutor() {
        // The first call for an IP creates a single-thread executor; later calls return that same
        // executor, even from a different Device object with the same IP.
        if (!Device.executors.containsKey(this)) {
            Device.executors.put(this, Executors.newSingleThreadExecutor());
        }
        return Device.executors.get(this);
    }

    public String getIp() {
        return ip;
    }

    public Date getLastConnectionTime() {
        return lastConnectionTime;
    }

    public DeviceConnectionState getState() {
        return state;
    }

    @Override
    public int hashCode() {
        return this.ip.hashCode();
    }
}
