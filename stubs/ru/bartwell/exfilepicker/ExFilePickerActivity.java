// Stand-in for ExFilePicker (the served versions have another API) - lists a folder of the
// external storage; a tap on a folder opens it, ".." goes up, and a tap on a file returns it as an
// ExFilePickerParcelObject (the folder path ends with '/') under the class's canonical name.
package ru.bartwell.exfilepicker;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ExFilePickerActivity extends ListActivity {

    private static final String PARENT = "..";
    private File m_folder;
    private final List<String> m_entries = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFolder(Environment.getExternalStorageDirectory());
    }

    private void showFolder(File folder) {
        m_folder = folder;
        setTitle(folder.getAbsolutePath());
        m_entries.clear();
        if (folder.getParentFile() != null)
            m_entries.add(PARENT);
        String[] names = folder.list();
        if (names != null) {
            Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
            for (String name : names)
                m_entries.add(new File(folder, name).isDirectory() ? name + "/" : name);
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, m_entries));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        String entry = m_entries.get(position);
        if (PARENT.equals(entry)) {
            showFolder(m_folder.getParentFile());
        } else if (entry.endsWith("/")) {
            showFolder(new File(m_folder, entry.substring(0, entry.length() - 1)));
        } else {
            String path = m_folder.getAbsolutePath();
            ExFilePickerParcelObject result = new ExFilePickerParcelObject(path.endsWith("/") ? path : path + "/",
                    Collections.singletonList(entry));
            setResult(RESULT_OK, new Intent().putExtra(ExFilePickerParcelObject.class.getCanonicalName(), result));
            finish();
        }
    }
}
