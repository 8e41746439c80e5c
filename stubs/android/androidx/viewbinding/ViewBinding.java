// Stand-in for androidx.viewbinding:viewbinding, which no registry here serves: only what the
// generated bindings in cn.fenvolio.ltplatform.databinding call.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
