/*
 * Gives typed, non-null access to the views of the fragment_live layout, so callers do not need
 * repeated findViewById lookups. Both inflate overloads build the view tree and pass it to bind.
 * bind finds every required child by id, wraps the four sensor-card includes in
 * ItemSensorCardBinding and hands the results to the private constructor. If any listed id is not
 * found, bind throws instead of returning a partial object, so each public field is set once an
 * instance exists. getRoot returns the top LinearLayout of that tree.
 */
package com.jalnobex.catairquality.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.jalnobex.catairquality.R;

/**
 * Instances cannot change: every field is final and is set once by the constructor, and only bind
 * calls the constructor.
 */
public final class FragmentLiveBinding implements ViewBinding {
  /**
   * Top of the inflated tree. bind casts it to LinearLayout, so a layout whose root is another
   * type fails with ClassCastException at that cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView badgeRating;

  @NonNull
  public final MaterialButton btnRecord;

  @NonNull
  public final MaterialButton btnSave;

  /**
   * The four card fields are nested bindings, not views. Reach a card's own children through them,
   * for example cardVoc.value, and reach the card's outer view through its getRoot().
   */
  @NonNull
  public final ItemSensorCardBinding cardHumidity;

  @NonNull
  public final ItemSensorCardBinding cardPressure;

  @NonNull
  public final ItemSensorCardBinding cardTemperature;

  @NonNull
  public final ItemSensorCardBinding cardVoc;

  @NonNull
  public final View dotRecording;

  @NonNull
  public final RelativeLayout header;

  @NonNull
  public final View iaqBarFill;

  @NonNull
  public final TextView tvIaqLabel;

  @NonNull
  public final TextView tvIaqRating;

  @NonNull
  public final TextView tvIaqValue;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTimestamp;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so instances come only from bind, which has already checked that every argument was
   * found.
   */
  private FragmentLiveBinding(@NonNull LinearLayout rootView, @NonNull TextView badgeRating,
      @NonNull MaterialButton btnRecord, @NonNull MaterialButton btnSave,
      @NonNull ItemSensorCardBinding cardHumidity, @NonNull ItemSensorCardBinding cardPressure,
      @NonNull ItemSensorCardBinding cardTemperature, @NonNull ItemSensorCardBinding cardVoc,
      @NonNull View dotRecording, @NonNull RelativeLayout header, @NonNull View iaqBarFill,
      @NonNull TextView tvIaqLabel, @NonNull TextView tvIaqRating, @NonNull TextView tvIaqValue,
      @NonNull TextView tvSubtitle, @NonNull TextView tvTimestamp, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.badgeRating = badgeRating;
    this.btnRecord = btnRecord;
    this.btnSave = btnSave;
    this.cardHumidity = cardHumidity;
    this.cardPressure = cardPressure;
    this.cardTemperature = cardTemperature;
    this.cardVoc = cardVoc;
    this.dotRecording = dotRecording;
    this.header = header;
    this.iaqBarFill = iaqBarFill;
    this.tvIaqLabel = tvIaqLabel;
    this.tvIaqRating = tvIaqRating;
    this.tvIaqValue = tvIaqValue;
    this.tvSubtitle = tvSubtitle;
    this.tvTimestamp = tvTimestamp;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLiveBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the layout root gets no layout params built from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. When a parent is given, the inflater uses it only to
    // build matching layout params, and attaching happens separately below. attachToParent may be
    // true only when parent is non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_live, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLiveBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id in id before searching. Any null result breaks out of this block to
    // the throw below, skipping the return. The exception therefore names the first id that was
    // not found, in the order written here.
    missingId: {
      id = R.id.badge_rating;
      TextView badgeRating = ViewBindings.findChildViewById(rootView, id);
      if (badgeRating == null) {
        break missingId;
      }

      id = R.id.btn_record;
      MaterialButton btnRecord = ViewBindings.findChildViewById(rootView, id);
      if (btnRecord == null) {
        break missingId;
      }

      id = R.id.btn_save;
      MaterialButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      // For each included card, the outer view is located first. ItemSensorCardBinding.bind then
      // checks the card's inner views. If one of those is absent, that nested call throws and
      // names the inner id, not card_humidity.
      id = R.id.card_humidity;
      View cardHumidity = ViewBindings.findChildViewById(rootView, id);
      if (cardHumidity == null) {
        break missingId;
      }
      ItemSensorCardBinding binding_cardHumidity = ItemSensorCardBinding.bind(cardHumidity);

      id = R.id.card_pressure;
      View cardPressure = ViewBindings.findChildViewById(rootView, id);
      if (cardPressure == null) {
        break missingId;
      }
      ItemSensorCardBinding binding_cardPressure = ItemSensorCardBinding.bind(cardPressure);

      id = R.id.card_temperature;
      View cardTemperature = ViewBindings.findChildViewById(rootView, id);
      if (cardTemperature == null) {
        break missingId;
      }
      ItemSensorCardBinding binding_cardTemperature = ItemSensorCardBinding.bind(cardTemperature);

      id = R.id.card_voc;
      View cardVoc = ViewBindings.findChildViewById(rootView, id);
      if (cardVoc == null) {
        break missingId;
      }
      ItemSensorCardBinding binding_cardVoc = ItemSensorCardBinding.bind(cardVoc);

      id = R.id.dot_recording;
      View dotRecording = ViewBindings.findChildViewById(rootView, id);
      if (dotRecording == null) {
        break missingId;
      }

      id = R.id.header;
      RelativeLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.iaq_bar_fill;
      View iaqBarFill = ViewBindings.findChildViewById(rootView, id);
      if (iaqBarFill == null) {
        break missingId;
      }

      id = R.id.tv_iaq_label;
      TextView tvIaqLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvIaqLabel == null) {
        break missingId;
      }

      id = R.id.tv_iaq_rating;
      TextView tvIaqRating = ViewBindings.findChildViewById(rootView, id);
      if (tvIaqRating == null) {
        break missingId;
      }

      id = R.id.tv_iaq_value;
      TextView tvIaqValue = ViewBindings.findChildViewById(rootView, id);
      if (tvIaqValue == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_timestamp;
      TextView tvTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (tvTimestamp == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when every lookup above returned a view.
      return new FragmentLiveBinding((LinearLayout) rootView, badgeRating, btnRecord, btnSave,
          binding_cardHumidity, binding_cardPressure, binding_cardTemperature, binding_cardVoc,
          dotRecording, header, iaqBarFill, tvIaqLabel, tvIaqRating, tvIaqValue, tvSubtitle,
          tvTimestamp, tvTitle);
    }
    // getResourceName turns the numeric id into its package:type/entry form. For example, when
    // btn_save is not found the message ends in id/btn_save.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
