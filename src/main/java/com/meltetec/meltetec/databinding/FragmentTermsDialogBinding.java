/*
 * Holds typed references to the views of the fragment_terms_dialog layout: three Material
 * switches, their explanatory texts, the agree and exit texts and their container, under a
 * LinearLayout root. inflate creates the tree and attaches it to a parent only when asked. bind
 * resolves all eleven children by id in declaration order and throws at the first missing one, so
 * a binding object exists only when every view was found.
 */
package com.meltetec.meltetec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.meltetec.meltetec.R;

public final class FragmentTermsDialogBinding implements ViewBinding {
  /**
   * This is the object that getRoot returns: the view passed to bind, cast to LinearLayout.
   */
  public final LinearLayout rootView;

  @NonNull
  public final TextView agree;

  @NonNull
  public final LinearLayout buttonsLayout;

  @NonNull
  public final TextView exit;

  @NonNull
  public final SwitchMaterial switchDataTypes;

  @NonNull
  public final SwitchMaterial switchPermission;

  @NonNull
  public final SwitchMaterial switchRegulations;

  @NonNull
  public final TextView termOfUseLabel;

  @NonNull
  public final TextView textConfirmDataTypes;

  @NonNull
  public final TextView textConfirmPermissions;

  @NonNull
  public final TextView textMainDataTypes;

  @NonNull
  public final TextView textMainPermissions;

  public FragmentTermsDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView agree,
      @NonNull LinearLayout buttonsLayout, @NonNull TextView exit,
      @NonNull SwitchMaterial switchDataTypes, @NonNull SwitchMaterial switchPermission,
      @NonNull SwitchMaterial switchRegulations, @NonNull TextView termOfUseLabel,
      @NonNull TextView textConfirmDataTypes, @NonNull TextView textConfirmPermissions,
      @NonNull TextView textMainDataTypes, @NonNull TextView textMainPermissions) {
    this.rootView = rootView;
    this.agree = agree;
    this.buttonsLayout = buttonsLayout;
    this.exit = exit;
    this.switchDataTypes = switchDataTypes;
    this.switchPermission = switchPermission;
    this.switchRegulations = switchRegulations;
    this.termOfUseLabel = termOfUseLabel;
    this.textConfirmDataTypes = textConfirmDataTypes;
    this.textConfirmPermissions = textConfirmPermissions;
    this.textMainDataTypes = textMainDataTypes;
    this.textMainPermissions = textMainPermissions;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTermsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, layout attributes on the XML root are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTermsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout root for bind, even when a parent is
    // given; attaching happens below.
    View root = inflater.inflate(R.layout.fragment_terms_dialog, parent, false);
    if (attachToParent) {
      // parent is @Nullable, but a true flag with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTermsDialogBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks out of this block with id still holding the missing view's id, e.g.
    // a layout without the exit text leaves id at R.id.exit, and the message names it.
    missingId: {
      id = R.id.agree;
      TextView agree = ViewBindings.findChildViewById(rootView, id);
      if (agree == null) {
        break missingId;
      }

      id = R.id.buttons_layout;
      LinearLayout buttonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
        break missingId;
      }

      id = R.id.exit;
      TextView exit = ViewBindings.findChildViewById(rootView, id);
      if (exit == null) {
        break missingId;
      }

      id = R.id.switch_data_types;
      // findChildViewById returns its result through an unchecked generic cast, so a view with
      // this id but another widget type throws ClassCastException at this assignment rather than
      // returning null.
      SwitchMaterial switchDataTypes = ViewBindings.findChildViewById(rootView, id);
      if (switchDataTypes == null) {
        break missingId;
      }

      id = R.id.switch_permission;
      SwitchMaterial switchPermission = ViewBindings.findChildViewById(rootView, id);
      if (switchPermission == null) {
        break missingId;
      }

      id = R.id.switch_regulations;
      SwitchMaterial switchRegulations = ViewBindings.findChildViewById(rootView, id);
      if (switchRegulations == null) {
        break missingId;
      }

      id = R.id.term_of_use_label;
      TextView termOfUseLabel = ViewBindings.findChildViewById(rootView, id);
      if (termOfUseLabel == null) {
        break missingId;
      }

      id = R.id.text_confirm_data_types;
      TextView textConfirmDataTypes = ViewBindings.findChildViewById(rootView, id);
      if (textConfirmDataTypes == null) {
        break missingId;
      }

      id = R.id.text_confirm_permissions;
      TextView textConfirmPermissions = ViewBindings.findChildViewById(rootView, id);
      if (textConfirmPermissions == null) {
        break missingId;
      }

      id = R.id.text_main_data_types;
      TextView textMainDataTypes = ViewBindings.findChildViewById(rootView, id);
      if (textMainDataTypes == null) {
        break missingId;
      }

      id = R.id.text_main_permissions;
      TextView textMainPermissions = ViewBindings.findChildViewById(rootView, id);
      if (textMainPermissions == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeed. The cast needs a LinearLayout root; any
      // other root type throws ClassCastException.
      return new FragmentTermsDialogBinding((LinearLayout) rootView, agree, buttonsLayout, exit,
          switchDataTypes, switchPermission, switchRegulations, termOfUseLabel,
          textConfirmDataTypes, textConfirmPermissions, textMainDataTypes, textMainPermissions);
    }
    // getResourceName turns the id into a name of the form package:id/entry. The unchecked
    // exception means a layout that lacks a view crashes the caller instead of giving a partial
    // binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
