/*
 * Wraps the fragment_info layout with typed references to its ten required child views, three
 * LinearLayout cards and seven TextViews. The inflate overloads create the tree and pass it to
 * bind, which checks each id in alphabetical order and builds the holder only when every lookup
 * succeeded, otherwise throwing with the resource name of the first missing id.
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

import com.jalnobex.catairquality.R;

public final class FragmentInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout channelsCard;

  @NonNull
  public final LinearLayout deviceCard;

  @NonNull
  public final TextView labelChannels;

  @NonNull
  public final TextView labelDevice;

  @NonNull
  public final TextView labelSensorStatus;

  @NonNull
  public final LinearLayout sensorStatusCard;

  @NonNull
  public final TextView tvNote;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvWebsiteLabel;

  @NonNull
  public final TextView tvWebsiteLink;

  /**
   * Private, so every instance comes from bind with all ten references already checked for null.
   */
  private FragmentInfoBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout channelsCard,
      @NonNull LinearLayout deviceCard, @NonNull TextView labelChannels,
      @NonNull TextView labelDevice, @NonNull TextView labelSensorStatus,
      @NonNull LinearLayout sensorStatusCard, @NonNull TextView tvNote, @NonNull TextView tvTitle,
      @NonNull TextView tvWebsiteLabel, @NonNull TextView tvWebsiteLink) {
    this.rootView = rootView;
    this.channelsCard = channelsCard;
    this.deviceCard = deviceCard;
    this.labelChannels = labelChannels;
    this.labelDevice = labelDevice;
    this.labelSensorStatus = labelSensorStatus;
    this.sensorStatusCard = sensorStatusCard;
    this.tvNote = tvNote;
    this.tvTitle = tvTitle;
    this.tvWebsiteLabel = tvWebsiteLabel;
    this.tvWebsiteLink = tvWebsiteLink;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): no parent supplies layout params and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; parent, when given, only supplies layout params, and attaching
    // is left to the next lines, so a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.fragment_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after attaching, so a missing view throws even though root is already inside
    // parent.
    return bind(root);
  }

  @NonNull
  public static FragmentInfoBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id set to the id just searched, skipping
    // every later check.
    missingId: {
      id = R.id.channels_card;
      LinearLayout channelsCard = ViewBindings.findChildViewById(rootView, id);
      if (channelsCard == null) {
        break missingId;
      }
      id = R.id.device_card;
      LinearLayout deviceCard = ViewBindings.findChildViewById(rootView, id);
      if (deviceCard == null) {
        break missingId;
      }
      id = R.id.label_channels;
      TextView labelChannels = ViewBindings.findChildViewById(rootView, id);
      if (labelChannels == null) {
        break missingId;
      }
      id = R.id.label_device;
      TextView labelDevice = ViewBindings.findChildViewById(rootView, id);
      if (labelDevice == null) {
        break missingId;
      }
      id = R.id.label_sensor_status;
      TextView labelSensorStatus = ViewBindings.findChildViewById(rootView, id);
      if (labelSensorStatus == null) {
        break missingId;
      }
      id = R.id.sensor_status_card;
      LinearLayout sensorStatusCard = ViewBindings.findChildViewById(rootView, id);
      if (sensorStatusCard == null) {
        break missingId;
      }
      id = R.id.tv_note;
      TextView tvNote = ViewBindings.findChildViewById(rootView, id);
      if (tvNote == null) {
        break missingId;
      }
      // The search covers only the subtree under rootView, so a tv_title in some other layout's
      // tree cannot be picked up here.
      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }
      id = R.id.tv_website_label;
      TextView tvWebsiteLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvWebsiteLabel == null) {
        break missingId;
      }
      id = R.id.tv_website_link;
      TextView tvWebsiteLink = ViewBindings.findChildViewById(rootView, id);
      if (tvWebsiteLink == null) {
        break missingId;
      }
      // The cast assumes the inflated root is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new FragmentInfoBinding((LinearLayout) rootView, channelsCard, deviceCard,
          labelChannels, labelDevice, labelSensorStatus, sensorStatusCard, tvNote, tvTitle,
          tvWebsiteLabel, tvWebsiteLink);
    }
    // Turns the numeric id into a readable resource name for the exception message, e.g. a missing
    // tv_note gives com.jalnobex.catairquality:id/tv_note.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
