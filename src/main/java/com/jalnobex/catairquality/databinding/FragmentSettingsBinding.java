/*
 * Gives typed, non-null access to the views of the fragment_settings layout: three chip groups,
 * two switches, a button and the text views around them. Both inflate overloads build the view
 * tree and hand it to bind. bind looks up each required id in turn and throws, naming the first id
 * it cannot find. When every lookup succeeds, bind builds an object whose final fields all refer
 * to children of that one root. Callers reach the whole tree through getRoot.
 */
package com.jalnobex.catairquality.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.jalnobex.catairquality.R;

/**
 * Instances cannot change: every field is final, is set only by the private constructor, and that
 * constructor is reached only from bind.
 */
public final class FragmentSettingsBinding implements ViewBinding {
  /**
   * Root of the inflated tree. bind casts the view it receives to LinearLayout, so a root of any
   * other type fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnDelete;

  /**
   * Each ChipGroup field is the group view alone. This binding holds no fields for the chips
   * inside it, so reach individual chips through the group.
   */
  @NonNull
  public final ChipGroup intervalGroup;

  @NonNull
  public final TextView labelData;

  @NonNull
  public final TextView labelInterval;

  @NonNull
  public final TextView labelLanguage;

  @NonNull
  public final TextView labelPeriod;

  @NonNull
  public final TextView labelSavedPoints;

  @NonNull
  public final TextView labelTheme;

  @NonNull
  public final ChipGroup languageGroup;

  /**
   * Both switches are exposed directly. Reading or changing their checked state goes through these
   * fields.
   */
  @NonNull
  public final MaterialSwitch switchAutoExport;

  @NonNull
  public final MaterialSwitch switchLocation;

  @NonNull
  public final ChipGroup themeGroup;

  @NonNull
  public final TextView tvAutoExportHint;

  @NonNull
  public final TextView tvIntervalNote;

  @NonNull
  public final TextView tvLanguageHint;

  @NonNull
  public final TextView tvLocationHint;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView valuePeriod;

  @NonNull
  public final TextView valueSavedPoints;

