/*
 * Backs the file-level grid with three caller-supplied lists of thumbnails, file paths and display
 * names, matched by index. getCount and getItem come from the path list, which DragGridView reads
 * to send a file. getView shows the thumbnail when one exists for that index and a fallback image
 * otherwise, and setAllFile and setFileName swap in new lists.
 */
package tcl.smart.share.browse;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.multiscreen.interactive.improve.R;

import java.util.ArrayList;
import java.util.List;

public class LoadBitbmpAdapter extends BaseAdapter {
	private Context context = null;
	private List<Bitmap> Listbmp = new ArrayList<Bitmap>();
	private List<String> AllFile = new ArrayList<String>();
	private List<String> fileName = new ArrayList<String>();
	private ImageView functionImage = null;
	private TextView functionText = null;

	/**
	 * The caller's lists are kept by reference, not copied, so later changes to them show up in
	 * this adapter.
	 */
	public LoadBitbmpAdapter(Context c, List<Bitmap> listbmp,
			List<String> allfile, List<String> listName) {
		context = c;
		for (int i = 0; i < Listbmp.size(); i++) {
			Listbmp.get(i).recycle();
			Listbmp.remove(i);
		}
		Listbmp.clear();
		AllFile.clear();
		fileName.clear();
		Listbmp = listbmp;
		AllFile = allfile;
		fileName = listName;

	}

	public String getallfile(int position) {
		return AllFile.get(position);
	}

	public List<String> getAllFile() {
		return AllFile;
	}

	public Context getContext() {
		return context;
	}

	public int getCount() {
		return AllFile.size();
	}

	public String getfilename(int position) {
		return fileName.get(position);
	}

	public List<String> getFileName() {
		return fileName;
	}

	public Object getItem(int position) {
		return AllFile.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.viewitem, null);
			viewHolder = new ViewHolder();
			viewHolder.ImageView1 = (ImageView) convertView
					.findViewById(R.id.item_image);
			viewHolder.TextView1 = (TextView) convertView
					.findViewById(R.id.item_text);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		functionImage = viewHolder.ImageView1;
		functionText = viewHolder.TextView1;

		// The thumbnail list may be shorter than the path list or hold null entries; both cases
		// show picture_undecoded.
		if (position < Listbmp.size()) {

			Bitmap bit = Listbmp.get(position);
			if (bit != null) {
				functionImage.setImageBitmap(bit);
			} else
				functionImage.setImageResource(R.drawable.picture_undecoded);
		} else
			functionImage.setImageResource(R.drawable.picture_undecoded);

		// Names are read up to the path list's length, so fileName must be at least as long as
		// AllFile.
		if (position >= AllFile.size()) {
			functionText.setText("$$$$$$$$$$$");
		} else
			functionText.setText(fileName.get(position));
		return convertView;
	}

	/**
	 * getCount follows this list, so replacing it without a matching name list leaves paths and
	 * names out of step.
	 */
	public void setAllFile(List<String> allFile) {
		AllFile = allFile;
	}

	public void setFileName(List<String> fileName) {
		this.fileName = fileName;
	}

	public final class ViewHolder {
		ImageView ImageView1;
		TextView TextView1;
	}

}
