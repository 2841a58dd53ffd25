/*
 * Turns a map of file paths to folder paths into grid cells with an icon and a label. The
 * constructor flattens the map into two parallel lists, filePath and fileName, keeping only
 * entries whose folder equals folderPath when one is given; getCount, getItem and getname all read
 * these lists by the same index. getView picks a folder icon by FileType when imageType is 0 and
 * one fixed icon otherwise.
 */
package tcl.smart.share.browse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.multiscreen.interactive.improve.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImageAdapter extends BaseAdapter {

	private Context context = null;
	/**
	 * Keys are file paths and values the folder each belongs to; list order follows the map's
	 * iteration order.
	 */
	private Map<String, String> list = null;
	private List<String> filePath = new ArrayList<String>();
	private List<String> fileName = new ArrayList<String>();
	private String folderPath = null;

	private int FileType = 0;
	private ImageView functionImage = null;
	private TextView functionText = null;
	private int imageType = 0;

	public ImageAdapter(Context c, Map<String, String> map, int displaytype,
			String path, int fileType) {
		context = c;
		list = map;
		imageType = displaytype;
		folderPath = path;
		FileType = fileType;
		changeMapToList();
	}

	private void changeMapToList() {
		Map.Entry<String, String> mapentry;
		String key = null, value = null, name = null;
		Iterator<Map.Entry<String, String>> ito;
		if (!list.isEmpty()) {
			for (ito = list.entrySet().iterator(); ito.hasNext();) {
				mapentry = ito.next();
				key = mapentry.getKey().toString();
				if (key != null) {
					value = mapentry.getValue().toString();
					name = getFileName(key, value);
					// A null folderPath keeps every entry; otherwise only entries whose value
					// equals folderPath are kept.
					if (folderPath == null) {
						filePath.add(key);
						fileName.add(name);
					} else {
						if (value.equals(folderPath)) {
							filePath.add(key);
							fileName.add(name);
						}
					}
				} else
					System.out.println("key is empty");

			}
		} else
			System.out.println("data is empty!");
	}

	public Context getContext() {

		return context;

	}

	public int getCount() {

		return filePath.size();

	}

	/**
	 * imageType 0 labels the entry with its value unchanged; 1 strips the value and one separator
	 * character from the key, so key /sd/pics/a.jpg with value /sd/pics gives a.jpg; any other
	 * type gives null.
	 */
	private String getFileName(String filePath, String path) {
		switch (imageType) {

		case 0:
			break;
		case 1: {
			path = filePath.substring(path.length() + 1);
			break;
		}
		default:
			path = null;
			break;
		}

		return path;

	}

	public Object getItem(int position) {

		return filePath.get(position);

	}

	public long getItemId(int position) {

		return position;

	}

	public String getname(int position) {

		return fileName.get(position);

	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		// Inflates a cell only when no recycled view is offered, storing its two child views in a
		// ViewHolder tag so later binds skip the lookups.
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(

					R.layout.viewitem, null);

			viewHolder = new ViewHolder();

			viewHolder.ImageView1 = (ImageView) convertView
					.findViewById(R.id.item_image);

			viewHolder.TextView1 = (TextView) convertView
					.findViewById(R.id.item_text);

			convertView.setTag(viewHolder);

		}

		else {

			viewHolder = (ViewHolder) convertView.getTag();

		}

		functionImage = viewHolder.ImageView1;

		functionText = viewHolder.TextView1;

		// imageType 0 chooses among the first three icons by FileType: 0 picture folder, 1 music
		// folder, anything else video folder; every other imageType uses the fourth icon.
		switch (imageType) {
		case 0: {
			switch (FileType) {
			case 0:
				functionImage.setImageResource(ImageIds[0]);
				break;
			case 1:
				functionImage.setImageResource(ImageIds[1]);
				break;
			default:
				functionImage.setImageResource(ImageIds[2]);
				break;
			}

			break;
		}
		default: {
			switch (FileType) {
			case 0: {
				functionImage.setImageResource(ImageIds[3]);
				break;
			}
			case 1: {
				functionImage.setImageResource(ImageIds[3]);
				break;
			}
			default: {
				functionImage.setImageResource(ImageIds[3]);
				break;
			}
			}
			break;
		}

		}
		// Binding position 0 publishes the first path to BrowseActivity.pathForShake.
		if (position == 0)
			BrowseActivity.pathForShake = filePath.get(position);
		functionText.setText(fileName.get(position));

		return convertView;

	}

	public final class ViewHolder {

		ImageView ImageView1;

		TextView TextView1;

	}

	/**
	 * Order matters: indexes 0 to 2 follow FileType, and index 3 serves every non-zero imageType.
	 */
	private Integer[] ImageIds = { R.drawable.picturefolder,
			R.drawable.musicfolder, R.drawable.videofolder,
			R.drawable.picture_undecoded };
}
