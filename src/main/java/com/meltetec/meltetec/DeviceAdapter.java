/*
 * Shows each Device as a row with its IP, its last connection time and an icon. createViewHolder
 * looks up the row's three views once and stores them in the holder, and bindDevice fills them on
 * every bind. removeDevice changes only the list; the caller must notify the adapter afterwards.
 */
package com.meltetec.meltetec;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.meltetec.meltetec.utils.Device;
import com.meltetec.meltetec.utils.DeviceConnectionState;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * List of Device items. The list is shared with the caller, and removals change it in place.
 */
public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> {

    public final LayoutInflater inflater;
    public final Context context;
    public final List<Device> devices;

    public DeviceAdapter(Context context, List<Device> devices) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.devices = devices;
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed for layout parameters only, because RecyclerView attaches the row
        // itself.
        return createViewHolder(inflater.inflate(R.layout.devices_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
        bindDevice(holder, position);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    public void bindDevice(DeviceViewHolder viewHolder, int position) {
        final Device data = devices.get(position);
        viewHolder.ipText.setText(data.getIp());

        // Uses a 24-hour clock, so a connection at 2:05:09 PM shows as 14:05:09.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        viewHolder.dateText.setText(sdf.format(data.getLastConnectionTime()));

        // Every state other than success gets the error icon and red text.
        if (data.getState() == DeviceConnectionState.success) {
            viewHolder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.connection_success));
            viewHolder.dateText.setTextColor(ContextCompat.getColor(context, R.color.text_green));
        } else {
            viewHolder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.connection_error));
            viewHolder.dateText.setTextColor(ContextCompat.getColor(context, R.color.text_red));
        }
    }

    public final DeviceViewHolder createViewHolder(View v) {
        final DeviceViewHolder holder = new DeviceViewHolder(v);
        holder.imageView = v.findViewById(R.id.image);
        holder.ipText = v.findViewById(R.id.ip);
        holder.dateText = v.findViewById(R.id.date);
        v.setTag(holder);
        return holder;
    }


    public static class DeviceViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView ipText, dateText;

        public DeviceViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Returns the removed Device so the caller can also delete it from storage; List.remove throws
     * IndexOutOfBoundsException for a position outside the list.
     */
    public Device removeDevice(int pos) {
        return devices.remove(pos);
    }
}
