package com.meltetec.meltetec.utils;

public enum DeviceConnectionState {
    success, failed, unknown;

    /**
     * Получить все значения.
     *
     * @return Все значения.
     */
    public static DeviceConnectionState[] getAll() {
        // Gives a new array each call, in declaration order.
        return new DeviceConnectionState[]{success, failed, unknown};
    }
}
