/* Stand-in for the maker's SDK context menu (not available): the platform's context-menu model. */
package shared.client.ui;

import android.content.Context;

public class CustomContextMenu extends com.android.internal.view.menu.ContextMenuBuilder {
    private CharSequence headerTitleText;

    public CustomContextMenu(Context context) {
        super(context);
    }

    public CustomContextMenu setHeaderTitle(String title) {
        headerTitleText = title;
        super.setHeaderTitle(title);
        return this;
    }

    public CharSequence getHeaderTitleText() { return headerTitleText; }
}
