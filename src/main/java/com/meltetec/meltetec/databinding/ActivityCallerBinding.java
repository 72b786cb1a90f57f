/*
 * Holds typed references to the views of the activity_caller layout, whose root must be a
 * LinearLayout. inflate builds the view tree and adds it to the parent itself when asked. bind
 * then finds each child by id in a fixed order and fails on the first one it cannot find.
 */
package com.meltetec.meltetec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meltetec.meltetec.R;

public final class ActivityCallerBinding implements ViewBinding {
  public final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final Button buttonPosbistro;

  @NonNull
  public final TextView ip;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final TextView listTitle;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView version;

  @NonNull
  public final LinearLayout wifiStatus;

  public ActivityCallerBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull Button buttonPosbistro, @NonNull TextView ip, @NonNull RecyclerView list,
      @NonNull TextView listTitle, @NonNull TextView text, @NonNull TextView version,
      @NonNull LinearLayout wifiStatus) {
    this.rootView = rootView;
    this.button = button;
    this.buttonPosbistro = buttonPosbistro;
    this.ip = ip;
    this.list = list;
    this.listTitle = listTitle;
    this.text = text;
    this.version = version;
    this.wifiStatus = wifiStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCallerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's XML layout attributes are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCallerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is passed here as false so that inflate returns the layout root, not the
    // parent, and bind runs on that root; attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_caller, parent, false);
    if (attachToParent) {
      // parent is @Nullable, but passing true with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCallerBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup break out with id still holding the missing view's
    // id, which the code after the block puts in the error message.
    missingId: {
      id = R.id.button;
      // findChildViewById searches below the root, so each view may sit at any depth inside it,
      // but the root itself is not matched.
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.button_posbistro;
      Button buttonPosbistro = ViewBindings.findChildViewById(rootView, id);
      if (buttonPosbistro == null) {
        break missingId;
      }

      id = R.id.ip;
      TextView ip = ViewBindings.findChildViewById(rootView, id);
      if (ip == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.list_title;
      TextView listTitle = ViewBindings.findChildViewById(rootView, id);
      if (listTitle == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.version;
      TextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      id = R.id.wifi_status;
      LinearLayout wifiStatus = ViewBindings.findChildViewById(rootView, id);
      if (wifiStatus == null) {
        break missingId;
      }

      // The cast needs the layout root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new ActivityCallerBinding((LinearLayout) rootView, button, buttonPosbistro, ip, list,
          listTitle, text, version, wifiStatus);
    }
    // getResourceName gives a name of the form package:id/entry. The exception is unchecked, so a
    // wrong layout crashes the caller instead of returning null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
