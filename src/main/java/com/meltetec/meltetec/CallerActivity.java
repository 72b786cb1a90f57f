/*
 * Main screen of the app: it lists the stored devices, lets a swipe delete one, and on first run
 * shows the terms dialog instead of starting. Once the terms are accepted, startApp shows the IP
 * or a Wi-Fi warning, asks for permissions and registers refreshReceiver. Only after every
 * permission is granted does initServices load or create the device ID, start the ServerThread,
 * wire the buttons and start MelteTecService. Later network broadcasts go through refreshReceiver,
 * which restarts a stopped server thread and updates the IP line. onDestroy stops the thread and
 * unregisters the receiver.
 */
package com.meltetec.meltetec;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltetec.meltetec.connection.ClientThread;
import com.meltetec.meltetec.connection.ServerThread;
import com.meltetec.meltetec.databinding.ActivityCallerBinding;
import com.meltetec.meltetec.dialog.TermsDialogFragment;
import com.meltetec.meltetec.utils.NetworkUtils;
import com.meltetec.meltetec.utils.Utils;

import java.util.UUID;

public class CallerActivity extends AppCompatActivity {

  public ActivityCallerBinding binding;
  /**
   * Null until the first start; startServerThread replaces it only once the old thread reports it
   * is not running.
   */
  public ServerThread serverThread;
  /**
   * Null until initServices runs, so network broadcasts that arrive before permissions are granted
   * start no server thread.
   */
  public String deviceId;

