// Replacement for the support library's PopupMenu (appcompat-v7 is not served here): the framework's
// PopupMenu, with the support library's listener interface.
package android.support.v7.widget;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

public class PopupMenu extends android.widget.PopupMenu {
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    public PopupMenu(Context context, View anchor) {
        super(context, anchor);
    }

    public void setOnMenuItemClickListener(final OnMenuItemClickListener listener) {
        super.setOnMenuItemClickListener(listener == null ? null : new android.widget.PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return listener.onMenuItemClick(item);
            }
        });
    }
}
