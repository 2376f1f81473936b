/*
 * Turns a list of image file paths into grid cells, one per path in list order. The adapter keeps
 * the caller's list itself, so getCount and getItem always read its current contents. Each path's
 * position doubles as its item id.
 */
package dalnotro.twinsphotofinder.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/** Grid cells, one picture each, from a list of file paths. */
public class PhotoGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> paths;

    public PhotoGridAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell keeps its size and scale type, and only its picture changes; a new cell
        // gets both set once.
        ImageView cell = (ImageView) convertView;
        if (cell == null) {
            // This is 150 dp in pixels: at density 2.0 a cell is 300 px tall and as wide as its
            // column.
            int size = (int) (150 * context.getResources().getDisplayMetrics().density);
            cell = new ImageView(context);
            cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Cells are small: a quarter of each side is enough.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding at a quarter per side takes a sixteenth of the memory, so a 4000x3000 photo
        // decodes to 1000x750.
        options.inSampleSize = 4;
        cell.setImageBitmap(BitmapFactory.decodeFile(paths.get(position), options));
        return cell;
    }
}
