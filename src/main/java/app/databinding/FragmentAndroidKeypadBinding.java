/*
 * Gives typed access to a dialpad screen's views: the number field, the keys held in a
 * TableLayout, the action buttons, and the suggestion and contact menus. inflate builds
 * R.layout.fragment_android_keypad and passes the root to bind. bind looks up all twenty-four
 * children by id and throws with the resource name of the first absent one; otherwise it builds
 * the instance through the private constructor. The returned object only holds references and
 * never changes or listens to the views.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.widgets.DialpadEditText;
import com.dalberex.iosdialer.appui.widgets.DialpadKey;
import com.dalberex.iosdialer.appui.widgets.IconButton;
import com.google.android.material.button.MaterialButton;

/**
 * View binding for the {@code fragment_android_keypad} layout.
 */
@SuppressWarnings("unused")
public final class FragmentAndroidKeypadBinding {
  /**
   * Root of the tree, typed as ConstraintLayout. There is no public alias field for it, so callers
   * reach it through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound to R.id.dialPad_activity_suggestions_container, whose name differs from this field's.
   * Searching the layout for the field name will not find it.
   */
  @NonNull
  public final FrameLayout dialPadSuggestionsContainer;

  @NonNull
  public final MaterialButton dialPadAddContactButton;

  @NonNull
  public final IconButton dialPadCallButton;

  @NonNull
  public final IconButton dialPadDeleteButton;

  @NonNull
  public final DialpadEditText dialPadEditText;

  @NonNull
  public final TableLayout dialPadKeysLayout;

  @NonNull
  public final ConstraintLayout dialPadSuggestionsView;

  /**
   * The ten digit keys, keyStar and keyHex are each bound by their own id. The TableLayout
   * dialPadKeysLayout is bound separately, so code can reach a single key without walking the
   * table.
   */
  @NonNull
  public final DialpadKey key0;

  @NonNull
  public final DialpadKey key1;

  @NonNull
  public final DialpadKey key2;

  @NonNull
  public final DialpadKey key3;

  @NonNull
  public final DialpadKey key4;

  @NonNull
  public final DialpadKey key5;

  @NonNull
  public final DialpadKey key6;

  @NonNull
  public final DialpadKey key7;

  @NonNull
  public final DialpadKey key8;

  @NonNull
  public final DialpadKey key9;

  @NonNull
  public final DialpadKey keyHex;

  @NonNull
  public final DialpadKey keyStar;

  @NonNull
  public final LinearLayout linAddNewContact;

  @NonNull
  public final LinearLayout linAddToExisting;

  @NonNull
  public final LinearLayout linBottomCreateContactMenu;

  @NonNull
  public final LinearLayout linSendSms;

  @NonNull
  public final CardView relDialNumberView;

