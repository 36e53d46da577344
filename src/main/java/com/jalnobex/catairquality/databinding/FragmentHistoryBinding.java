/*
 * Wraps the fragment_history layout with typed references to its twenty required child views, five
 * of which are included stat boxes exposed as nested ItemStatBoxBinding objects. The inflate
 * overloads build the view tree and pass it to bind, which looks up each id in a fixed order,
 * wraps each stat box as soon as it is found, and only then constructs the holder. Every field is
 * final, so a holder keeps pointing at the tree it was bound to.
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
import com.jalnobex.catairquality.R;
import com.jalnobex.catairquality.ui.widget.LineChartView;

public final class FragmentHistoryBinding implements ViewBinding {
  /**
   * Kept private and handed out only through getRoot, which satisfies the ViewBinding interface
   * with the narrower LinearLayout type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnExportCsv;

  @NonNull
  public final MaterialButton btnExportJson;

  @NonNull
  public final LinearLayout dataContent;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final LineChartView lineChart;

  @NonNull
  public final LinearLayout listReadings;

  @NonNull
  public final ChipGroup metricTabs;

  /**
   * Each stat box is an included layout, so its field is a nested binding rather than a View, and
   * its own children are reached through that binding.
   */
  @NonNull
  public final ItemStatBoxBinding statMax;

  @NonNull
  public final ItemStatBoxBinding statMean;

  @NonNull
  public final ItemStatBoxBinding statMedian;

  @NonNull
  public final ItemStatBoxBinding statMin;

  @NonNull
  public final ItemStatBoxBinding statSd;

  @NonNull
  public final ChipGroup statSelectorTabs;

  @NonNull
  public final TextView tvChartTitle;

  @NonNull
  public final TextView tvChartUnit;

  @NonNull
  public final TextView tvCount;

  @NonNull
  public final TextView tvEmptyHint;

  @NonNull
  public final TextView tvEmptyTitle;

  @NonNull
  public final TextView tvLatestTitle;

  @NonNull
  public final TextView tvTitle;

  /**
   * Takes references that bind has already resolved; being private, a holder can only come from a
   * bind in which every lookup returned non-null.
   */
  private FragmentHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnExportCsv, @NonNull MaterialButton btnExportJson,
      @NonNull LinearLayout dataContent, @NonNull LinearLayout emptyState,
      @NonNull LineChartView lineChart, @NonNull LinearLayout listReadings,
      @NonNull ChipGroup metricTabs, @NonNull ItemStatBoxBinding statMax,
      @NonNull ItemStatBoxBinding statMean, @NonNull ItemStatBoxBinding statMedian,
      @NonNull ItemStatBoxBinding statMin, @NonNull ItemStatBoxBinding statSd,
      @NonNull ChipGroup statSelectorTabs, @NonNull TextView tvChartTitle,
      @NonNull TextView tvChartUnit, @NonNull TextView tvCount, @NonNull TextView tvEmptyHint,
      @NonNull TextView tvEmptyTitle, @NonNull TextView tvLatestTitle, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnExportCsv = btnExportCsv;
    this.btnExportJson = btnExportJson;
    this.dataContent = dataContent;
    this.emptyState = emptyState;
    this.lineChart = lineChart;
    this.listReadings = listReadings;
    this.metricTabs = metricTabs;
    this.statMax = statMax;
    this.statMean = statMean;
    this.statMedian = statMedian;
    this.statMin = statMin;
    this.statSd = statSd;
    this.statSelectorTabs = statSelectorTabs;
    this.tvChartTitle = tvChartTitle;
    this.tvChartUnit = tvChartUnit;
    this.tvCount = tvCount;
    this.tvEmptyHint = tvEmptyHint;
    this.tvEmptyTitle = tvEmptyTitle;
    this.tvLatestTitle = tvLatestTitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is only used here to derive layout params; attaching happens on the next lines, so
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing id throws even though root has already been added
    // to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentHistoryBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so the error path after it can report whichever id was
    // last assigned, which is always the first one whose lookup came back null.
    int id;
    missingId: {
      id = R.id.btn_export_csv;
      MaterialButton btnExportCsv = ViewBindings.findChildViewById(rootView, id);
      if (btnExportCsv == null) {
        break missingId;
      }
      id = R.id.btn_export_json;
      MaterialButton btnExportJson = ViewBindings.findChildViewById(rootView, id);
      if (btnExportJson == null) {
        break missingId;
      }
      id = R.id.data_content;
      LinearLayout dataContent = ViewBindings.findChildViewById(rootView, id);
      if (dataContent == null) {
        break missingId;
      }
      id = R.id.empty_state;
      LinearLayout emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }
      id = R.id.line_chart;
      LineChartView lineChart = ViewBindings.findChildViewById(rootView, id);
      if (lineChart == null) {
        break missingId;
      }
      id = R.id.list_readings;
      LinearLayout listReadings = ViewBindings.findChildViewById(rootView, id);
      if (listReadings == null) {
        break missingId;
      }
      id = R.id.metric_tabs;
      ChipGroup metricTabs = ViewBindings.findChildViewById(rootView, id);
      if (metricTabs == null) {
        break missingId;
      }
      id = R.id.stat_max;
      // Looked up as a plain View because the box is handed to ItemStatBoxBinding.bind instead of
      // being stored directly.
      View statMax = ViewBindings.findChildViewById(rootView, id);
      if (statMax == null) {
        break missingId;
      }
      // The nested bind runs immediately, so anything it throws surfaces before the remaining ids
      // from stat_mean onward are checked.
      ItemStatBoxBinding binding_statMax = ItemStatBoxBinding.bind(statMax);
      id = R.id.stat_mean;
      View statMean = ViewBindings.findChildViewById(rootView, id);
      if (statMean == null) {
        break missingId;
      }
      ItemStatBoxBinding binding_statMean = ItemStatBoxBinding.bind(statMean);
      id = R.id.stat_median;
      View statMedian = ViewBindings.findChildViewById(rootView, id);
      if (statMedian == null) {
        break missingId;
      }
      ItemStatBoxBinding binding_statMedian = ItemStatBoxBinding.bind(statMedian);
      id = R.id.stat_min;
      View statMin = ViewBindings.findChildViewById(rootView, id);
      if (statMin == null) {
        break missingId;
      }
      ItemStatBoxBinding binding_statMin = ItemStatBoxBinding.bind(statMin);
      id = R.id.stat_sd;
      View statSd = ViewBindings.findChildViewById(rootView, id);
      if (statSd == null) {
        break missingId;
      }
      ItemStatBoxBinding binding_statSd = ItemStatBoxBinding.bind(statSd);
      id = R.id.stat_selector_tabs;
      ChipGroup statSelectorTabs = ViewBindings.findChildViewById(rootView, id);
      if (statSelectorTabs == null) {
        break missingId;
      }
      id = R.id.tv_chart_title;
      TextView tvChartTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvChartTitle == null) {
        break missingId;
      }
      id = R.id.tv_chart_unit;
      TextView tvChartUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvChartUnit == null) {
        break missingId;
      }
      id = R.id.tv_count;
      TextView tvCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }
      id = R.id.tv_empty_hint;
      TextView tvEmptyHint = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyHint == null) {
        break missingId;
      }
      id = R.id.tv_empty_title;
      TextView tvEmptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyTitle == null) {
        break missingId;
      }
      id = R.id.tv_latest_title;
      TextView tvLatestTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLatestTitle == null) {
        break missingId;
      }
      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }
      // Reached only when all twenty lookups succeeded; the cast assumes the layout's root is a
      // LinearLayout and throws ClassCastException otherwise.
      return new FragmentHistoryBinding((LinearLayout) rootView, btnExportCsv, btnExportJson,
          dataContent, emptyState, lineChart, listReadings, metricTabs, binding_statMax,
          binding_statMean, binding_statMedian, binding_statMin, binding_statSd, statSelectorTabs,
          tvChartTitle, tvChartUnit, tvCount, tvEmptyHint, tvEmptyTitle, tvLatestTitle, tvTitle);
    }
    // getResourceName turns the numeric id into its full resource name for the message, e.g. a
    // missing tv_count gives com.jalnobex.catairquality:id/tv_count.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing view is reported, even when several are absent, because the block
    // stops at the first null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