  /**
   * Private, so every instance passes through the lookups in bind first.
   */
  private FragmentSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnDelete, @NonNull ChipGroup intervalGroup,
      @NonNull TextView labelData, @NonNull TextView labelInterval, @NonNull TextView labelLanguage,
      @NonNull TextView labelPeriod, @NonNull TextView labelSavedPoints,
      @NonNull TextView labelTheme, @NonNull ChipGroup languageGroup,
      @NonNull MaterialSwitch switchAutoExport, @NonNull MaterialSwitch switchLocation,
      @NonNull ChipGroup themeGroup, @NonNull TextView tvAutoExportHint,
      @NonNull TextView tvIntervalNote, @NonNull TextView tvLanguageHint,
      @NonNull TextView tvLocationHint, @NonNull TextView tvTitle, @NonNull TextView valuePeriod,
      @NonNull TextView valueSavedPoints) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.intervalGroup = intervalGroup;
    this.labelData = labelData;
    this.labelInterval = labelInterval;
    this.labelLanguage = labelLanguage;
    this.labelPeriod = labelPeriod;
    this.labelSavedPoints = labelSavedPoints;
    this.labelTheme = labelTheme;
    this.languageGroup = languageGroup;
    this.switchAutoExport = switchAutoExport;
    this.switchLocation = switchLocation;
    this.themeGroup = themeGroup;
    this.tvAutoExportHint = tvAutoExportHint;
    this.tvIntervalNote = tvIntervalNote;
    this.tvLanguageHint = tvLanguageHint;
    this.tvLocationHint = tvLocationHint;
    this.tvTitle = tvTitle;
    this.valuePeriod = valuePeriod;
    this.valueSavedPoints = valueSavedPoints;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the layout root gets no layout params built from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params for that parent
    // without attaching. Attaching is done below, only on request. attachToParent true requires a
    // non-null parent, because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before each search so that, after a break, it still holds the id that failed.
    // Lookups run in the order written, so the exception reports only the first absent view, even
    // if several are absent.
    missingId: {
      id = R.id.btn_delete;
      MaterialButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.interval_group;
      ChipGroup intervalGroup = ViewBindings.findChildViewById(rootView, id);
      if (intervalGroup == null) {
        break missingId;
      }

      id = R.id.label_data;
      TextView labelData = ViewBindings.findChildViewById(rootView, id);
      if (labelData == null) {
        break missingId;
      }

      id = R.id.label_interval;
      TextView labelInterval = ViewBindings.findChildViewById(rootView, id);
      if (labelInterval == null) {
        break missingId;
      }

      id = R.id.label_language;
      TextView labelLanguage = ViewBindings.findChildViewById(rootView, id);
      if (labelLanguage == null) {
        break missingId;
      }

      id = R.id.label_period;
      TextView labelPeriod = ViewBindings.findChildViewById(rootView, id);
      if (labelPeriod == null) {
        break missingId;
      }

      id = R.id.label_saved_points;
      TextView labelSavedPoints = ViewBindings.findChildViewById(rootView, id);
      if (labelSavedPoints == null) {
        break missingId;
      }

      id = R.id.label_theme;
      TextView labelTheme = ViewBindings.findChildViewById(rootView, id);
      if (labelTheme == null) {
        break missingId;
      }

      id = R.id.language_group;
      ChipGroup languageGroup = ViewBindings.findChildViewById(rootView, id);
      if (languageGroup == null) {
        break missingId;
      }

      id = R.id.switch_auto_export;
      MaterialSwitch switchAutoExport = ViewBindings.findChildViewById(rootView, id);
      if (switchAutoExport == null) {
        break missingId;
      }

      id = R.id.switch_location;
      MaterialSwitch switchLocation = ViewBindings.findChildViewById(rootView, id);
      if (switchLocation == null) {
        break missingId;
      }

      id = R.id.theme_group;
      ChipGroup themeGroup = ViewBindings.findChildViewById(rootView, id);
      if (themeGroup == null) {
        break missingId;
      }

      id = R.id.tv_auto_export_hint;
      TextView tvAutoExportHint = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoExportHint == null) {
        break missingId;
      }

      id = R.id.tv_interval_note;
      TextView tvIntervalNote = ViewBindings.findChildViewById(rootView, id);
      if (tvIntervalNote == null) {
        break missingId;
      }

      id = R.id.tv_language_hint;
      TextView tvLanguageHint = ViewBindings.findChildViewById(rootView, id);
      if (tvLanguageHint == null) {
        break missingId;
      }

      id = R.id.tv_location_hint;
      TextView tvLocationHint = ViewBindings.findChildViewById(rootView, id);
      if (tvLocationHint == null) {
        break missingId;
      }

      // fragment_live uses the same tv_title id name. The search runs only inside the rootView
      // passed in, so the two layouts do not pick up each other's views.
      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.value_period;
      TextView valuePeriod = ViewBindings.findChildViewById(rootView, id);
      if (valuePeriod == null) {
        break missingId;
      }

      id = R.id.value_saved_points;
      TextView valueSavedPoints = ViewBindings.findChildViewById(rootView, id);
      if (valueSavedPoints == null) {
        break missingId;
      }

      // Reached only when none of the lookups above broke out of the block.
      return new FragmentSettingsBinding((LinearLayout) rootView, btnDelete, intervalGroup,
          labelData, labelInterval, labelLanguage, labelPeriod, labelSavedPoints, labelTheme,
          languageGroup, switchAutoExport, switchLocation, themeGroup, tvAutoExportHint,
          tvIntervalNote, tvLanguageHint, tvLocationHint, tvTitle, valuePeriod, valueSavedPoints);
    }
    // Converts the failed numeric id into its package:type/entry name, so the message reads, for
    // example, ending in id/value_period instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