  /**
   * Called only from bind, after each argument has been found, so it only stores the references.
   */
  private FragmentAndroidKeypadBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout dialPadSuggestionsContainer,
      @NonNull MaterialButton dialPadAddContactButton, @NonNull IconButton dialPadCallButton,
      @NonNull IconButton dialPadDeleteButton, @NonNull DialpadEditText dialPadEditText,
      @NonNull TableLayout dialPadKeysLayout, @NonNull ConstraintLayout dialPadSuggestionsView,
      @NonNull DialpadKey key0, @NonNull DialpadKey key1, @NonNull DialpadKey key2,
      @NonNull DialpadKey key3, @NonNull DialpadKey key4, @NonNull DialpadKey key5,
      @NonNull DialpadKey key6, @NonNull DialpadKey key7, @NonNull DialpadKey key8,
      @NonNull DialpadKey key9, @NonNull DialpadKey keyHex, @NonNull DialpadKey keyStar,
      @NonNull LinearLayout linAddNewContact, @NonNull LinearLayout linAddToExisting,
      @NonNull LinearLayout linBottomCreateContactMenu, @NonNull LinearLayout linSendSms,
      @NonNull CardView relDialNumberView) {
    this.rootView = rootView;
    this.dialPadSuggestionsContainer = dialPadSuggestionsContainer;
    this.dialPadAddContactButton = dialPadAddContactButton;
    this.dialPadCallButton = dialPadCallButton;
    this.dialPadDeleteButton = dialPadDeleteButton;
    this.dialPadEditText = dialPadEditText;
    this.dialPadKeysLayout = dialPadKeysLayout;
    this.dialPadSuggestionsView = dialPadSuggestionsView;
    this.key0 = key0;
    this.key1 = key1;
    this.key2 = key2;
    this.key3 = key3;
    this.key4 = key4;
    this.key5 = key5;
    this.key6 = key6;
    this.key7 = key7;
    this.key8 = key8;
    this.key9 = key9;
    this.keyHex = keyHex;
    this.keyStar = keyStar;
    this.linAddNewContact = linAddNewContact;
    this.linAddToExisting = linAddToExisting;
    this.linBottomCreateContactMenu = linBottomCreateContactMenu;
    this.linSendSms = linSendSms;
    this.relDialNumberView = relDialNumberView;
  }

  /**
   * Returns the top of the bound tree; this is also the view that inflate adds to parent when
   * attachToParent is true.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Only the three-argument form exists for this layout. The parent is given to the inflater only
   * for LayoutParams and attachToRoot stays false. A true attachToParent then adds the view
   * explicitly, which requires a non-null parent.
   */
  @NonNull
  public static FragmentAndroidKeypadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_android_keypad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so if a child view is missing, the exception is thrown while
    // the root stays attached to parent.
    return bind(root);
  }

  /**
   * The root must be a ConstraintLayout containing every id below. The root cast happens only in
   * the final return, so a root of another type throws ClassCastException after all twenty-four
   * lookups have succeeded.
   */
  @NonNull
  public static FragmentAndroidKeypadBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    // Each failed check breaks out of this labelled block to the throw, with id left at the
    // failing lookup. For example, with key_5 absent, key_0 through key_4 resolve, id becomes
    // R.id.key_5, and the message ends in id/key_5.
    missingId: {
      id = R.id.dialPad_activity_suggestions_container;
      FrameLayout dialPadSuggestionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (dialPadSuggestionsContainer == null) {
        break missingId;
      }

      id = R.id.dial_pad_button_add_contact;
      MaterialButton dialPadAddContactButton = ViewBindings.findChildViewById(rootView, id);
      if (dialPadAddContactButton == null) {
        break missingId;
      }

      id = R.id.dial_pad_button_call;
      IconButton dialPadCallButton = ViewBindings.findChildViewById(rootView, id);
      if (dialPadCallButton == null) {
        break missingId;
      }

      id = R.id.dial_pad_button_delete;
      IconButton dialPadDeleteButton = ViewBindings.findChildViewById(rootView, id);
      if (dialPadDeleteButton == null) {
        break missingId;
      }

      // The generic lookup casts to DialpadEditText. If the layout's view with this id is of
      // another class, this line throws ClassCastException rather than the missing-view exception.
      id = R.id.dial_pad_edit_text;
      DialpadEditText dialPadEditText = ViewBindings.findChildViewById(rootView, id);
      if (dialPadEditText == null) {
        break missingId;
      }

      id = R.id.dial_pad_keys_layout;
      TableLayout dialPadKeysLayout = ViewBindings.findChildViewById(rootView, id);
      if (dialPadKeysLayout == null) {
        break missingId;
      }

      id = R.id.dialPadSuggestionsView;
      ConstraintLayout dialPadSuggestionsView = ViewBindings.findChildViewById(rootView, id);
      if (dialPadSuggestionsView == null) {
        break missingId;
      }

      id = R.id.key_0;
      DialpadKey key0 = ViewBindings.findChildViewById(rootView, id);
      if (key0 == null) {
        break missingId;
      }

      id = R.id.key_1;
      DialpadKey key1 = ViewBindings.findChildViewById(rootView, id);
      if (key1 == null) {
        break missingId;
      }

      id = R.id.key_2;
      DialpadKey key2 = ViewBindings.findChildViewById(rootView, id);
      if (key2 == null) {
        break missingId;
      }

      id = R.id.key_3;
      DialpadKey key3 = ViewBindings.findChildViewById(rootView, id);
      if (key3 == null) {
        break missingId;
      }

      id = R.id.key_4;
      DialpadKey key4 = ViewBindings.findChildViewById(rootView, id);
      if (key4 == null) {
        break missingId;
      }

      id = R.id.key_5;
      DialpadKey key5 = ViewBindings.findChildViewById(rootView, id);
      if (key5 == null) {
        break missingId;
      }

      id = R.id.key_6;
      DialpadKey key6 = ViewBindings.findChildViewById(rootView, id);
      if (key6 == null) {
        break missingId;
      }

      id = R.id.key_7;
      DialpadKey key7 = ViewBindings.findChildViewById(rootView, id);
      if (key7 == null) {
        break missingId;
      }

      id = R.id.key_8;
      DialpadKey key8 = ViewBindings.findChildViewById(rootView, id);
      if (key8 == null) {
        break missingId;
      }

      id = R.id.key_9;
      DialpadKey key9 = ViewBindings.findChildViewById(rootView, id);
      if (key9 == null) {
        break missingId;
      }

      // key_hex is looked up before key_star, so when both are missing the message names key_hex.
      id = R.id.key_hex;
      DialpadKey keyHex = ViewBindings.findChildViewById(rootView, id);
      if (keyHex == null) {
        break missingId;
      }

      id = R.id.key_star;
      DialpadKey keyStar = ViewBindings.findChildViewById(rootView, id);
      if (keyStar == null) {
        break missingId;
      }

      id = R.id.linAddNewContact;
      LinearLayout linAddNewContact = ViewBindings.findChildViewById(rootView, id);
      if (linAddNewContact == null) {
        break missingId;
      }

      id = R.id.linAddToExisting;
      LinearLayout linAddToExisting = ViewBindings.findChildViewById(rootView, id);
      if (linAddToExisting == null) {
        break missingId;
      }

      id = R.id.linBottomCreateContactMenu;
      LinearLayout linBottomCreateContactMenu = ViewBindings.findChildViewById(rootView, id);
      if (linBottomCreateContactMenu == null) {
        break missingId;
      }

      id = R.id.linSendSms;
      LinearLayout linSendSms = ViewBindings.findChildViewById(rootView, id);
      if (linSendSms == null) {
        break missingId;
      }

      id = R.id.relDialNumberView;
      CardView relDialNumberView = ViewBindings.findChildViewById(rootView, id);
      if (relDialNumberView == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The cast here is the only check of the root's
      // type.
      return new FragmentAndroidKeypadBinding((ConstraintLayout) rootView,
          dialPadSuggestionsContainer, dialPadAddContactButton, dialPadCallButton,
          dialPadDeleteButton, dialPadEditText, dialPadKeysLayout, dialPadSuggestionsView, key0,
          key1, key2, key3, key4, key5, key6, key7, key8, key9, keyHex, keyStar, linAddNewContact,
          linAddToExisting, linBottomCreateContactMenu, linSendSms, relDialNumberView);
    }
    // Resolves the numeric id to its package:type/entry name for the message. This needs the
    // view's Resources and runs only on failure.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