  public static boolean isApi23Above() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
  }

  public static boolean isApi33Above() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
  }

  /**
   * Below API 23 permissions are granted at install time, so the method returns true there.
   * Otherwise it returns false at the first missing permission; on API 33, for example, granted
   * phone-state and call-log permissions with notifications denied still give false.
   */
  @TargetApi(Build.VERSION_CODES.M)
  public static boolean isPermitted(Context context) {
    if (isApi23Above()) {
      final String[] requiredPermissions;
      if (isApi33Above()) {
        requiredPermissions = Constants.REQUIRED_PERMISSIONS_33;
      } else {
        requiredPermissions = Constants.REQUIRED_PERMISSIONS;
      }
      for (String permission : requiredPermissions) {
        if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
          return false;
        }
      }
    }
    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = ActivityCallerBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());
    binding.list.setHasFixedSize(true);
    binding.list.setLayoutManager(new LinearLayoutManager(this));
    // The list is rebuilt again in onResume, which follows onCreate.
    binding.list.setAdapter(new DeviceAdapter(this, Utils.getDevices(this)));

    // Drag directions 0 turn off reordering; a swipe either way deletes the row.
    new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
      @Override
      public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
      }

      @Override
      public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (viewHolder instanceof DeviceAdapter.DeviceViewHolder && binding.list.getAdapter() instanceof DeviceAdapter) {
          final DeviceAdapter deviceAdapter = (DeviceAdapter) binding.list.getAdapter();
          // Removes the row from the adapter's list, then passes the removed Device to Utils so
          // the stored copy goes as well.
          Utils.removeDevice(CallerActivity.this, deviceAdapter.removeDevice(viewHolder.getBindingAdapterPosition()));
          deviceAdapter.notifyItemRemoved(viewHolder.getBindingAdapterPosition());
        }
      }
    }).attachToRecyclerView(binding.list);

    // Only the presence of the key counts as agreement; its value is not read.
    if (!getSharedPreferences(MelteTecApp.class.getName(), Context.MODE_PRIVATE).contains(Constants.TERMS_AGREEMENT)) {
      // After recreation, such as a rotation, the fragment manager restores the dialog under this
      // tag, so a second one is not shown.
      if (this.getSupportFragmentManager().findFragmentByTag(TermsDialogFragment.class.getSimpleName()) == null) {
        new TermsDialogFragment().show(this.getSupportFragmentManager(), TermsDialogFragment.class.getSimpleName());
      }
    } else {
      startApp();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // A fresh adapter picks up devices that changed while the screen was paused.
    reloadDevices();
  }

  @TargetApi(Build.VERSION_CODES.M)
  public void checkPermissions() {
    if (!isPermitted(this)) {
      binding.text.setText(R.string.permission_error);
      // A denial leads back here through onRequestPermissionsResult, so the request repeats while
      // the system can still ask the user.
      requestPermissions(
          isApi33Above() ? Constants.REQUIRED_PERMISSIONS_33 : Constants.REQUIRED_PERMISSIONS,
          Constants.PERMISSIONS_ALL
      );
    } else {
      initServices();
    }
  }

  public final void startServerThread() {
    // Starts a thread only when the device is connected, an ID exists and no running thread is
    // held.
    if (NetworkUtils.isDeviceConnected(this) && deviceId != null && (serverThread == null || !serverThread.isRunning())) {
      serverThread = new ServerThread(this, deviceId);
      serverThread.start();
    }
  }

  /**
   * Registers the receiver here, not in onCreate. onDestroy unregisters it, and passes over it when
   * startApp has not run.
   */
  public void startApp() {
    if (NetworkUtils.getIPStringAddress() != null && NetworkUtils.isDeviceConnected(this)) {
      binding.ip.setText(NetworkUtils.getIPStringAddress());
      binding.wifiStatus.setVisibility(View.GONE);
    } else {
      binding.ip.setText(R.string.ip_error);
      binding.wifiStatus.setVisibility(View.VISIBLE);
    }
    checkPermissions();

    final IntentFilter filters = new IntentFilter();
    filters.addAction(Constants.REFRESH_DEVICES);
    filters.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
    filters.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
    filters.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    filters.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    // Exported, so broadcasts sent from outside this process can also reach the receiver.
    ContextCompat.registerReceiver(this, refreshReceiver, filters, ContextCompat.RECEIVER_EXPORTED);
    binding.version.setText(BuildConfig.VERSION_NAME);
  }

  public final void initServices() {
    final SharedPreferences sharedPrefs = getSharedPreferences(MelteTecApp.class.getName(), Context.MODE_PRIVATE);
    // The random UUID is only the default, so the ID is created once and reused on later launches.
    // commit writes it synchronously, before the server thread that uses it starts.
    deviceId = sharedPrefs.getString(Constants.DEVICE_ID, UUID.randomUUID().toString());
    sharedPrefs.edit().putString(Constants.DEVICE_ID, deviceId).commit();
    startServerThread();
    // The buttons work only from here on, so they do nothing while permissions are missing.
    binding.button.setOnClickListener(this::onConnectClicked);
    binding.text.setText(R.string.title);
    binding.buttonPosbistro.setOnClickListener(this::onPosbistroClicked);

    final Intent service = new Intent(this, MelteTecService.class);
    // From API 26 a background-started service must be started this way and must call
    // startForeground soon after, which MelteTecService does in onStartCommand.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      startForegroundService(service);
    } else {
      startService(service);
    }
  }

  public final void reloadDevices() {
    binding.list.setAdapter(new DeviceAdapter(this, Utils.getDevices(this)));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    // The single menu item quits by going through onBackPressed.
    menu.add(Menu.NONE, R.id.menu_action1, 0, R.string.quit);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menu_action1) {
      this.onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onDestroy() {
    if (serverThread != null) {
      serverThread.stopThread();
    }
    try {
      unregisterReceiver(refreshReceiver);
    } catch (IllegalArgumentException notRegistered) {
      // Exit on the terms dialog finishes the activity before startApp has registered it.
    }
    super.onDestroy();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    switch (requestCode) {
      // PERMISSIONS_ALL is the only request code this activity sends, so other codes are ignored.
      case Constants.PERMISSIONS_ALL:
        // A denial restarts the request cycle while the system would still show its dialog; after
        // "don't ask again" it answers at once, so asking again would loop. initServices runs only
        // when every result is granted.
        for (int grantResult: grantResults) {
          if (grantResult != PackageManager.PERMISSION_GRANTED) {
            for (String permission: permissions) {
              if (shouldShowRequestPermissionRationale(permission)) {
                checkPermissions();
                break;
              }
            }
            // Returns without initServices, so the buttons stay unwired and the permission error
            // text stays on screen.
            return;
          }
        }
        initServices();
        break;
    }
  }

  private void onPosbistroClicked(@SuppressWarnings("unused") View view) {
    try {
      // The launch intent is null when that package is not installed, and any exception is
      // dropped, so the tap then does nothing.
      final String packageName = "org.railwaymen.posbistro";
      final Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
      if (intent != null) {
        startActivity(intent);
      }
    } catch (Exception ignored) {
    }
  }

  private void onConnectClicked(@SuppressWarnings("unused") View view) {
    // run hands the broadcast to ClientThread's executor, off the UI thread, and skips it while the
    // last one is still being sent.
    ClientThread.getClientThread(this, deviceId).run();
  }

  /**
   * Held in a field so the same instance that startApp registers can be unregistered in onDestroy.
   */
  public final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (Constants.REFRESH_DEVICES.equals(intent.getAction())) {
        reloadDevices();
      } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())
              || WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION.equals(intent.getAction())
              || WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())
              || ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

        // A network change may bring back a connection, and startServerThread restarts the server
        // only if it then finds no running thread.
        startServerThread();
        // The IP is shown only when the device is connected and an address is found; both other
        // cases show the error text and the Wi-Fi warning.
        if (NetworkUtils.isDeviceConnected(CallerActivity.this)) {
          if (NetworkUtils.getIPStringAddress() != null) {
            binding.ip.setText(NetworkUtils.getIPStringAddress());
            binding.wifiStatus.setVisibility(View.GONE);
          } else {
            binding.ip.setText(R.string.ip_error);
            binding.wifiStatus.setVisibility(View.VISIBLE);
          }
        } else {
          binding.ip.setText(R.string.ip_error);
          binding.wifiStatus.setVisibility(View.VISIBLE);
        }
      }
    }
  };

}
