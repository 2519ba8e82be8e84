/* Stand-in for the maker's SDK context-menu helper (not available): builds the menu and shows its
 * visible items in a list dialog; a chosen item goes to the click handler. */
package shared.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ContextMenuHelper {
    public interface MenuCreator {
        void onCreateContextMenu(CustomContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo);
    }

    public interface OnItemClickListener {
        boolean onItemClick(MenuItem item, View view, ContextMenu.ContextMenuInfo menuInfo);
    }

    public static AlertDialog show(Activity activity, MenuCreator creator, final OnItemClickListener listener) {
        CustomContextMenu menu = new CustomContextMenu(activity);
        creator.onCreateContextMenu(menu, null, null);
        final List<MenuItem> items = new ArrayList<MenuItem>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) items.add(menu.getItem(i));
        }
        CharSequence[] titles = new CharSequence[items.size()];
        for (int i = 0; i < titles.length; i++) titles[i] = items.get(i).getTitle();
        return new AlertDialog.Builder(activity)
                .setTitle(menu.getHeaderTitleText())
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onItemClick(items.get(which), null, null);
                    }
                })
                .show();
    }
}
