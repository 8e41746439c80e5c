/*
 * Holds typed references to the phone login screen's views: a scroll view root, buttons for
 * sending the catpcha and verifying, and fields for the catpcha and the phone number. inflate
 * builds the activity_loginphone layout and passes it to bind, which finds each of the four
 * required children by id in a fixed order. The binding is created only when every lookup
 * succeeds; the first missing view ends the search and causes a NullPointerException that carries
 * that view's resource name.
 */
package cn.fenvolio.ltplatform.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.fenvolio.ltplatform.R;

public final class ActivityLoginphoneBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnSendcatpcha;

  @NonNull
  public final Button btnVerify;

  @NonNull
  public final EditText etLoginCatpcha;

  @NonNull
  public final EditText etLoginPhonenumber;

  private ActivityLoginphoneBinding(@NonNull ScrollView rootView,
      @NonNull Button btnSendcatpcha, @NonNull Button btnVerify,
      @NonNull EditText etLoginCatpcha, @NonNull EditText etLoginPhonenumber) {
    this.rootView = rootView;
    this.btnSendcatpcha = btnSendcatpcha;
    this.btnVerify = btnVerify;
    this.etLoginCatpcha = etLoginCatpcha;
    this.etLoginPhonenumber = etLoginPhonenumber;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginphoneBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false, so the new root is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginphoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding afterwards keeps a single path for both cases; a true
    // flag with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_loginphone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginphoneBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The order here decides which id is reported: if both btn_verify and et_login_catpcha are
    // absent, only btn_verify is named, because the break happens at the first miss.
    missingId: {
      id = R.id.btn_sendcatpcha;
      Button btnSendcatpcha = ViewBindings.findChildViewById(rootView, id);
      if (btnSendcatpcha == null) {
        break missingId;
      }

      id = R.id.btn_verify;
      Button btnVerify = ViewBindings.findChildViewById(rootView, id);
      if (btnVerify == null) {
        break missingId;
      }

      id = R.id.et_login_catpcha;
      EditText etLoginCatpcha = ViewBindings.findChildViewById(rootView, id);
      if (etLoginCatpcha == null) {
        break missingId;
      }

      id = R.id.et_login_phonenumber;
      EditText etLoginPhonenumber = ViewBindings.findChildViewById(rootView, id);
      if (etLoginPhonenumber == null) {
        break missingId;
      }

      // The cast only succeeds when the layout's root element is a ScrollView.
      return new ActivityLoginphoneBinding((ScrollView) rootView, btnSendcatpcha, btnVerify,
          etLoginCatpcha, etLoginPhonenumber);
    }
    // Turns the numeric id into its full resource name, package and type included, so the message
    // points to the exact view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
