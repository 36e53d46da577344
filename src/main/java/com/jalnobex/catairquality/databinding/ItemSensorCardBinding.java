/*
 * Gives typed access to the icon, label, unit and value views of the item_sensor_card layout. It
 * can be inflated on its own, or bound to an existing card view. FragmentLiveBinding.bind takes
 * the second route for each of its four included cards. bind finds the four ids in order and
 * throws, naming the first that is absent. Because FragmentLiveBinding does not catch this
 * exception, it passes up through that call, so a broken card fails the whole screen's bind.
 */
package com.jalnobex.catairquality.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalnobex.catairquality.R;

/**
 * All fields are final and set once, so a card binding keeps pointing at the same views for its
 * lifetime.
 */
public final class ItemSensorCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView label;

  @NonNull
  public final TextView unit;

  @NonNull
  public final TextView value;

  /**
   * Private, so instances come only from bind after all four views are found.
   */
  private ItemSensorCardBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon,
      @NonNull TextView label, @NonNull TextView unit, @NonNull TextView value) {
    this.rootView = rootView;
    this.icon = icon;
    this.label = label;
    this.unit = unit;
    this.value = value;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSensorCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSensorCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false. parent is used only for layout params, and it must be non-null
    // if attachToParent is true.
    View root = inflater.inflate(R.layout.item_sensor_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSensorCardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The search runs only inside this card's rootView. When four cards share these ids on one
    // screen, each binding therefore gets its own card's children.
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.unit;
      TextView unit = ViewBindings.findChildViewById(rootView, id);
      if (unit == null) {
        break missingId;
      }

      id = R.id.value;
      TextView value = ViewBindings.findChildViewById(rootView, id);
      if (value == null) {
        break missingId;
      }

      // The cast requires the card's root to be a LinearLayout. It throws ClassCastException
      // otherwise.
      return new ItemSensorCardBinding((LinearLayout) rootView, icon, label, unit, value);
    }
    // Reports the first absent id by name, for example ending in id/unit. Callers of
    // FragmentLiveBinding.bind see this message instead of the card's own id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
