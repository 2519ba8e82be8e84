/* Stand-in for the maker's SDK (not available): the message-details list: one text row a header, delivered ones first. */
package client.core.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import client.core.protocol.messages.chat.model.MessageHeader;

public class MessageDetailsAdapter extends BaseAdapter {
    private final Context context;
    private final boolean own;
    private final List<MessageHeader> items = new ArrayList<MessageHeader>();
    private int delivered;
    private Bitmap snapshot;

    public MessageDetailsAdapter(Context context, boolean own) {
        this.context = context;
        this.own = own;
    }

    public void setItems(Bitmap snapshot, List<MessageHeader> messages, List<MessageHeader> pending) {
        this.snapshot = snapshot;
        items.clear();
        if (messages != null) items.addAll(messages);
        delivered = items.size();
        if (pending != null) items.addAll(pending);
    }

    public Bitmap getSnapshot() { return snapshot; }

    @Override
    public int getCount() { return items.size(); }

    @Override
    public MessageHeader getItem(int position) { return items.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        MessageHeader h = items.get(position);
        view.setText(h.getId() + (position < delivered ? " \u2713" : " \u2026") + (h.getStatus() != null ? " " + h.getStatus() : ""));
        return view;
    }
}
