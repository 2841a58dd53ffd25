/*
 * Binds each song map built by the music list screen to one row of the vlist layout. Each row
 * shows a one-based number with the title, the duration text and the singer. The orientation flag
 * passed to the constructor decides whether the shortened singer value or the full one is shown.
 */
package tcl.smart.share.browse.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralsadex.multiscreen.interactive.improve.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DragListAdapter extends ArrayAdapter<Map<String, Object>> {

	private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	private boolean island;

	public DragListAdapter(Context context, List<Map<String, Object>> items,
			boolean mIsLand) {
		super(context, 0, items);
		this.items = items;
		island = mIsLand;
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.vlist, null);
		}
		// The position is made one-based for display only, and every lookup below subtracts one
		// again, so row 0 shows "1." and reads item 0.
		position += 1;
		TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setText(position + "." + getItem(position - 1).get("title").toString());
		TextView info = (TextView) convertView.findViewById(R.id.info);
		info.setText(getItem(position - 1).get("info").toString());
		TextView songer = (TextView) convertView.findViewById(R.id.songer);
		String son;
		if (island) {
			son = getItem(position - 1).get("songer1").toString();
		} else {
			son = getItem(position - 1).get("songer").toString();
		}
		// A singer text that contains "unknown" anywhere is shown as blanks instead.
		if (son.indexOf("unknown") >= 0) {
			songer.setText("  ");
		} else {
			songer.setText(son);
		}
		return convertView;
	}
}
