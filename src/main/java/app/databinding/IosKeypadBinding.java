/*
 * Binds the keypad layout, exposing a DialpadEditText, an IconButton, a delete MaterialButton and
 * a nested ConstraintLayout. It also exposes twelve DialpadKey views, twelve FrameLayouts with
 * matching names, three Guidelines and three TextViews. inflate loads R.layout.fragment_ios_keypad
 * and passes the root to bind. bind looks up all thirty-four children in a fixed order and either
 * returns a complete binding or throws, naming the first ID it could not find. The keys and their
 * frames are separate fields. Because every frame is looked up before any key, a missing frame is
 * reported even when its key is also absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.widgets.DialpadEditText;
import com.dalberex.iosdialer.appui.widgets.DialpadKey;
import com.dalberex.iosdialer.appui.widgets.IconButton;
import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBindings;

public final class IosKeypadBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView txtContactName2;

  /**
   * IconButton is a widget class of this app; the cast in bind needs the layout to use that class
   * or a subclass at this ID.
   */
  @NonNull
  public final IconButton btnCall;

  @NonNull
  public final MaterialButton dialPadDeleteButton;

  /**
   * A ConstraintLayout nested inside the root and separate from it; the root itself is reached
   * only through getRoot.
   */
  @NonNull
  public final ConstraintLayout dialPadKeysLayout;

  @NonNull
  public final FrameLayout frameKey0;

  @NonNull
  public final FrameLayout frameKey1;

  @NonNull
  public final FrameLayout frameKey2;

  @NonNull
  public final FrameLayout frameKey3;

  @NonNull
  public final FrameLayout frameKey4;

  @NonNull
  public final FrameLayout frameKey5;

  @NonNull
  public final FrameLayout frameKey6;

  @NonNull
  public final FrameLayout frameKey7;

  @NonNull
  public final FrameLayout frameKey8;

  @NonNull
  public final FrameLayout frameKey9;

  /**
   * Bound from frameKey_hex. Like frameKeyStar from frameKey_star and the digit frames from
   * frameKey_0 to frameKey_9, the layout must keep these underscore IDs.
   */
  @NonNull
  public final FrameLayout frameKeyHex;

  @NonNull
  public final FrameLayout frameKeyStar;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final Guideline guidelineTop;

  /**
   * The twelve keys are found under key_0 to key_9, key_hex and key_star, so the underscore form
   * is the one the layout must declare.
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

  /**
   * Must inflate as DialpadEditText; an ordinary EditText at this ID would make bind throw
   * ClassCastException rather than the missing-view exception.
   */
  @NonNull
  public final DialpadEditText keypadEditText;

  @NonNull
  public final TextView txtContactName;

  @NonNull
  public final TextView txtSuggestionCounts;

  /**
   * Private so that only bind builds instances, and only after every one of the thirty-four
   * lookups has returned a view; the body just stores the references.
   */
  private IosKeypadBinding(@NonNull ConstraintLayout rootView, @NonNull TextView txtContactName2,
      @NonNull IconButton btnCall, @NonNull MaterialButton dialPadDeleteButton,
      @NonNull ConstraintLayout dialPadKeysLayout, @NonNull FrameLayout frameKey0,
      @NonNull FrameLayout frameKey1, @NonNull FrameLayout frameKey2, @NonNull FrameLayout frameKey3,
      @NonNull FrameLayout frameKey4, @NonNull FrameLayout frameKey5, @NonNull FrameLayout frameKey6,
      @NonNull FrameLayout frameKey7, @NonNull FrameLayout frameKey8, @NonNull FrameLayout frameKey9,
      @NonNull FrameLayout frameKeyHex, @NonNull FrameLayout frameKeyStar,
      @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineRight,
      @NonNull Guideline guidelineTop, @NonNull DialpadKey key0, @NonNull DialpadKey key1,
      @NonNull DialpadKey key2, @NonNull DialpadKey key3, @NonNull DialpadKey key4,
      @NonNull DialpadKey key5, @NonNull DialpadKey key6, @NonNull DialpadKey key7,
      @NonNull DialpadKey key8, @NonNull DialpadKey key9, @NonNull DialpadKey keyHex,
      @NonNull DialpadKey keyStar, @NonNull DialpadEditText keypadEditText,
      @NonNull TextView txtContactName, @NonNull TextView txtSuggestionCounts) {
    this.rootView = rootView;
    this.txtContactName2 = txtContactName2;
    this.btnCall = btnCall;
    this.dialPadDeleteButton = dialPadDeleteButton;
    this.dialPadKeysLayout = dialPadKeysLayout;
    this.frameKey0 = frameKey0;
    this.frameKey1 = frameKey1;
    this.frameKey2 = frameKey2;
    this.frameKey3 = frameKey3;
    this.frameKey4 = frameKey4;
    this.frameKey5 = frameKey5;
    this.frameKey6 = frameKey6;
    this.frameKey7 = frameKey7;
    this.frameKey8 = frameKey8;
    this.frameKey9 = frameKey9;
    this.frameKeyHex = frameKeyHex;
    this.frameKeyStar = frameKeyStar;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.guidelineTop = guidelineTop;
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
    this.keypadEditText = keypadEditText;
    this.txtContactName = txtContactName;
    this.txtSuggestionCounts = txtSuggestionCounts;
  }

  /**
   * Returns the view passed to bind; all thirty-four fields refer to views inside this tree.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * When attachToParent is true, parent must be non-null, since the code then calls parent.addView
   * on it directly.
   */
  @NonNull
  public static IosKeypadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with a fixed false gives the root layout params from parent without attaching
    // it, so bind always works on a detached view.
    View root = inflater.inflate(R.layout.fragment_ios_keypad, parent, false);
    // The root is appended after parent's existing children, using the params built during
    // inflation.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view whose subtree contains these IDs. If a view exists at an ID but is of another
   * class, the cast throws ClassCastException before the null check is reached.
   */
  @NonNull
  public static IosKeypadBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    // break missingId exits this block with id holding the lookup that failed; the lookups run in
    // sequence, so a layout lacking several views reports only the first of them per call.
    missingId: {
      id = R.id.btnAddContact;
      TextView txtContactName2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtContactName2 == null) {
        break missingId;
      }

      id = R.id.btnCall;
      IconButton btnCall = (IconButton) ViewBindings.findChildViewById(rootView, id);
      if (btnCall == null) {
        break missingId;
      }

      // The ID is dial_pad_button_delete while the field is dialPadDeleteButton; the word order
      // differs, so match the layout's ID and not the field name.
      id = R.id.dial_pad_button_delete;
      MaterialButton dialPadDeleteButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (dialPadDeleteButton == null) {
        break missingId;
      }

      // This lookup must succeed before any frame or key is searched, so a layout without this
      // container fails here even if all keys are present.
      id = R.id.dial_pad_keys_layout;
      ConstraintLayout dialPadKeysLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (dialPadKeysLayout == null) {
        break missingId;
      }

      // For example, if frameKey_5 is absent, the block exits with id equal to R.id.frameKey_5,
      // and frameKey_6 onward, all keys and the later views are never searched.
      id = R.id.frameKey_0;
      FrameLayout frameKey0 = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameKey0 == null) {
        break missingId;
      }

      id = R.id.frameKey_1;
      FrameLayout frameKey1 = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameKey1 == null) {
        break missingId;
      }

      id = R.id.frameKey_2;
      FrameLayout frameKey2 = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameKey2 == null) {
        break missingId;
      }

      id = R.id.frameKey_3;
      FrameLayout frameKey3 = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameKey3 == null) {
        break missingId;
      }

      id = R.id.frameKey_4;
      FrameLayout frameKey4 = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameKey4 == null) {
        break missingId;
      }

      id = R.id.frameKey_5;
      FrameLayout frameKey5 = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameKey5 == null) {
        break missingId;
      }

      id = R.id.frameKey_6;
      FrameLayout frameKey6 = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameKey6 == null) {
        break missingId;
      }

      id = R.id.frameKey_7;
      FrameLayout frameKey7 = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameKey7 == null) {
        break missingId;
      }

      id = R.id.frameKey_8;
      FrameLayout frameKey8 = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameKey8 == null) {
        break missingId;
      }

      id = R.id.frameKey_9;
      FrameLayout frameKey9 = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameKey9 == null) {
        break missingId;
      }

      id = R.id.frameKey_hex;
      FrameLayout frameKeyHex = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameKeyHex == null) {
        break missingId;
      }

      id = R.id.frameKey_star;
      FrameLayout frameKeyStar = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameKeyStar == null) {
        break missingId;
      }

      // The three Guidelines are bound like ordinary views even though they only anchor positions
      // in a ConstraintLayout and draw nothing.
      id = R.id.guidelineLeft;
      Guideline guidelineLeft = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guidelineLeft == null) {
        break missingId;
      }

      id = R.id.guidelineRight;
      Guideline guidelineRight = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guidelineRight == null) {
        break missingId;
      }

      id = R.id.guidelineTop;
      Guideline guidelineTop = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guidelineTop == null) {
        break missingId;
      }

      // Keys are searched only after all twelve frames and the three Guidelines were found, so any
      // error from this point on names a key or a later view.
      id = R.id.key_0;
      DialpadKey key0 = (DialpadKey) ViewBindings.findChildViewById(rootView, id);
      if (key0 == null) {
        break missingId;
      }

      id = R.id.key_1;
      DialpadKey key1 = (DialpadKey) ViewBindings.findChildViewById(rootView, id);
      if (key1 == null) {
        break missingId;
      }

      id = R.id.key_2;
      DialpadKey key2 = (DialpadKey) ViewBindings.findChildViewById(rootView, id);
      if (key2 == null) {
        break missingId;
      }

      id = R.id.key_3;
      DialpadKey key3 = (DialpadKey) ViewBindings.findChildViewById(rootView, id);
      if (key3 == null) {
        break missingId;
      }

      id = R.id.key_4;
      DialpadKey key4 = (DialpadKey) ViewBindings.findChildViewById(rootView, id);
      if (key4 == null) {
        break missingId;
      }

      id = R.id.key_5;
      DialpadKey key5 = (DialpadKey) ViewBindings.findChildViewById(rootView, id);
      if (key5 == null) {
        break missingId;
      }

      id = R.id.key_6;
      DialpadKey key6 = (DialpadKey) ViewBindings.findChildViewById(rootView, id);
      if (key6 == null) {
        break missingId;
      }

      id = R.id.key_7;
      DialpadKey key7 = (DialpadKey) ViewBindings.findChildViewById(rootView, id);
      if (key7 == null) {
        break missingId;
      }

      id = R.id.key_8;
      DialpadKey key8 = (DialpadKey) ViewBindings.findChildViewById(rootView, id);
      if (key8 == null) {
        break missingId;
      }

      id = R.id.key_9;
      DialpadKey key9 = (DialpadKey) ViewBindings.findChildViewById(rootView, id);
      if (key9 == null) {
        break missingId;
      }

      id = R.id.key_hex;
      DialpadKey keyHex = (DialpadKey) ViewBindings.findChildViewById(rootView, id);
      if (keyHex == null) {
        break missingId;
      }

      id = R.id.key_star;
      DialpadKey keyStar = (DialpadKey) ViewBindings.findChildViewById(rootView, id);
      if (keyStar == null) {
        break missingId;
      }

      // Searched after all twelve keys; if it is the only view absent, the exception names
      // keypad_edit_text.
      id = R.id.keypad_edit_text;
      DialpadEditText keypadEditText = (DialpadEditText) ViewBindings.findChildViewById(rootView, id);
      if (keypadEditText == null) {
        break missingId;
      }

      // The last two TextViews are checked at the end, so they are reached only when every earlier
      // lookup has succeeded.
      id = R.id.txtContactName;
      TextView txtContactName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtContactName == null) {
        break missingId;
      }

      id = R.id.txtSuggestionCounts;
      TextView txtSuggestionCounts = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtSuggestionCounts == null) {
        break missingId;
      }

      // The root cast runs after all child lookups, so a layout whose top element is not a
      // ConstraintLayout fails here with ClassCastException.
      return new IosKeypadBinding((ConstraintLayout) rootView, txtContactName2, btnCall,
          dialPadDeleteButton, dialPadKeysLayout, frameKey0, frameKey1, frameKey2, frameKey3,
          frameKey4, frameKey5, frameKey6, frameKey7, frameKey8, frameKey9, frameKeyHex,
          frameKeyStar, guidelineLeft, guidelineRight, guidelineTop, key0, key1, key2, key3, key4,
          key5, key6, key7, key8, key9, keyHex, keyStar, keypadEditText, txtContactName,
          txtSuggestionCounts);
    }
    // getResourceName resolves the failing numeric ID to its package:type/entry form, so the
    // message names the layout element, not a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing stops the caller from getting a binding with null fields; no partial object is ever
    // returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
